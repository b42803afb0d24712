// Stand-in for pdfium-android's SizeF: its native libraries can't load on a JVM, so the whole library is replaced (PdfiumCore hands on to Apache PDFBox).
package com.shockwave.pdfium.util;

/** A width and height that may be fractional. */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
