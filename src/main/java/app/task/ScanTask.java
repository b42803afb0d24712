/*
 * Walks a folder tree in the background, collects every PDF file beneath it, and then rebuilds a
 * file list adapter from the result. Before the walk it shows the fragment's progress bar and
 * empties the list. Afterwards it turns the found files into list items, sorts them by the given
 * order and shows them, or shows the empty view when none were found. Both steps do nothing when
 * the activity is gone or finishing, and the result is applied only while the fragment still
 * exists.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;

import app.viewer.AllFilesFragment;
import app.adapter.FileListAdapter;
import app.model.FileItem;
import app.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pdftoimage.converter.MainActivity;

public class ScanTask extends AsyncTask<Void, Void, Void> {
    public WeakReference<MainActivity> activityRef;
    public WeakReference<AllFilesFragment> hostRef;
    public String folderPath;
    public List<FileItem> items;
    public FileListAdapter adapter;
    public int sortOrder;
    public ArrayList<File> files = new ArrayList();
    /**
     * Directories pass so the walk can descend into them; files pass only when their name ends in
     * .pdf, ignoring case, so Report.PDF is kept.
     */
    public final FileFilter pdfFilter = new FileFilter() {
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            if (file.isFile()) {
                return file.getName().toLowerCase().endsWith(".pdf");
            }
            return false;
        }
    };
    public ScanTask(MainActivity activity,AllFilesFragment fragment,String folderPath, List<FileItem> items, FileListAdapter adapter, int sortOrder) {
        this.activityRef =new WeakReference<>(activity);
        this.hostRef = new WeakReference<>(fragment);
        this.folderPath = folderPath;
        this.items = items;
        this.adapter = adapter;
        this.sortOrder = sortOrder;
    }

    public void onPreExecute() {
        super.onPreExecute();
        final MainActivity activity=activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final AllFilesFragment fragment = hostRef.get();

        if(fragment!=null){
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.GONE);
        }
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public Void doInBackground(Void... voids) {
        // The walk appends to the shared files field, which onPostExecute reads once the walk
        // ends.
        collectPdfFiles(new File(folderPath), files);
        return null;
    }

    public void onPostExecute(Void v) {
        super.onPostExecute(v);
        final MainActivity activity=activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AllFilesFragment fragment = hostRef.get();

        if(fragment!=null){
            fragment.progressBar.setVisibility(View.GONE);
            File[] array = files.toArray(new File[0]);
            items.clear();
            // Every adapter list, including the selection and the held view holders, is emptied
            // before refilling, so no earlier selection survives a rescan.
            adapter.items.clear();
            adapter.filteredItems.clear();
            adapter.selectedItems.clear();
            adapter.viewHolders.clear();
            adapter.notifyDataSetChanged();
            FileUtils.toFileItems(array, items);
            if (items.size() == 0) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                FileUtils.sortFileItems(items, sortOrder);
                FileUtils.sortFileItems(adapter.filteredItems, sortOrder);
                fragment.recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public final void collectPdfFiles(File file, ArrayList<File> results) {
        // listFiles gives null when the path is not a readable directory, so such a path adds
        // nothing; recursion depth follows folder nesting.
        File[] files = file.listFiles(pdfFilter);
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    collectPdfFiles(f, results);
                } else {
                    results.add(f);
                }
            }
        }
    }
}
