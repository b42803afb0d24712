/*
 * Applies the sort option tapped in a dialog. The option's position becomes MainActivity.sortOrder
 * and is saved under the "sorting" preference. It then sorts both fragments' item lists and their
 * adapters' filteredItems by that order and notifies each adapter, so the new order shows at once.
 */
package app.viewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.adapter.FileListAdapter;
import app.util.FileUtils;
import pdftoimage.converter.MainActivity;

public class SortOptionListener
  implements DialogInterface.OnClickListener
{
  public final MainActivity activity;
  
  public SortOptionListener(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // which is the tapped option's position, stored as the sort order without any mapping.
    activity.sortOrder = which;

    SharedPreferences.Editor editor = activity.preferences.edit();
    editor.putInt("sorting", activity.sortOrder);
    editor.apply();

    dialog.dismiss();

    AllFilesFragment allfilesFragment = activity.allFilesFragment;
    FileUtils.sortFileItems(allfilesFragment.items, allfilesFragment.activity.sortOrder);

    FileListAdapter adapter = allfilesFragment.adapter;
    FileUtils.sortFileItems(adapter.filteredItems, allfilesFragment.activity.sortOrder);
    adapter.notifyDataSetChanged();

    GenFilesFragment genFilesFragment = activity.generatedFilesFragment;

    // For generated files the returned list replaces items.
    genFilesFragment.items = FileUtils.sortFileItems(genFilesFragment.items,
      genFilesFragment.activity.sortOrder, true);

    FileListAdapter fileAdapter = genFilesFragment.adapter;
    FileUtils.sortFileItems(fileAdapter.filteredItems,
      genFilesFragment.activity.sortOrder, true);
    fileAdapter.notifyDataSetChanged();
  }
}
