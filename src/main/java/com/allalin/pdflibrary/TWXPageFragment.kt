/*
 * Builds the page overview grid. The options come in as a parcelable argument set by newInstance.
 * onViewCreated uses them to choose the column count, size each thumbnail cell and scroll to the
 * current page. Taps travel through the adapter to the host activity, so that activity must
 * implement TWXPageViewAdapter.TWXPageViewListener or the cast fails.
 */
package com.allalin.pdflibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/** The page overview of the PDF viewer: a grid of page thumbnails; a tap goes to the activity to open that page. */
class TWXPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_page_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The `!!` holds only when the fragment was made by newInstance with non-null options;
        // otherwise it throws here.
        val options = BundleCompat.getParcelable(requireArguments(), ARG_OPTIONS, TWXPdfReaderOptions::class.java)!!
        val columns = if (options.isTwoUp) 2 else 3
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = GridLayoutManager(context, columns)
        // Each cell gets an equal share of the screen width; for example, 1080 px over three
        // columns gives 360 px per thumbnail.
        list.adapter = TWXPageViewAdapter(
            requireActivity() as TWXPageViewAdapter.TWXPageViewListener, options,
            resources.displayMetrics.widthPixels / columns
        )
        // Jumps to options.page without animation, so the current page's thumbnail is on screen
        // when the grid appears.
        list.scrollToPosition(options.page)
    }

    companion object {
        private const val ARG_OPTIONS = "options"

        fun newInstance(options: TWXPdfReaderOptions?): TWXPageFragment {
            val fragment = TWXPageFragment()
            fragment.arguments = Bundle().apply { putParcelable(ARG_OPTIONS, options) }
            return fragment
        }
    }
}
