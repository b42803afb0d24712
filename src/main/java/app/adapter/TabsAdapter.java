/*
 * Feeds a ViewPager with BaseFragment pages and their tab titles, kept in two lists that share an
 * index. addPage appends to both and notifies the pager. The resume-only-current behavior keeps
 * pages that are not shown from being resumed.
 */
package app.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.viewer.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapter extends FragmentPagerAdapter {

	/**
	 * Index i here pairs with index i in titles; only addPage keeps them the same length.
	 */
	public List<BaseFragment> pages = new ArrayList<BaseFragment>();
	public ArrayList<String> titles = new ArrayList<String>();

	public TabsAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public BaseFragment getItem(int position) {
        // Returns the stored instance rather than creating one.
        return pages.get(position);
    }

    public BaseFragment getPage(int position) {
        return pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addPage(BaseFragment page, String title) {
        pages.add(page);
        titles.add(title);
        // Notify the pager and its observers that the data changed
        notifyDataSetChanged();
    }


}
