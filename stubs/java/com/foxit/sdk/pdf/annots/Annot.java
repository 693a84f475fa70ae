// Stand-in for the Foxit PDF SDK (not available): an annotation of a page.
package com.foxit.sdk.pdf.annots;

import java.util.Map;

public class Annot {
    public static final int e_Link = 2;

    protected final Map<String, Object> dict;

    protected Annot(Map<String, Object> dict) {
        this.dict = dict;
    }

    public boolean isEmpty() {
        return dict == null;
    }

    public int getType() {
        return 0;
    }
}
