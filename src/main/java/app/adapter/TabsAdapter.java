package app.adapter;

import b.k.a.j;
import b.k.a.q;

import app.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapter extends q {

	public List<TabFragment> pages = new ArrayList<TabFragment>();
	public ArrayList<String> titles = new ArrayList<String>();

	public TabsAdapter(j fm) {
        super(fm, 1);
    }

    @Override
    public int c() {
        return pages.size();
    }

    @Override
    public TabFragment g(int position) {
        return pages.get(position);
    }

    public void addPage(TabFragment page, String title) {
        pages.add(page);
        titles.add(title);
        // Notify the pager and its observers that the data changed
        synchronized (this) {
            if (b != null) {
                b.onChanged();
            }
        }
        a.notifyChanged();
    }


}
