/*
 * Runs the contextual action bar for picking several rows in GenFilesFragment's file list.
 * toggleSelection starts the mode on the first pick, flips one position in the adapter's
 * selectedItems and its view holder, puts the count in the title, and shows Share only while no
 * folder is picked. Reaching zero picks ends the mode. The inner callback puts the adapter into
 * selection mode on create and handles delete, select-all and share. On destroy it clears the
 * selection and resets actionMode and actionActive. GenFilesFragment reads actionActive to decide
 * whether a tap toggles a row or opens it.
 */
package app.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.FileListAdapter;
import app.model.FileItem;
import pdftoimage.converter.MainActivity;
import pdftoimage.converter.R;

public class ActionModeController 
{
   public FileListAdapter adapter;
   public GenFilesFragment fragment;
   public ActionModeCallback callback;
   /**
    * Set in onPrepareActionMode and cleared in onDestroyActionMode. Fragments check it before ending the mode.
    */
   public boolean actionActive;
   /**
    * Kept so that onPrepareActionMode re-applies the share item's visibility from the last toggle.
    */
   public boolean shareEnabled;
   /**
    * Null while no mode runs; toggleSelection starts one on demand and onDestroyActionMode clears
    * it.
    */
   public ActionMode actionMode;
   public MainActivity activity;
   /**
    * Application context from the constructor, used for FileProvider URIs and string lookups when
    * sharing.
    */
   public Context context;
   
   public ActionModeController(MainActivity activity, GenFilesFragment fragment, FileListAdapter adapter) 
   {
    this.activity = activity;
    this.context = activity.getApplicationContext();
    this.fragment = fragment;
    this.adapter = adapter;
    this.shareEnabled = false;
    this.callback = new ActionModeCallback();
   }
   
   public class ActionModeCallback implements ActionMode.Callback 
   {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) 
    {
       mode.getMenuInflater().inflate(R.menu.menu_gen_files_action_mode, menu);
       // Turning on selection mode and notifying rebinds all rows so they redraw for selection;
       // returning true lets the mode start.
       adapter.selectionMode = true;
       adapter.notifyDataSetChanged();
       return true;
    }
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
    {
     // Called when the mode starts and after every invalidate(), so Share visibility follows
     // shareEnabled as the last toggle left it.
     menu.findItem(R.id.item_share).setVisible(shareEnabled);
     actionActive = true;
     return false;
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) 
    {
         int id = menuItem.getItemId();
         if (id == R.id.item_delete) 
         {
          // Delete files
          
          List<FileItem> selectedItems = fragment.adapter.getSelectedItems();
          
          if (selectedItems.size() == 0)
          {
           Toast.makeText(fragment.activity, R.string.error_no_selected_file, Toast.LENGTH_SHORT).show();
          }
          else
          {
           // Persist the item list because it may become cleared later
           List items = new ArrayList<>(selectedItems);
           
           int length = items.size();
           String s = length > 1 ? "s" : "";
           // The wording follows only the first item: three picks starting with a folder give (3,
           // "folder", "s"), and one file gives (1, "file", "").
           String type = ((FileItem) items.get(0)).isFolder ? "folder" : "file";
           
           // Show alert dialog asking user to delete the files
           AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
           builder.setTitle(R.string.dialog_title_delete);
           Object[] args = {length, type, s};
           String confirmText = fragment.getResources().getString(R.string.delete_confirm_message, args);
           builder.setMessage(confirmText);
           // The listener gets the copied list, so later changes to the selection do not change
           // what is deleted.
           builder.setPositiveButton(R.string.dialog_delete, new DeleteConfirmListener(fragment, items));
           builder.setNegativeButton(R.string.dialog_cancel, null);
           builder.show();
          }
          
          return true;
         } 
         else if (id == R.id.item_select_all) 
         {
          // Select all
          
          if (adapter.getSelectedCount() < adapter.getItemCount())
          {
          
           for (int i = 0; i < adapter.getItemCount(); ++i)
           {
        	    adapter.selectedItems.put(i, true);
          
        	    // Only rows with a registered holder are restyled; the rest change in
        	    // selectedItems alone.
        	    FileListAdapter.FileViewHolder holder = adapter.viewHolders.get(i);
        	    if (holder != null)
        	    {
        	     holder.itemView.setActivated(true);
        	     if (holder.checkBox != null)
        	     {
        	      holder.checkBox.setChecked(true);
        	     }
        	    }
           }
          }
          else
          {
           adapter.clearSelection();
          }
          
          int count = adapter.getSelectedCount();
          
          // Deselecting everything ends the mode, and onDestroyActionMode then resets the adapter.
          if (count == 0)
          {
           finishActionMode();
          }
          else
          {
           actionMode.setTitle(activity.getString(R.string.selected_item_count, count));
           // invalidate reruns onPrepareActionMode, which reapplies shareEnabled as the last
           // toggleSelection left it.
           actionMode.invalidate();
          }
          
          return true;
         } 
         else if (id == R.id.item_share) 
         {
          // Share the files
          
          List items = adapter.getSelectedItems();
          
          ArrayList<Uri> uris = new ArrayList<>();
          
          Iterator iterator = items.iterator();
          while (iterator.hasNext())
          {
           FileItem item = (FileItem) iterator.next();
           // Each path becomes a content URI through the FileProvider with this authority;
           // getUriForFile throws IllegalArgumentException for a file outside the provider's
           // configured paths.
           Uri uri = FileProvider.getUriForFile(context, "pdftoimage.converter.provider", new File(item.path));
           uris.add(uri);
          }
          
          Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
          intent.setType("image/*");
          intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
          
          activity.startActivity(Intent.createChooser(intent, context.getString(R.string.title_share_file)));
          
          return true;
         }
         else
         {
          return false;
         }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
     // Runs however the mode ends, by finish() or by the user closing it, so this is where the
     // selection state is reset.
     adapter.clearSelection();
     adapter.selectionMode = false;
     adapter.notifyDataSetChanged();
     actionMode = null;
     actionActive = false;
    }
   }
   
   public void finishActionMode() 
   {
    // Does nothing when no mode is running; finish() leads to onDestroyActionMode.
    if (actionMode != null) {
        actionMode.finish();
    }
   }

   /**
    * index is an adapter position, and its row must have a holder in viewHolders because that
    * holder is restyled directly.
    */
   public void toggleSelection(int index) {
        if (actionMode == null) {
            // The first toggle starts the mode, which runs onCreateActionMode before the row is
            // marked.
            actionMode = activity.startSupportActionMode(callback);
        }

        FileListAdapter.FileViewHolder holder = adapter.viewHolders.get(index);
        boolean isSelected = adapter.selectedItems.get(index, false);

        if (isSelected) {
            adapter.selectedItems.delete(index);
            holder.itemView.setActivated(false);
            if (holder.checkBox != null) {
                holder.checkBox.setChecked(false);
            }
        } else {
            adapter.selectedItems.put(index, true);
            holder.itemView.setActivated(true);
            if (holder.checkBox != null) {
                holder.checkBox.setChecked(true);
            }
        }

        int count = adapter.getSelectedCount();
        // Share is worked out again from the whole selection on each toggle: picking a folder
        // hides it, and it comes back once no folder is left picked.
        if (count != 0) {
            actionMode.setTitle(activity.getString(R.string.selected_item_count, count));
            actionMode.invalidate();

            MenuItem item = actionMode.getMenu().findItem(R.id.item_share);

            // Sharing is only offered when no folder is selected
            boolean hasFolder = false;
            List<FileItem> items = adapter.getSelectedItems();
            Iterator<FileItem> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().isFolder) {
                    hasFolder = true;
                    break;
                }
            }

            shareEnabled = !hasFolder;
            item.setVisible(!hasFolder);
        } else {
            // finish() runs onDestroyActionMode, which clears the adapter's selection.
            actionMode.finish();
            actionMode = null;
        }
    }
}
