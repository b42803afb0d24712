/*
 * Shows FileItems in a RecyclerView as list rows or grid cells. A FileFilter narrows the full
 * items list into filteredItems, which every count, bind and selection lookup reads.
 * onBindViewHolder fills each holder from filteredItems. It sets the icon by extension, loading
 * picture files as Glide thumbnails. It also shows checkboxes and the activated state from
 * selectedItems, which is keyed by position, and records the holder per position so clearSelection
 * can reset visible rows. Holders forward row, long and checkbox clicks to itemClickListener with
 * their adapter position.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.FileItem;
import pdftoimage.converter.R;

public class FileListAdapter extends RecyclerView.Adapter implements Filterable {

	public Context context;
	public LayoutInflater inflater;

    /**
     * Full list; the filter reads it. At construction filteredItems is the same list object.
     */
    public List<FileItem> items;
    public List<FileItem> filteredItems;
    /**
     * Fixed when holders are created: it picks the layout and whether a date view is looked up and
     * filled, so holders made earlier keep their layout.
     */
    public boolean listMode;
    /**
     * Only read during binding, so a change shows once rows are rebound.
     */
    public boolean selectionMode = false;

    /**
     * Keys are positions in filteredItems; a missing key counts as not selected.
     */
    public SparseBooleanArray selectedItems;
    /**
     * The last holder bound at each position, filled in onBindViewHolder and read only by
     * clearSelection.
     */
    public SparseArray<FileViewHolder> viewHolders;

    public DateFormat dateFormat;

    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener { 
        void onItemClick(View v, int pos); 
        /**
         * Its return value is returned from onLongClick, so true consumes the long press.
         */
        boolean onItemLongClick(View v, int pos);
    }

	public FileListAdapter(Context context, List<FileItem> objects, boolean listMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = objects;
        this.filteredItems = objects;
        this.listMode = listMode;
        this.selectedItems = new SparseBooleanArray();
        this.viewHolders = new SparseArray<FileViewHolder>();
        dateFormat = DateFormat.getDateInstance();
	}

    @Override public int getItemCount(){
        return filteredItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res = listMode ? R.layout.explorer_item_list : R.layout.explorer_item_grid;
        View view = inflater.inflate(res, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder vh = (FileViewHolder) holder;
        
        FileItem item = filteredItems.get(position);
        vh.nameView.setText(item.name);
        vh.sizeView.setText(item.size);

        if(listMode) {
            // lastModified is taken as milliseconds since the epoch; only list rows have a date
            // view.
            Date d = new Date(item.lastModified);
            vh.dateView.setText(dateFormat.format(d));
        }
        
        // Matching is exact and case-sensitive, so ".PDF" or ".JPG" match no case.
        switch(item.extension) {
            case ".pdf": 
                // A recycled row may still be loading a thumbnail, which would replace the icon
                Glide.with(context).clear(vh.icon);
                vh.icon.setImageResource(R.drawable.ic_type_pdf);
                break;
            case "1":
                Glide.with(context).clear(vh.icon);
                vh.icon.setImageResource(R.drawable.ic_type_folder);
                break;
            case ".jpg":
            case ".jpeg": 
            case ".png":
            case ".webp": 
                // Both the placeholder and the error image are the generic image icon.
                String imagePath = item.path;
                // Load the image file itself as its thumbnail
                Glide.with(context).load(imagePath)
                        .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_type_image)
                        .error(R.drawable.ic_type_image))
                        .into(vh.icon);
                break;
        }

        boolean isSelected = selectedItems.get(position, false);
        if(vh.checkBox != null) {
            if(selectionMode) {
                vh.checkBox.setVisibility(View.VISIBLE);
                // Set both ways because holders are reused for other positions.
                if(isSelected) vh.checkBox.setChecked(true);
                else vh.checkBox.setChecked(false);
            } else {
                vh.checkBox.setVisibility(View.GONE);
                vh.checkBox.setChecked(false);
            }
        }

        // Reset in both directions for the same reason, like the alpha below: a recycled holder
        // keeps its last state.
        vh.itemView.setActivated(isSelected);
        if(item.dimmed) vh.itemView.setAlpha(.5f);
        else  vh.itemView.setAlpha(1f);

        viewHolders.put(position, vh);
    }

    @Override
    public Filter getFilter() {
        return new FileFilter(this);
    }

    public void clearSelection() {
        // Walks the selected positions by index; a position that was never bound has no holder and
        // is skipped.
        for(int i=0; i<getSelectedCount(); i++) {
            FileViewHolder vh = viewHolders.get(selectedItems.keyAt(i));
            if(vh != null) {
                vh.itemView.setActivated(false);
                if(vh.checkBox != null) vh.checkBox.setChecked(false);
            }
        }
        // Cleared only after the loop, which needs the keys to find the holders.
        selectedItems.clear();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected files in ascending position order, since SparseBooleanArray keeps its
     * keys sorted.
     */
    public List<FileItem> getSelectedItems() {
        List<FileItem> items = new ArrayList<FileItem>();
        
        final int size = selectedItems.size();
        for(int i=0; i<size; i++) {
            int pos = selectedItems.keyAt(i);
            items.add(filteredItems.get(pos));
        }

        return items;
    }

    /**
     * Inner class so it can read listMode and itemClickListener from the adapter.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public CheckBox checkBox;
        public TextView nameView, sizeView, dateView;
        public ImageView icon;
      
        public FileViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.file_icon);
            nameView = view.findViewById(R.id.file_name);
            sizeView = view.findViewById(R.id.file_size);
            // findViewById gives null when the layout has no checkbox, which binding and
            // clearSelection check for.
            checkBox = view.findViewById(R.id.chk);
            if(listMode) dateView = view.findViewById(R.id.last_modified);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            if(checkBox != null) {
                // A clickable checkbox takes the touch itself, so its clicks are forwarded as item
                // clicks, with the checkbox as the view.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter().itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
          }


        @Override
        public void onClick(View view) {
          // getAdapterPosition can be RecyclerView.NO_POSITION while a layout change is pending.
          if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
          if (itemClickListener != null) {
            return itemClickListener.onItemLongClick(v, getAdapterPosition());
          }
          return false;
        }

        /**
         * Reaches the outer adapter from the anonymous listener, where this is the listener.
         */
        final FileListAdapter adapter() {
            return FileListAdapter.this;
        }
    }

}
