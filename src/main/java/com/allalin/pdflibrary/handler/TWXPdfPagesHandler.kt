/*
 * Remembers one page number per document URL in a private shared-preferences file, with the URL
 * string used directly as the key.
 */
package com.allalin.pdflibrary.handler

import android.content.Context
import android.content.SharedPreferences

class TWXPdfPagesHandler {

    companion object {

        private const val TWX_PDF_PAGES_PREFERENCES = "pdfPages"

        fun getPageNumber(url: String, context: Context): Int {
            val sharedPref: SharedPreferences =
                context.getSharedPreferences(TWX_PDF_PAGES_PREFERENCES, Context.MODE_PRIVATE);
            // Returns -1 when nothing is stored for this url, which keeps it distinct from page 0.
            return sharedPref.getInt(
                url,
                -1
            )
        }

        fun includePageStatus(url: String, pageNumber: Int, context: Context) {
            val sharedPref: SharedPreferences =
                context.getSharedPreferences(TWX_PDF_PAGES_PREFERENCES, Context.MODE_PRIVATE);
            with(sharedPref.edit()) {
                putInt(url, pageNumber)
                // The value is visible in memory to getPageNumber at once, while the disk write
                // happens in the background.
                apply()
            }
        }
    }

}
