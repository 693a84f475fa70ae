/*
 * Shows a document's pages as thumbnail rows, either one page per row or, in two-up mode, as left
 * and right cells after a leading blank cell, so page 0 stands alone and pages 1-2, 3-4 and so on
 * pair up. getItemViewType picks the layout, onCreateViewHolder inflates it at a fixed row height,
 * and onBindViewHolder highlights the current page and its partner, numbers the cell and loads an
 * image through Picasso from a URI built from the options. Taps are reported to the listener with
 * the page index.
 */
package com.allalin.pdflibrary.list

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFPage
import com.squareup.picasso.Picasso
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

class TWXPageViewAdapter(
    private val listener: TWXPageViewListener,
    private val options: TWXPdfReaderOptions,
    private val viewRadius: Int
) :
    RecyclerView.Adapter<TWXPageViewAdapter.ViewHolder>() {

    /**
     * onPDFError is called only from getItemCount, and onPagePressed only from cell taps, with the
     * zero-based page index.
     */
    interface TWXPageViewListener {
        fun onPDFError(error: PDFException)
        fun onPagePressed(page: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: View
        // Stays -1 for the blank cell, which has no imageView, so onBindViewHolder never clones
        // it.
        var constraintSet = -1

        // The view types come from getItemViewType: 0 is the two-up spacer, 1 the left cell, 2 the
        // right cell and 3 a single page.
        when (viewType) {
            0 -> {
                view = LinearLayout(parent.context)
            }

            1 -> {
                constraintSet = R.layout.fragment_page_item_left
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(constraintSet, parent, false)
            }

            2 -> {
                constraintSet = R.layout.fragment_page_item_right
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(constraintSet, parent, false)
            }

            else -> {
                constraintSet = R.layout.fragment_page_item_center
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(constraintSet, parent, false)
            }
        }

        // Every row is viewRadius pixels tall, which is also the edge of the square that
        // thumbnails are resized to.
        val layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            viewRadius
        )

        view.layoutParams = layoutParams

        return ViewHolder(view, constraintSet)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val page = options.page
        // In two-up mode position 0 is the blank cell, so position p shows page p-1.
        val correctedPosition =  if (options.isTwoUp) (position - 1) else position

        // Highlights the current page's cell and its two-up partner: with page 1, the cells of
        // pages 1 and 2 light up; with page 4, pages 3 and 4; with page 0, page 0 and the blank
        // cell beside it.
        when {
            correctedPosition == page -> holder.view.background =
                ColorDrawable(options.focusBackground)

            page == 0 && position == 0 && options.isTwoUp -> {
                holder.view.background = ColorDrawable(options.focusBackground)
            }

            correctedPosition % 2 == 0 && correctedPosition == page + 1 && options.isTwoUp -> {
                holder.view.background = ColorDrawable(options.focusBackground)
            }

            correctedPosition % 2 == 1 && correctedPosition == page - 1 && options.isTwoUp -> {
                holder.view.background = ColorDrawable(options.focusBackground)
            }

            else -> holder.view.background = ColorDrawable(Color.TRANSPARENT)
        }

        holder.view.setOnClickListener {
            listener.onPagePressed(correctedPosition)
        }

        // Null for the blank cell, which is a bare LinearLayout.
        if(holder.numberText != null)
            holder.numberText.text = (correctedPosition + 1).toString()

        if(holder.imageView != null) {

            // The thumbnail is named by a URI that carries the document path, the zero-based page
            // and the password as query parameters.
            val builder = Uri.Builder()
            builder.path(options.path)
            builder.appendQueryParameter("page", correctedPosition.toString())
            builder.appendQueryParameter("password", options.password)
            val uri = builder.build()

            // Clears the recycled holder's old bitmap so the previous page does not show while the
            // new one loads.
            holder.imageView.setImageBitmap(null)

            val radius = viewRadius.toDouble()
            var width = viewRadius.toDouble()
            var height = viewRadius.toDouble()

            // If the page size can't be read, the ratio stays square at viewRadius:viewRadius.
            try {

                val pdfPage : PDFPage = options.doc!!.getPage(correctedPosition)
                width = pdfPage.width.toDouble()
                height = pdfPage.height.toDouble()

            }catch (e : PDFException){
                e.printStackTrace()
            }

            val set = ConstraintSet()
            set.clone(holder.view.context, holder.constraintSet)
            // For example, a 595 by 842 page gives the ratio "595.0:842".
            set.setDimensionRatio(holder.imageView.id, "$width:${height.toInt()}")

            val request = Picasso.get().load(uri)
            // RGB_565 uses two bytes per pixel and has no alpha.
            request.config(Bitmap.Config.RGB_565)
            // With centerInside, the page is scaled to fit inside a viewRadius square and keeps
            // its proportions.
            request.resize(radius.toInt(), radius.toInt())
            request.centerInside()
            request.into(holder.imageView, null)

            val layout = holder.view as ConstraintLayout
            // Applying the cloned set resets the constraints to the layout resource plus this
            // page's ratio, so a recycled holder does not keep another page's ratio.
            layout.setConstraintSet(set)

        }

    }

    /**
     * In two-up mode, position 0 is the spacer, even positions use the left layout and odd ones
     * the right; since the page is position-1, odd pages sit on the left.
     */
    override fun getItemViewType(position: Int): Int {
        return if(options.isTwoUp){
            when(position){
                0 -> 0
                else ->
                    if(position % 2 == 0) 1
                    else 2
            }
        }else 3
    }

    /**
     * Two-up mode adds one item for the spacer. A PDFException while reading the count goes to the
     * listener, and the list shows nothing.
     */
    override fun getItemCount(): Int {
        if (options.doc != null) {
            return try {
                if (options.isTwoUp) {
                    1 + options.doc!!.pageCount
                } else {
                    options.doc!!.pageCount
                }
            } catch (e: PDFException) {
                listener.onPDFError(e)
                return 0
            }
        } else {
            return 0
        }
    }

    /**
     * Each view is looked up by id and is null when the layout lacks it, as in the blank cell.
     */
    class ViewHolder(val view: View, val constraintSet: Int) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView? = view.findViewById(R.id.imageView)
        val progressBar: ProgressBar? = view.findViewById(R.id.progressBar)
        val numberText: TextView? = view.findViewById(R.id.page_number)
    }
}
