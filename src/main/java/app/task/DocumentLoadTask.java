/*
 * Renders each page of an already opened PDF into a bitmap on a background thread and fills the
 * caller's page list with one entry per page, named by its one-based number. The list is cleared
 * before the work starts. When rendering ends, the document is closed, the progress bar is hidden
 * and the page adapter is told the pages are ready, so the document cannot be rendered again
 * afterwards.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.List;

import app.model.PageItem;
import pdftoimage.converter.ConverterActivity;

public class DocumentLoadTask extends AsyncTask<Void, Void, DocumentLoadTask.RenderResult> {
    public PdfiumCore pdfium;
    public PdfDocument document;
    public List<PageItem> pages;
    public LoadListener callback;

    public DocumentLoadTask(Context context, PdfiumCore pdfium, PdfDocument document, List<PageItem> pages, LoadListener callback) {
        this.pdfium = pdfium;
        this.document = document;
        this.pages = pages;
        this.callback = callback;
    }

    public void onPreExecute() {
        super.onPreExecute();
        this.pages.clear();
    }

    @Override
    public RenderResult doInBackground(Void... voids) {
        RenderResult result = new RenderResult();
        int pageCount = pdfium.getPageCount(document);
        for (int i = 0; i < pageCount; i++) {
            pdfium.openPage(document, i);
            int width = pdfium.getPageWidthPoint(document, i);
            int height =  pdfium.getPageHeightPoint(document, i);
            // Sizes come from the point-based calls, so each bitmap is as large as the page's
            // point size, and RGB_565 uses two bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            pdfium.renderPageBitmap(document, bitmap, i, 0, 0, width, height, true);
            PageItem item = new PageItem();
            item.name = String.valueOf(i + 1);
            item.bitmap = bitmap;
            pages.add(item);
        }
        return result;
    }

    public void onPostExecute(RenderResult renderResult) {
        super.onPostExecute(renderResult);
        pdfium.closeDocument(document);
        // The callback must be a ConverterActivity.PageLoadListener, or this cast throws.
        ConverterActivity.PageLoadListener listener = (ConverterActivity.PageLoadListener) callback;
        listener.activity.progressBar.setVisibility(View.GONE);
        listener.activity.pageAdapter.notifyDataSetChanged();
        listener.activity.pageAdapter.onPagesLoaded();
    }

    public static class RenderResult {
    }

    public interface LoadListener {}
}
