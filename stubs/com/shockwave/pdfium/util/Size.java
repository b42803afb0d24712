// Stand-in for pdfium-android's Size: its native libraries can't load on a JVM, so the whole library is replaced (PdfiumCore hands on to Apache PDFBox).
package com.shockwave.pdfium.util;

/** A width and height in whole pixels. */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
