package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.model.FileItem;
import app.view.DividerDecoration;
import app.view.ItemComparator;

public class FileUtils {

    /**
     * Sort keys of the sort_items entries, two entries a key: an even index sorts ascending, the
     * odd one after it descending.
     */
    public static final String[] SORT_KEYS = {"name", "lastModified", "sizeBytes"};

    /**
     * The display name of a content: URI, or the last path segment of a file: URI.
     */
    public static String getFileName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The root of the primary external storage. Only the primary storage is known here, so asking
     * for a removable one gives null.
     */
    public static String getStoragePath(Context context, boolean removable) {
        return removable ? null : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Gives the list a layout manager: "list" is a vertical list with dividers, "grid" a grid.
     */
    public static void setupRecyclerView(Context context, RecyclerView recyclerView, String mode) {
        if ("list".equals(mode)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerDecoration(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }

    public static void toFileItems(File[] files, List<FileItem> items) {
        for (File file : files) {
            FileItem item = new FileItem();
            item.name = file.getName();
            item.path = file.getAbsolutePath();
            item.lastModified = file.lastModified();
            item.isFolder = file.isDirectory();
            if (item.isFolder) {
                item.extension = "1";
                item.size = "";
            } else {
                int dot = item.name.lastIndexOf('.');
                item.extension = dot < 0 ? "" : item.name.substring(dot).toLowerCase(Locale.ROOT);
                item.sizeBytes = file.length();
                item.size = formatSize(item.sizeBytes);
            }
            items.add(item);
        }
    }

    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /**
     * Sorts the items in place in the order of the sort_items entry at that index.
     */
    public static void sortFileItems(List<FileItem> items, int order) {
        Comparator<FileItem> comparator = new ItemComparator(SORT_KEYS[order / 2]);
        Collections.sort(items, order % 2 == 0 ? comparator : Collections.reverseOrder(comparator));
    }

    /**
     * Sorts the items in place, as the two-argument form does, and returns them; every caller
     * passes inPlace true.
     */
    public static List<FileItem> sortFileItems(List<FileItem> items, int order, boolean inPlace) {
        sortFileItems(items, order);
        return items;
    }

    /**
     * Deletes everything inside the folder, recursively, and records the path of each deleted file.
     */
    public static void deleteFolderContents(String path, List<String> deletedPaths) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFolderContents(file.getAbsolutePath(), deletedPaths);
                file.delete();
            } else if (file.delete()) {
                deletedPaths.add(file.getAbsolutePath());
            }
        }
    }
}
