// Stand-in for the Foxit PDF SDK (not available): a link annotation and its action.
package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.actions.Action;

import java.util.Map;

public class Link extends Annot {
    private final PDFDoc doc;

    public Link(PDFDoc doc, Map<String, Object> dict) {
        super(dict);
        this.doc = doc;
    }

    @Override
    public int getType() {
        return e_Link;
    }

    public Action getAction() {
        return new Action(doc, dict.get("A"));
    }
}
