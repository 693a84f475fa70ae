/*
 * Finds each occurrence of a text pattern across all pages of a PDFDoc with the SDK's TextSearch
 * and returns one TWXPdfSearchItem per match, holding its page index and match sentence. search
 * runs searchSync on the IO dispatcher, then switches to the main dispatcher to hand either the
 * list or a PDFException to the SearchPdfListener.
 */
package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.TextSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TWXSearchPdf {
    interface SearchPdfListener {
        fun onListLoaded (items: List<TWXPdfSearchItem>)
        fun onException (exception: PDFException)
    }

    // Searches in the background and delivers the results on the main thread
    fun search (pdfDoc: PDFDoc, listener: SearchPdfListener, searchstring: String) {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val list = searchSync (pdfDoc, searchstring)
                withContext(Dispatchers.Main) {
                    listener.onListLoaded (list)
                }
            } catch (pdfException: PDFException) {
                // Like the results, exceptions are delivered on the main thread.
                withContext(Dispatchers.Main) {
                    listener.onException(pdfException)
                }
            }
        }
    }

    fun searchSync (pdfDoc: PDFDoc, searchstring: String) : List<TWXPdfSearchItem>{

        val list = mutableListOf<TWXPdfSearchItem>()
        // The finally block deletes this search object even when a setter or findNext throws, so
        // it is released on every path.
        val search = TextSearch(pdfDoc, null)
        try {
        search.setStartPage(0)
        // The end page is inclusive, so a 3-page document is searched from page 0 through page 2.
        search.setEndPage(pdfDoc.pageCount - 1)
        search.setPattern(searchstring)

        if (!search.isEmpty) {
            var retrieve = search.findNext()
            // Each successful findNext moves to the next match, so the page index and sentence
            // must be read before calling it again.
            while (retrieve) {

                val item = TWXPdfSearchItem()
                item.setPageNumber(search.matchPageIndex)
                item.setMatchSentence(search.matchSentence)
                list.add(item)
                retrieve = search.findNext()
            }
        }
        } finally {
            search.delete()
        }
        return list
    }
}
