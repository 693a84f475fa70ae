package com.allalin.pdflibrary.models

import com.foxit.sdk.pdf.PDFDoc

/** Opens the PDF file at [path] without a password, so its password type can be read. */
class TWXPdfContainer(path: String) {
    val doc: PDFDoc = PDFDoc(path)

    init {
        doc.load(null)
    }
}
