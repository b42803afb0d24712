// Stand-in for pdfium-android's PdfPasswordException: its native libraries can't load on a JVM; this hands on to Apache PDFBox.
package com.shockwave.pdfium;

import java.io.IOException;

/** Thrown when a document needs a password and none, or a wrong one, was given. */
public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
