/*
 * Deletes each listed file, or each folder after its contents, off the UI thread and pushes a
 * 0–100 progress figure to the dialog after every item. The deleted file paths are then removed
 * from the media store: by direct batch deletes before Android Q, and by a media scan from Q on.
 * The count message, or the exception text on failure, goes back to the UI thread. There the
 * callback is cast to ScanCallback to reach a fragment, which shows the toast and refreshes its
 * list.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import app.viewer.ScanCallback;
import app.model.FileItem;
import app.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pdftoimage.converter.R;

/**
 * Deletes the listed files and folders, then updates the media store and reports how many
 * top-level items were removed.
 */
public class DeleteTask extends AsyncTask<Void, Integer, DeleteTask.DeleteResult> {
    /**
     * Held weakly so the task does not keep the context alive; get() can return null later on.
     */
    public WeakReference<Context> contextRef;
    public List<FileItem> files;
    public ProgressDialog progressDialog;
    public DeleteCallback callback;

    public DeleteTask(Context context, List<FileItem> files, ProgressDialog progressDialog, DeleteCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.files = files;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setProgress(0);
    }

    @Override
    public DeleteResult doInBackground(Void... voids) {
        DeleteResult result = new DeleteResult();
        int count = files.size();
        // Share of the bar per item, e.g. 3 items give 33.33 each. With an empty list the division
        // gives infinity, but the loop never runs and the message reads 0 of 0.
        float percent = 100f / count;
        try {
            ArrayList<String> deletedPaths = new ArrayList<>();
            int deletedCount=0;
            for (int i = 0; i < count; i++) {
                FileItem fileItem = files.get(i);
                File file = new File(fileItem.path);
                // A plain file is counted and recorded only if the delete actually succeeds.
                if (file.isFile()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        deletedPaths.add(fileItem.path);
                        deletedCount++;
                    }
                }
                // A folder's contents go first because File.delete fails on a non-empty folder;
                // the folder itself counts but is not added to deletedPaths.
                if (file.isDirectory()) {
                    FileUtils.deleteFolderContents(fileItem.path, deletedPaths);
                    file = new File(fileItem.path);
                    if (file.delete()) {
                        deletedCount++;
                    }
                }
                // The last item always sends exactly 100; after item 2 of 3 the rounded share
                // sends 67.
                if ((i + 1) == count) {
                    publishProgress(100);
                }
                else {
                    publishProgress(Math.round(((i+1) * percent)));
                }
            }
            // Drop the deleted paths from the media store
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // A null context here throws, and the catch below turns that into the result
                // message.
                ContentResolver contentResolver = contextRef.get().getContentResolver();
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                Uri entries = MediaStore.Files.getContentUri("external");
                for (String f : deletedPaths) {
                    String where = "_data =? ";
                    operations.add(ContentProviderOperation.newDelete(entries).withSelection(where, new String[]{f}).build());
                }
                // The rows are deleted in one batch against the media authority, matched by their
                // _data path. A failing operation throws into the catch, after the files are
                // already gone.
                contentResolver.applyBatch("media", operations);
            } else {
                // The now-missing paths go to the media scanner instead of deleting rows directly.
                String[] array = new String[deletedPaths.size()];
                MediaScannerConnection.scanFile(contextRef.get(), deletedPaths.toArray(array), null, null);
            }
            // Reads as deletedCount of count, where count includes items that were neither file nor
            // folder.
            result.message = contextRef.get().getString(R.string.deleted_files_count, deletedCount,count);
            return result;
        } catch (Exception e) {
            // Items deleted before the failure stay deleted, but no count is reported, and the
            // message may be null.
            result.message = e.getMessage();
            return result;
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
    }

    @Override
    public void onPostExecute(DeleteResult result) {
        super.onPostExecute(result);
        ((ScanCallback)callback).fragment.progressDialog.dismiss();
        // callback must be a ScanCallback, or these casts throw. Its fragment's adapter has
        // filteredItems pointed back at the full items list before refreshList runs.
        Toast.makeText(((ScanCallback)callback).fragment.activity,result.message,Toast.LENGTH_SHORT).show();
        ((ScanCallback)callback).fragment.adapter.filteredItems = ((ScanCallback)callback).fragment.adapter.items;
        ((ScanCallback)callback).fragment.refreshList();
    }

    public static class DeleteResult {
        public String message;
    }

    /**
     * Has no methods; onPostExecute only casts it to reach the fragment.
     */
    public interface DeleteCallback {}
}
