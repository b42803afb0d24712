/*
 * Shows PageItems in an AdapterView. Each page has its name and its in-memory bitmap, loaded
 * through Glide. Selection is a list of positions, and a listed row is drawn activated. selectAll
 * and onPagesLoaded push the current selection to listener, which must be set before either is
 * called. Views are reused through a PageViewHolder stored as the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import app.model.PageItem;
import pdftoimage.converter.R;

public class PageAdapter extends BaseAdapter {

	public Context context;
    public List<PageItem> pages;
    /**
     * Boxed positions; membership is tested by equals through indexOf.
     */
    public List<Integer> selectedPositions;

    
    public static class PageViewHolder {
        public PageItem page;
        public ImageView thumbnail;
        public TextView nameView;
    }

    public interface PageSelectionListener {
        void onSelectionChanged(List<Integer> selectedPositions);
    }
    public PageSelectionListener listener;
	
	public PageAdapter(Context context, List<PageItem> pages) {
        this.context = context;
        this.pages = pages;
        this.selectedPositions = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		return pages.get(position);
	}

    @Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when pages are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PageItem page = pages.get(position);
		
		PageViewHolder vh = null;
        View view;
        // A new view is inflated only when the AdapterView offers none to reuse; otherwise the
        // holder comes back from the tag.
        if(convertView == null) {
            vh = new PageViewHolder();
            view = View.inflate(context, R.layout.page_item, null);
            vh.thumbnail = view.findViewById(R.id.img);
            vh.nameView = view.findViewById(R.id.name);
            view.setTag(vh);
        } else {
        	view = convertView;
            vh = (PageViewHolder) convertView.getTag();
        }
        	
        vh.page = page;            
        vh.nameView.setText(page.name);

        // Linear search, so each bind costs up to the number of selected pages.
        if(selectedPositions.indexOf(position) > -1) {
        	view.setActivated(true);
        } else { view.setActivated(false); }

        // Load the rendered page bitmap into the thumbnail view
        Bitmap thumbnail = page.bitmap;
        Glide.with(context).load(thumbnail)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(vh.thumbnail);


        return view;
	}

    public void selectAll() {
        // Cleared first so repeated calls add no duplicates: five pages give exactly 0, 1, 2, 3,
        // 4.
        selectedPositions.clear();
        final int size = getCount();
        for(int i=0; i<size; i++) {
            this.selectedPositions.add(i);
        }
        // Redraws the rows as activated before the listener is told.
        this.notifyDataSetChanged();
        listener.onSelectionChanged(selectedPositions);
        
    }

    /**
     * Called once the pages are loaded, so that the selection info counts them.
     */
    public void onPagesLoaded() {
        listener.onSelectionChanged(selectedPositions);
    }

}
