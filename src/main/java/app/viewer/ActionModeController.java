package app.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.FileListAdapter;
import app.model.FileItem;
import pdftoimage.converter.MainActivity;
import pdftoimage.converter.R;

/**
 * Selection mode for GenFilesFragment. Selected positions live in the adapter. The action mode is
 * created on the first toggle and ended when the count reaches zero.
 */
public class ActionModeController 
{
   public FileListAdapter adapter;
   public GenFilesFragment fragment;
   public ActionModeCallback callback;
   /**
    * Set in a and cleared in b. Fragments check it before ending the mode.
    */
   public boolean actionActive;
   /**
    * Kept so that a re-applies the share item's visibility from the last toggle.
    */
   public boolean shareEnabled;
   public b.b.o.a_2 actionMode;
   public MainActivity activity;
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
   
   public class ActionModeCallback implements b.b.o.a_2.a_3 
   {
    @Override
    public boolean d(b.b.o.a_2 mode, Menu menu) 
    {
       mode.f().inflate(R.menu.menu_gen_files_action_mode, menu);
       // The adapter switches into selection mode and is refreshed.
       adapter.selectionMode = true;
       adapter.b_4.b();
       return true;
    }
    
    @Override
    public boolean a(b.b.o.a_2 mode, Menu menu) 
    {
     menu.findItem(R.id.item_share).setVisible(shareEnabled);
     actionActive = true;
     return false;
    }
    
    @Override
    public boolean c(b.b.o.a_2 mode, MenuItem item) 
    {
         int id = item.getItemId();
         if (id == R.id.item_delete) 
         {
          // Delete files
          
          GenFilesFragment fragment = ActionModeController.this.fragment;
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
           // Example: three files give args {3, "file", "s"}. The type comes from the first item
           // only.
           String s = length > 1 ? "s" : "";
           String type = ((FileItem) items.get(0)).checked ? "folder" : "file";
           
           // Show alert dialog asking user to delete the files
           b.b.k.g.a_2 builder = new b.b.k.g.a_2(fragment.activity);
           builder.d(R.string.dialog_title_delete);
           Object[] args = {length, type, s};
           String confirmText = fragment.q().getString(R.string.delete_confirm_message, args);
           builder.a.h = confirmText;
           builder.c(R.string.dialog_delete, new DeleteConfirmListener(fragment, items));
           // Cancel just closes the dialog, and the selection stays.
           builder.b(R.string.dialog_cancel, null);
           builder.e();
          }
          
          return true;
         } 
         else if (id == R.id.item_select_all) 
         {
          // Select all
          
          ActionModeController actionMode = ActionModeController.this;
          
          // Acts as a toggle: selects every position unless all are already selected, in which
          // case it clears them.
          if (actionMode.adapter.getSelectedCount() < actionMode.adapter.a())
          {
          
           FileListAdapter adapter = actionMode.adapter;
           
           for (int i = 0; i < adapter.a(); ++i)
           {
        	    adapter.selectedItems.put(i, true);
          
        	    // Positions without a stored holder are skipped here.
        	    FileListAdapter.FileViewHolder holder = adapter.viewHolders.get(i);
        	    if (holder != null)
        	    {
        	     holder.b_4.setActivated(true);
        	     if (holder.checkBox != null)
        	     {
        	      holder.checkBox.setChecked(true);
        	     }
        	    }
           }
          }
          else
          {
           actionMode.adapter.clearSelection();
          }
          
          int count = actionMode.adapter.getSelectedCount();
          
          // Clearing everything ends the mode. Otherwise the title shows the new count.
          if (count == 0)
          {
           actionMode.finishActionMode();
          }
          else
          {
           actionMode.actionMode.o(actionMode.activity.getString(R.string.selected_item_count, Integer.valueOf(count)));
           actionMode.actionMode.i();
          }
          
          return true;
         } 
         else if (id == R.id.item_share) 
         {
          // Share the files
          
          List items = adapter.getSelectedItems();
          
          // Reachable only with no folder selected, since toggleSelection hides the share item
          // otherwise.
          ArrayList<Uri> uris = new ArrayList<>();
          
          Iterator iterator = items.iterator();
          while (iterator.hasNext())
          {
           FileItem item = (FileItem) iterator.next();
           Uri uri = FileProvider.a(context, "pdftoimage.converter.provider").b(new File(item.path));
           uris.add(uri);
          }
          
          Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
          intent.setType("image/*");
          intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
          
          // A chooser is shown each time rather than a default app.
          activity.startActivity(Intent.createChooser(intent, context.getString(R.string.title_share_file)));
          
          return true;
         }
         else
         {
          return false;
         }
    }

    @Override
    public void b(b.b.o.a_2 mode)
    {
     // Resets adapter and controller state, so the next toggle starts a new mode.
     adapter.clearSelection();
     adapter.selectionMode = false;
     adapter.b_4.b();
     actionMode = null;
     actionActive = false;
    }
   }
   
   public void finishActionMode() 
   {
    // actionMode is null when no mode is open, and then this does nothing.
    if (actionMode != null) {
        actionMode.c();
    }
   }

   /**
    * index is an adapter position. Its holder is read from viewHolders, so that position must have
    * been bound.
    */
   public void toggleSelection(int index) {
        if (actionMode == null) {
            // Created lazily on the first toggle.
            actionMode = activity.q().q(callback);
        }

        FileListAdapter adapter = this.adapter;
        FileListAdapter.FileViewHolder holder = adapter.viewHolders.get(index);
        boolean isSelected = adapter.selectedItems.get(index, false);

        if (isSelected) {
            adapter.selectedItems.delete(index);
            holder.b_4.setActivated(false);
            if (holder.checkBox != null) {
                holder.checkBox.setChecked(false);
            }
        } else {
            adapter.selectedItems.put(index, true);
            holder.b_4.setActivated(true);
            if (holder.checkBox != null) {
                holder.checkBox.setChecked(true);
            }
        }

        int count = adapter.getSelectedCount();
        if (count != 0) {
            actionMode.o(activity.getString(R.string.selected_item_count, Integer.valueOf(count)));
            actionMode.i();

            MenuItem item = actionMode.e().findItem(R.id.item_share);

            // Sharing is only offered when no folder is selected
            boolean hasFolder = false;
            List<FileItem> items = adapter.getSelectedItems();
            Iterator<FileItem> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().checked) {
                    hasFolder = true;
                    break;
                }
            }

            shareEnabled = !hasFolder;
            item.setVisible(!hasFolder);
        } else {
            // Deselecting the last item ends the mode and drops the reference.
            actionMode.c();
            actionMode = null;
        }
    }
}
