// Stand-in for the Foxit PDF SDK (not available): finds a pattern (ignoring case) in the text of a page range.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextSearch {
    private final PDFDoc doc;
    private int startPage, endPage;
    private String pattern = "";
    /** Page index and line of each match, found on the first findNext. */
    private List<Object[]> matches;
    private int current = -1;

    public TextSearch(PDFDoc doc, Object pause) {
        this.doc = doc;
    }

    public boolean isEmpty() {
        return doc == null;
    }

    public void setStartPage(int page) { startPage = page; }

    public void setEndPage(int page) { endPage = page; }

    public void setPattern(String pattern) { this.pattern = pattern.toLowerCase(Locale.ROOT); }

    public boolean findNext() throws PDFException {
        if (matches == null) {
            matches = new ArrayList<>();
            for (int page = startPage; page <= endPage && !pattern.isEmpty(); page++) {
                for (String line : doc.getPage(page).getText().split("\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    for (int i = lower.indexOf(pattern); i >= 0; i = lower.indexOf(pattern, i + pattern.length())) {
                        matches.add(new Object[]{page, line.trim()});
                    }
                }
            }
        }
        return ++current < matches.size();
    }

    public int getMatchPageIndex() { return (Integer) matches.get(current)[0]; }

    public String getMatchSentence() { return (String) matches.get(current)[1]; }

    public void delete() { matches = null; }
}
