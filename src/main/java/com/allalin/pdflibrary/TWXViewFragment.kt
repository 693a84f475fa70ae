/*
 * Hosts the PDF page viewer and two lists, the table of contents and the search results, in one
 * layout. onAttach takes the listener from the host context and the options from the arguments.
 * onViewCreated then wires the viewer to those options, keeps the page counter in step with page
 * changes and forwards single taps. The host must be a TWXPdfViewActivity, whose launcher the
 * viewer receives, and must implement ViewFragmentListener, because the contents adapter is built
 * with it. Lifecycle callbacks are passed on to the viewer, and the public methods let the
 * activity change pages, toggle the contents and feed in search results.
 */
package com.allalin.pdflibrary

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.foxit.sdk.PDFViewCtrl
import com.foxit.sdk.pdf.PDFDoc
import com.allalin.pdflibrary.handler.TWXPdfPagesHandler
import com.allalin.pdflibrary.kits.applySystemBarInsetsPadding
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.allalin.pdflibrary.models.listeners.PageEventListener
import com.allalin.pdflibrary.view.TWXPdfViewer

/**
 * The document view of the PDF viewer: the pages with their numbering, the table of contents and the search
 * results. Page changes go to the [ViewFragmentListener] (the activity) and, when asked, into the read position.
 */
class TWXViewFragment : Fragment(), TWXPdfSearchItemRecyclerViewAdapter.OnSearchItemListener {

    /**
     * Because it extends both list listeners, the host activity can be handed directly to the
     * contents adapter.
     */
    interface ViewFragmentListener : TWXTocRecyclerViewAdapter.TocItemListener,
        TWXPdfSearchItemRecyclerViewAdapter.OnSearchItemListener {
        fun onOpenTocView()
        fun onCloseTocView()
        fun onOpenSearchView()
        fun onCloseSearchView()
        fun onDocumentClicked()
        fun onPageChanged(currentPage: Int)
    }

    private lateinit var options: TWXPdfReaderOptions
    private var listener: ViewFragmentListener? = null
    private lateinit var pdfViewer: TWXPdfViewer
    private lateinit var pageNumbering: TextView
    private lateinit var tocView: RecyclerView
    private lateinit var searchList: RecyclerView
    private lateinit var nothingFoundText: TextView
    /**
     * Built with this fragment as its click listener, so a picked result passes through
     * onSearchItemClicked before it reaches the activity.
     */
    private val searchAdapter = TWXPdfSearchItemRecyclerViewAdapter(emptyList(), this)

    /**
     * Reads the view, so it can only be used after onViewCreated has assigned tocView.
     */
    val isTocVisible: Boolean
        get() = tocView.visibility == View.VISIBLE

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves listener null. That silences the
        // optional callbacks, but makes onViewCreated fail at listener!!.
        listener = context as? ViewFragmentListener
        options = BundleCompat.getParcelable(requireArguments(), ARG_OPTIONS, TWXPdfReaderOptions::class.java)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pdf_reader, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The flag goes on the activity's window, so screenshots and the recent-apps preview are
        // blocked for the whole activity, not only this fragment.
        if (requireArguments().getBoolean(ARG_SECURE_WHEN_IN_BACKGROUND)) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        view.applySystemBarInsetsPadding(applyBottom = true)
        pdfViewer = view.findViewById(R.id.pdfviewer)
        pageNumbering = view.findViewById(R.id.page_numbering)
        tocView = view.findViewById(R.id.tocView)
        searchList = view.findViewById(R.id.list)
        nothingFoundText = view.findViewById(R.id.nothing_found_text)

        val doc = options.doc
        // options.handler must be set here, or the `!!` throws.
        pdfViewer.init(options.handler!!, (requireActivity() as TWXPdfViewActivity).launcher, true, doc)
        pdfViewer.registerPageEventListener(object : PageEventListener() {
            override fun onPageChanged(oldIndex: Int, currentIndex: Int) {
                listener?.onPageChanged(currentIndex)
                // When the flag is set, each page change records the new zero-based index against
                // the file path through TWXPdfPagesHandler.
                if (requireArguments().getBoolean(ARG_SAVE_PDF_READ_POSITION)) {
                    TWXPdfPagesHandler.includePageStatus(options.path.toString(), currentIndex, requireContext())
                }
                // The counter is refreshed only when the options opened a document; with a null
                // doc it keeps its last text.
                doc?.let { updatePageNumbering(it) }
            }
        })
        pdfViewer.registerGestureEventListener(object : PDFViewCtrl.IGestureEventListener {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                listener?.onDocumentClicked()
                return true
            }
        })
        pdfViewer.gotoPage(options.page)
        // Sets the counter once here as well, since otherwise only onPageChanged updates it.
        doc?.let { updatePageNumbering(it) }

        tocView.layoutManager = LinearLayoutManager(context)
        tocView.adapter = TWXTocRecyclerViewAdapter(requireContext(), listener!!, options)
        searchList.layoutManager = LinearLayoutManager(context)
        searchList.adapter = searchAdapter
    }

    private fun updatePageNumbering(doc: PDFDoc) {
        // Posting runs the update on the view's thread and reads currentPage when the update runs.
        // The shown number is one-based, so index 4 of a 12-page document reads "5 / 12".
        pageNumbering.post { pageNumbering.text = "${pdfViewer.currentPage + 1} / ${doc.pageCount}" }
    }

    override fun onStart() {
        super.onStart()
        pdfViewer.onStart()
    }

    override fun onResume() {
        super.onResume()
        pdfViewer.onResume()
    }

    override fun onPause() {
        // Pause, stop and destroy reach the viewer before the fragment's own teardown. This is the
        // reverse of onStart and onResume, where the viewer follows the fragment.
        pdfViewer.onPause()
        super.onPause()
    }

    override fun onStop() {
        pdfViewer.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        pdfViewer.onDestroyFragment()
        super.onDestroyView()
    }

    fun goToPage(page: Int) {
        pdfViewer.gotoPage(page)
    }

    fun setVisibilityToc(visible: Boolean) {
        // Comparing with the old state sends open and close events only on a real change, so
        // showing the contents twice gives a single onOpenTocView.
        val wasVisible = isTocVisible
        tocView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible && !wasVisible) listener?.onOpenTocView()
        if (!visible && wasVisible) listener?.onCloseTocView()
    }

    /** Null clears the results of the last query; a list shows its matches, or the nothing-found text. */
    fun onSearchUpdated(list: List<TWXPdfSearchItem>?) {
        // The whole list is replaced, so all rows are redrawn.
        searchAdapter.setData(list ?: emptyList())
        searchAdapter.notifyDataSetChanged()
        // There are three cases. Null hides both views. An empty list shows only the nothing-found
        // text. A non-empty list shows only the results.
        searchList.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        nothingFoundText.visibility = if (list != null && list.isEmpty()) View.VISIBLE else View.GONE
        // An empty result still counts as an opened search; only null skips the event.
        if (list != null) listener?.onOpenSearchView()
    }

    /** Hides the search results, and the keyboard too when asked. */
    fun closeSearch(hideKeyboard: Boolean) {
        searchList.visibility = View.GONE
        nothingFoundText.visibility = View.GONE
        if (hideKeyboard) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the fragment view's window token; requireView throws once the view is
            // destroyed.
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    /** A picked result goes to the listener, and the search closes. */
    override fun onSearchItemClicked(item: TWXPdfSearchItem?) {
        listener?.onSearchItemClicked(item)
        // The activity gets the item first, then the results and keyboard are hidden, then
        // onCloseSearchView follows.
        closeSearch(true)
        listener?.onCloseSearchView()
    }

    /** The viewer adds no play item, so no page is ever being spoken and there is nothing to stop. */
    fun stopTextPageToSpeech() {
    }

    companion object {
        private const val ARG_OPTIONS = "options"
        private const val ARG_SECURE_WHEN_IN_BACKGROUND = "secureWhenInBackground"
        private const val ARG_SAVE_PDF_READ_POSITION = "savePdfReadPosition"

        /**
         * onAttach and onViewCreated read these arguments, so a fragment made any other way has
         * none and fails there.
         */
        fun newInstance(
            options: TWXPdfReaderOptions?, isSecureWhenInBackground: Boolean, isSavePdfReadPosition: Boolean
        ): TWXViewFragment {
            val fragment = TWXViewFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_OPTIONS, options)
                putBoolean(ARG_SECURE_WHEN_IN_BACKGROUND, isSecureWhenInBackground)
                putBoolean(ARG_SAVE_PDF_READ_POSITION, isSavePdfReadPosition)
            }
            return fragment
        }
    }
}
