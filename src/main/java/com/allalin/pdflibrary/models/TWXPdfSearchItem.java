package com.allalin.pdflibrary.models;

/** One match of a PDF text search: the page it is on (zero-based) and the sentence around it. */
public class TWXPdfSearchItem {
    private int pageNumber;
    private String matchSentence;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getMatchSentence() {
        return matchSentence;
    }

    public void setMatchSentence(String matchSentence) {
        this.matchSentence = matchSentence;
    }
}
