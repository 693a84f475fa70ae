// Stand-in for the Foxit PDF SDK (not available): the error code that PDFDoc.load returns on success.
package com.foxit.sdk.common;

public class Constants {
    public static final int e_ErrSuccess = 0;
}
