// Stand-in for pdfium-android's PdfDocument: its native libraries can't load on a JVM; this hands on to Apache PDFBox.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/** An open document: the PDFBox document, its renderer and the descriptor it was read from (if any). */
public class PdfDocument {
    final PDDocument pdDocument;
    final PDFRenderer renderer;
    final ParcelFileDescriptor parcelFileDescriptor;
    boolean closed;

    PdfDocument(PDDocument pdDocument, ParcelFileDescriptor parcelFileDescriptor) {
        this.pdDocument = pdDocument;
        this.renderer = new PDFRenderer(pdDocument);
        this.parcelFileDescriptor = parcelFileDescriptor;
    }
}
