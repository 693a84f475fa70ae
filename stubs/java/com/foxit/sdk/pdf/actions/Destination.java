// Stand-in for the Foxit PDF SDK (not available): the page a bookmark points at.
package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.pdf.PDFDoc;

public class Destination {
    private final int pageIndex;

    public Destination(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex(PDFDoc doc) {
        return pageIndex;
    }
}
