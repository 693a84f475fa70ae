// Stand-in for the Foxit PDF SDK (not available): a PDF document read from a file by PdfReader.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PDFDoc {
    private final String path;
    PdfReader reader;
    Map<String, Object> catalog;
    /** Object number and dictionary of each page, in page-tree order. */
    final List<Integer> pageNumbers = new ArrayList<>();
    final List<Map<String, Object>> pages = new ArrayList<>();
    final List<float[]> mediaBoxes = new ArrayList<>();

    public PDFDoc(String path) {
        this.path = path;
    }

    /**
     * Reads the file and returns Constants.e_ErrSuccess. Encrypted files can't be read by this stand-in and throw, as
     * a wrong password would.
     */
    public int load(byte[] password) throws PDFException {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            throw new PDFException("Cannot read " + path + ": " + e);
        }
        PdfReader r = PdfReader.file(bytes);
        for (Object o : r.objects.values()) {
            Map<String, Object> d = r.dict(o);
            if (d != null && d.containsKey("Encrypt")) throw new PDFException("Encrypted document");
            if (d != null && "Catalog".equals(d.get("Type"))) catalog = d;
        }
        if (catalog == null) throw new PDFException("No document catalog in " + path);
        reader = r;
        addPages(catalog.get("Pages"), null, 0);
        return Constants.e_ErrSuccess;
    }

    private void addPages(Object node, Object inheritedBox, int depth) {
        Map<String, Object> d = reader.dict(node);
        if (d == null || depth > 32) return;
        Object box = d.containsKey("MediaBox") ? d.get("MediaBox") : inheritedBox;
        if (d.containsKey("Kids")) {
            for (Object kid : (List<?>) reader.resolve(d.get("Kids"))) addPages(kid, box, depth + 1);
            return;
        }
        pageNumbers.add(node instanceof PdfReader.Ref ? ((PdfReader.Ref) node).num : -1);
        pages.add(d);
        float[] b = {0, 0, 612, 792};
        Object list = reader.resolve(box);
        if (list instanceof List && ((List<?>) list).size() == 4) {
            for (int i = 0; i < 4; i++) {
                Object v = reader.resolve(((List<?>) list).get(i));
                if (v instanceof Number) b[i] = ((Number) v).floatValue();
            }
        }
        mediaBoxes.add(b);
    }

    private void checkLoaded() throws PDFException {
        if (reader == null) throw new PDFException("Document not loaded");
    }

    public int getPageCount() throws PDFException {
        checkLoaded();
        return pages.size();
    }

    public PDFPage getPage(int index) throws PDFException {
        checkLoaded();
        if (index < 0 || index >= pages.size()) throw new PDFException("No page " + index);
        return new PDFPage(this, index);
    }

    /** 1 when the document has no password; the stand-in opens unencrypted files only. */
    public int getPasswordType() throws PDFException {
        checkLoaded();
        return 1;
    }

    public Bookmark getRootBookmark() throws PDFException {
        checkLoaded();
        return new Bookmark(this, reader.dict(catalog.get("Outlines")));
    }

    /** Index of the page whose object is referenced, or -1. */
    int pageIndexOf(Object ref) {
        return ref instanceof PdfReader.Ref ? pageNumbers.indexOf(((PdfReader.Ref) ref).num) : -1;
    }

    /** An entry of a dictionary (given directly or by reference), or null. */
    public Object entry(Object dict, String key) {
        Map<String, Object> d = reader.dict(dict);
        return d == null ? null : reader.resolve(d.get(key));
    }

    /** A text string (PDFDocEncoding or UTF-16BE), or null when the object is none. */
    public String text(Object o) {
        o = reader.resolve(o);
        return o instanceof PdfReader.Str ? ((PdfReader.Str) o).text() : null;
    }
}
