/*
 * Filters a FileListAdapter's files by name for a search box. performFiltering builds the matching
 * list from adapter.items. publishResults then replaces adapter.filteredItems with that list and
 * redraws the adapter. adapter.items itself is never changed, so clearing the search brings every
 * file back.
 */
package app.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import app.model.FileItem;

public class FileFilter extends Filter {

    public final FileListAdapter adapter;

    public FileFilter(FileListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        
        final String searchText = constraint.toString();
        List<FileItem> newList = new ArrayList<FileItem>();

        // An empty search returns the adapter's full list object itself rather than a copy.
        if (searchText.isEmpty()) {
            newList = adapter.items;
        } else {
            for (FileItem st : adapter.items) {
                // Matching ignores case and looks for the text anywhere in the name, so "Doc"
                // matches "mydocs.pdf".
                if(st.name.toLowerCase().contains(searchText.toLowerCase())) {
                    newList.add(st);
                }
            }
        }

        // Runs on a worker thread: the adapter takes the new list in publishResults
        FilterResults filterResults = new FilterResults();
        filterResults.values = newList;
        filterResults.count = newList.size();

        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Android calls this on the UI thread, so it is safe to swap the adapter's list and notify
        // it here.
        adapter.filteredItems = (List<FileItem>) results.values;
        adapter.notifyDataSetChanged();
    }
}
