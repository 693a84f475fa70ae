/*
 * Builds a flat table of contents from the top-level bookmarks of the document in the options,
 * collected once when the adapter is created. Each row shows the bookmark title, its one-based
 * page and a page thumbnail that Picasso loads from a URI with the path, page and password. A tap
 * passes the bookmark to the listener. Errors while collecting bookmarks go to the options
 * handler, and errors while binding leave a row partly filled.
 */
package com.allalin.pdflibrary.list

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.Bookmark
import com.squareup.picasso.Picasso
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

class TWXTocRecyclerViewAdapter(
    context: Context,
    private val listener: TocItemListener,
    private val options : TWXPdfReaderOptions
) : RecyclerView.Adapter<TWXTocRecyclerViewAdapter.ViewHolder>() {

    interface TocItemListener {
        fun onTocItemListenerClicked(item: Bookmark?)
    }

    /**
     * Filled only by loadChildren during construction and never changed afterwards.
     */
    private val mValues: MutableList<Bookmark> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.toc_item, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mItem = mValues[position]
        val bookmark = mValues[position]
        val pagIndex = intArrayOf(0)
        // Reset first because holders are recycled, so a failure below leaves no page text from an
        // earlier row.
        holder.mPage.text = ""
        // Cancels a pending load so a late result for another bookmark cannot land in this row.
        Picasso.get().cancelRequest(holder.mImage)
        holder.mImage.setImageDrawable(null)
        try {
            holder.mTitle.text = bookmark.title
            // The destination resolves to a zero-based index in the action's document, which is
            // shown plus one.
            pagIndex[0] = bookmark.destination.getPageIndex(bookmark.action.document)
            holder.mPage.text = holder.itemView.resources.getString(R.string.txt_page) + (pagIndex[0] + 1)


            val urlBuilder = Uri.Builder()
            urlBuilder.path(options.path)
            urlBuilder.appendQueryParameter("page", pagIndex[0].toString())
            urlBuilder.appendQueryParameter("password", options.password)
            val uri = urlBuilder.build()

            val request = Picasso.get().load(uri)
            request.config(Bitmap.Config.RGB_565)
            // A failed image load shows ic_close instead.
            request.error(R.drawable.ic_close)
            // fit() waits until the view is measured and scales the image to its size.
            request.fit()
            request.centerInside()

            request.into(holder.mImage, null)

        }catch (e : PDFException){
            e.printStackTrace()
        }

        holder.mView.setOnClickListener { listener.onTocItemListenerClicked(bookmark) }
    }


    private fun loadChildren(context: Context) {
        try {
            val rootBookmark = options.doc!!.rootBookmark
            // Only the direct children of the root are collected; deeper levels are not walked.
            if (rootBookmark != null && !rootBookmark.isEmpty) {
                var firstChild: Bookmark? = rootBookmark.firstChild
                if (firstChild != null && !firstChild.isEmpty) {
                    // The first child is added even without a title, while later siblings need a
                    // non-empty one.
                    mValues.add(firstChild)
                    // Each step moves to the next sibling and adds it, so the last child is
                    // included before the loop stops on it or on an empty bookmark.
                    do {
                        firstChild = firstChild!!.nextSibling
                        try {
                            if (firstChild.title != null && firstChild.title.isNotEmpty()) mValues.add(
                                firstChild
                            )
                        } catch (e: PDFException) {
                            // a sibling whose title cannot be read is skipped
                        }
                    } while (!firstChild!!.isEmpty && !firstChild.isLastChild)
                }
            }
        } catch (e: PDFException) {
            // A failure reading the root or a sibling link goes to the optional handler, and the
            // items already collected stay.
            options.handler?.onPDFException(e, context)
        }
    }

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mTitle: TextView
        val mPage: TextView
        val mImage: ImageView
        var mItem: Bookmark? = null

        init {
            mTitle = mView.findViewById(R.id.txt_title)
            mPage = mView.findViewById(R.id.txt_page)
            mImage = mView.findViewById(R.id.img_page)
        }
    }

    /**
     * Runs after the property initialisers above, so mValues already exists when loadChildren
     * fills it.
     */
    init {
        loadChildren(context)
    }

}
