// Stand-in for the Foxit PDF SDK (not available): the error its calls throw.
package com.foxit.sdk;

public class PDFException extends Exception {
    public PDFException(String message) {
        super(message);
    }
}
