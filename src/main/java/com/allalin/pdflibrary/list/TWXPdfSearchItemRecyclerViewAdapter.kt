/*
 * Shows search hits as rows with the matching sentence and a one-based page number, and passes the
 * tapped hit to an optional listener.
 */
package com.allalin.pdflibrary.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfSearchItem

class TWXPdfSearchItemRecyclerViewAdapter(
    private var mValues: List<TWXPdfSearchItem>,
    private val mListener: OnSearchItemListener?
) : RecyclerView.Adapter<TWXPdfSearchItemRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_pdf_search, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Only swaps the list; rows are not redrawn until the adapter is notified of the change.
     */
    fun setData(data: List<TWXPdfSearchItem>){
        mValues = data;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mIdView.text = mValues[position].matchSentence
        // pageNumber is zero-based, so page 0 is shown as 1.
        holder.mContentView.text = (mValues[position].pageNumber + 1).toString()
        // The list is read at tap time, so the tap sees whatever list setData has installed by
        // then.
        holder.mView.setOnClickListener {
            mListener?.onSearchItemClicked(mValues[position])
        }
    }

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mIdView: TextView = mView.findViewById(R.id.page_text)
        val mContentView: TextView = mView.findViewById(R.id.page_number)

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }

    /**
     * With a null listener, taps do nothing.
     */
    interface OnSearchItemListener {
        fun onSearchItemClicked(item: TWXPdfSearchItem?)
    }
}
