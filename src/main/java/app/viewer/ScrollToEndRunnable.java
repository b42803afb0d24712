/*
 * Scrolls a GenFilesFragment's breadcrumb bar fully to the right; refreshList posts it with a 100
 * ms delay after rebuilding the crumbs.
 */
package app.viewer;

import android.widget.HorizontalScrollView;

public class ScrollToEndRunnable implements Runnable 
{
   public final GenFilesFragment fragment;
   
   public ScrollToEndRunnable(GenFilesFragment fragment) 
   {
    this.fragment = fragment;
   }
   
   @Override
   public void run() 
   {
    fragment.breadcrumbScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
   }
}
