// Stand-in for the Foxit PDF SDK (not available): an outline item (/Outlines tree) of a document.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.actions.Action;
import com.foxit.sdk.pdf.actions.Destination;

import java.util.List;
import java.util.Map;

public class Bookmark {
    private final PDFDoc doc;
    private final Map<String, Object> dict;

    Bookmark(PDFDoc doc, Map<String, Object> dict) {
        this.doc = doc;
        this.dict = dict;
    }

    public boolean isEmpty() {
        return dict == null;
    }

    public boolean hasChild() throws PDFException {
        return dict != null && doc.reader.dict(dict.get("First")) != null;
    }

    public Bookmark getFirstChild() throws PDFException {
        return new Bookmark(doc, dict == null ? null : doc.reader.dict(dict.get("First")));
    }

    public Bookmark getNextSibling() throws PDFException {
        return new Bookmark(doc, dict == null ? null : doc.reader.dict(dict.get("Next")));
    }

    public boolean isLastChild() throws PDFException {
        return dict == null || doc.reader.dict(dict.get("Next")) == null;
    }

    public String getTitle() throws PDFException {
        return dict == null ? null : doc.text(dict.get("Title"));
    }

    public Action getAction() throws PDFException {
        return new Action(doc, dict == null ? null : dict.get("A"));
    }

    /** From /Dest, or the /D of a GoTo action: an explicit destination or a name in the catalog's /Dests. */
    public Destination getDestination() throws PDFException {
        if (dict == null) return null;
        Object dest = dict.containsKey("Dest") ? dict.get("Dest") : doc.entry(dict.get("A"), "D");
        dest = doc.reader.resolve(dest);
        // Names are looked up only in the catalog's /Dests dictionary, not in the /Names tree, so
        // such a bookmark gives null here, where a full PDF reader resolves it.
        if (dest instanceof PdfReader.Str || dest instanceof String) {
            String name = dest instanceof String ? (String) dest : ((PdfReader.Str) dest).raw;
            dest = doc.reader.resolve(doc.entry(doc.catalog.get("Dests"), name));
            if (doc.reader.dict(dest) != null) dest = doc.reader.resolve(doc.reader.dict(dest).get("D"));
        }
        if (!(dest instanceof List) || ((List<?>) dest).isEmpty()) return null;
        return new Destination(doc.pageIndexOf(((List<?>) dest).get(0)));
    }
}
