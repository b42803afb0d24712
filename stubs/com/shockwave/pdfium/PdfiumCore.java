// Stand-in for pdfium-android's PdfiumCore: its native libraries can't load on a JVM; this hands on to Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Opens, measures and renders PDF pages. Every method that touches a document holds that
 * document's lock, so a background task and the UI thread may share one document.
 */
public class PdfiumCore {
    private static final String TAG = "PdfiumCore";

    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /** Reads the whole file behind fd; fd stays open (also on failure) until closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        return new PdfDocument(load(readAll(fd), password), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(load(data, password), null);
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (doc) {
            return doc.pdDocument.getNumberOfPages();
        }
    }

    /** Checks that the page exists; PDFBox needs no opening, so the page index is the handle. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            doc.pdDocument.getPage(pageIndex);
            return pageIndex;
        }
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return Math.round(pointSize(doc, pageIndex)[0]);
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return Math.round(pointSize(doc, pageIndex)[1]);
    }

    /** Width in pixels at the screen's density. */
    public int getPageWidth(PdfDocument doc, int pageIndex) {
        return toPixels(pointSize(doc, pageIndex)[0]);
    }

    /** Height in pixels at the screen's density. */
    public int getPageHeight(PdfDocument doc, int pageIndex) {
        return toPixels(pointSize(doc, pageIndex)[1]);
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        float[] size = pointSize(doc, pageIndex);
        return new Size(toPixels(size[0]), toPixels(size[1]));
    }

    /**
     * Draws the page, scaled to drawSizeX x drawSizeY pixels, with its top-left corner at
     * (startX, startY) of the bitmap (which may lie outside it); only the part inside the
     * bitmap is written, on a white background.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int left = Math.max(0, startX);
        int top = Math.max(0, startY);
        int right = Math.min(bitmap.getWidth(), startX + drawSizeX);
        int bottom = Math.min(bitmap.getHeight(), startY + drawSizeY);
        if (right <= left || bottom <= top) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.translate(startX - left, startY - top);
            synchronized (doc) {
                if (doc.closed) {
                    return;
                }
                float[] size = pointSize(doc, pageIndex);
                doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
                doc.renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / size[0], drawSizeY / size[1]);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Page " + pageIndex + " could not be rendered", e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = new int[width * height];
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    /** Closes the document and the descriptor it was read from, if any. */
    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            if (doc.closed) {
                return;
            }
            doc.closed = true;
            try {
                doc.pdDocument.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing the document failed", e);
            }
            if (doc.parcelFileDescriptor != null) {
                try {
                    doc.parcelFileDescriptor.close();
                } catch (IOException e) {
                    Log.w(TAG, "Closing the file descriptor failed", e);
                }
            }
        }
    }

    /** Page size in points as shown (crop box, which defaults to the media box), turned by the page rotation. */
    private static float[] pointSize(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            PDPage page = doc.pdDocument.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            if (page.getRotation() % 180 != 0) {
                return new float[] {box.getHeight(), box.getWidth()};
            }
            return new float[] {box.getWidth(), box.getHeight()};
        }
    }

    private int toPixels(float points) {
        return Math.round(points * densityDpi / 72f);
    }

    private static PDDocument load(byte[] data, String password) throws IOException {
        try {
            return Loader.loadPDF(data, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new IOException("Not a readable PDF: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the file from offset 0 with positional reads, so the descriptor's own position
     * neither matters nor moves. The stream is not closed: that would close the descriptor.
     */
    private static byte[] readAll(ParcelFileDescriptor fd) throws IOException {
        FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        long size = channel.size();
        if (size > Integer.MAX_VALUE - 8) {
            throw new IOException("File too large: " + size + " bytes");
        }
        ByteBuffer buffer = ByteBuffer.allocate((int) size);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, buffer.position()) < 0) {
                break;
            }
        }
        byte[] data = buffer.array();
        return buffer.position() == data.length ? data : Arrays.copyOf(data, buffer.position());
    }
}
