// Stand-in for the Foxit PDF SDK (not available): an action dictionary (/A) of a bookmark or link.
package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.pdf.PDFDoc;

public class Action {
    /** Action type of /S /URI. */
    public static final int e_TypeURI = 6;

    final PDFDoc doc;
    final Object dict;

    public Action(PDFDoc doc, Object dict) {
        this.doc = doc;
        this.dict = dict;
    }

    public PDFDoc getDocument() {
        return doc;
    }

    public int getType() {
        return "URI".equals(doc.entry(dict, "S")) ? e_TypeURI : 0;
    }
}
