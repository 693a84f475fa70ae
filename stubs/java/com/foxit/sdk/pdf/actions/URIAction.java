// Stand-in for the Foxit PDF SDK (not available): a URI action.
package com.foxit.sdk.pdf.actions;

public class URIAction extends Action {
    public URIAction(Action action) {
        super(action.doc, action.dict);
    }

    public String getUri() {
        return doc.text(doc.entry(dict, "URI"));
    }
}
