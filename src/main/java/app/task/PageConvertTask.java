/*
 * Converts chosen pages of an opened PDF into image files in one folder and reports percent
 * progress to a dialog. The background step renders and compresses each page, registers the
 * written files with the media scanner, and returns whether it succeeded, the output folder and
 * any error text. The finishing step closes the document and dismisses the dialog. On success it
 * either opens the main screen on the folder or returns the folder as the activity's result; on
 * failure it shows the error in a toast.
 */
package app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import app.viewer.ProgressListener;
import app.view.ImageFormat;
import pdftoimage.converter.MainActivity;

public class PageConvertTask extends AsyncTask<Void, Integer, PageConvertTask.ConvertResult> {
    public WeakReference<Context> contextRef;
    public PdfiumCore pdfiumCore;
    public PdfDocument document;
    public List<Integer> pageNumbers;
    public String outputDir;
    public ImageFormat format;
    public int quality;
    public ProgressDialog progressDialog;
    public ConvertCallback callback;

    public PageConvertTask(Context context, PdfiumCore pdfiumCore, PdfDocument document, List<Integer> pageNumbers, String outputDir, ImageFormat format, int quality, ProgressDialog progressDialog, ConvertCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.pdfiumCore = pdfiumCore;
        this.document = document;
        this.pageNumbers = pageNumbers;
        this.outputDir = outputDir;
        this.format = format;
        this.quality = quality;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setProgress(0);
    }

    @Override
    public ConvertResult doInBackground(Void... voids) {
        ConvertResult result = new ConvertResult();
        result.outputPath = outputDir;
        try {
            // JPEG is the default; only PNG and WEBP change the extension and codec.
            String ext = "jpg";
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            if (format == ImageFormat.PNG) {
                ext = "png";
                compressFormat = Bitmap.CompressFormat.PNG;
            } else if (format == ImageFormat.WEBP) {
                ext = "webp";
                compressFormat = Bitmap.CompressFormat.WEBP;
            }
            int count = pageNumbers.size();
            String[] paths = new String[count];
            // Each page is worth 100/count percent; an empty page list gives an infinite step, but
            // the loop then never runs.
            float percent = 100f / count;
            for (int i = 0; i < count; i++) {
                // Page numbers are zero-based, so the file name adds one: index 4 becomes page_5
                // with the chosen extension.
                int pageNum = pageNumbers.get(i);
                pdfiumCore.openPage(document, pageNum);
                // The size comes from getPageWidth and getPageHeight rather than the point-based
                // calls, and each ARGB_8888 pixel takes four bytes, which is why an
                // OutOfMemoryError is handled below.
                int width = pdfiumCore.getPageWidth(document, pageNum);
                int height = pdfiumCore.getPageHeight(document, pageNum);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(document, bitmap, pageNum, 0, 0, width, height, true);
                String filename = "page_" + (pageNum + 1) + "." + ext;
                File file = new File(outputDir + "/" + filename);
                FileOutputStream out = new FileOutputStream(file);
                // The stream is closed and the bitmap recycled even when compression throws, so a
                // failed page does not keep its pixels.
                try {
                    bitmap.compress(compressFormat, quality, out);
                    out.flush();
                } finally {
                    out.close();
                    bitmap.recycle();
                }
                paths[i] = outputDir + "/" + filename;
                // The last page always reports 100, so rounding cannot leave the bar short: with 3
                // pages, steps of 33.33 give 33, then 67, then 100.
                if ((i + 1) == count) {
                    publishProgress(100);
                } else {
                    publishProgress(Math.round((i + 1) * percent));
                }
            }
            MediaScannerConnection.scanFile(contextRef.get(), paths, null, null);
            System.gc();
            result.success = true;
            return result;
        } catch (OutOfMemoryError e) {
            result.success = false;
            result.errorMessage = "OutOfMemoryError";
            return result;
        } catch (Exception e) {
            result.success = false;
            result.errorMessage = e.getMessage();
            return result;
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
    }

    @Override
    public void onPostExecute(ConvertResult result) {
        super.onPostExecute(result);
        pdfiumCore.closeDocument(document);
        ProgressListener progressListener = ((ProgressListener) callback);
        // The callback must be a ProgressListener, whose activity owns the dialog and the fromMain
        // flag.
        progressListener.activity.progressDialog.dismiss();
        if (result.success) {
            Intent intent = null;
            // When the activity was not started from the main screen, a SHOW_RESULT intent to
            // MainActivity carries the folder; otherwise the folder goes back through setResult
            // with RESULT_OK.
            if (!progressListener.activity.fromMain) {
                intent = new Intent(progressListener.activity, MainActivity.class);
                intent.setAction("SHOW_RESULT");
                intent.putExtra("targetPath", result.outputPath);
            }else{
                Intent resultIntent = new Intent();
                resultIntent.putExtra("targetPath", result.outputPath);
                progressListener.activity.setResult(Activity.RESULT_OK,resultIntent);
            }
            progressListener.activity.finish();
            // The intent exists only on the branch that is not fromMain, so the same test guards
            // starting it.
            if(!progressListener.activity.fromMain) progressListener.activity.startActivity(intent);
        } else {
            Toast.makeText(progressListener.activity.getApplicationContext(),result.errorMessage,Toast.LENGTH_SHORT).show();
        }
    }

    public static class ConvertResult {
        public boolean success;
        public String outputPath;
        public String errorMessage;
    }

    public interface ConvertCallback {}
}
