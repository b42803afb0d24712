/*
 * Browses the folder tree of generated images. The root lists only subfolders, deeper folders list
 * only .jpg, .jpeg, .png and .webp files, tapping a folder goes into it, tapping an image opens an
 * external viewer, and back climbs toward the root. refreshList does all reloading: it ends any
 * selection, clears the fragment's and adapter's lists, lists the folder, rebuilds the breadcrumb
 * bar, sorts, and reapplies an active search. Long presses, and taps made during a selection, go
 * to the ActionModeController this fragment owns. onCreate must set currentPath and rootPath
 * before onCreateView runs.
 */
package app.viewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import app.adapter.FileListAdapter;
import app.model.FileItem;
import app.task.DeleteTask;
import app.util.FileUtils;
import pdftoimage.converter.MainActivity;
import pdftoimage.converter.R;

public class GenFilesFragment extends BaseFragment
{  
    /**
     * currentPath is the folder shown; rootPath is the storage path plus "/PDF2IMG Files", and
     * string equality with it picks root behaviour throughout.
     */
    public String currentPath, rootPath;
    public File rootFolder;
    public FileListAdapter adapter;
    public List<FileItem> items = new ArrayList<>();
    public View.OnClickListener crumbClickListener;
    public LinearLayout breadcrumbsContainer, emptyFolderView;
    public HorizontalScrollView breadcrumbScroll;
    /**
     * Built in onCreate; its actionActive flag decides whether a tap toggles a row or opens it.
     */
    public ActionModeController actionModeController;
    public TextView emptyMessage;
    public RecyclerView recyclerView;
    public DeleteTask deleteTask;
    public MainActivity activity;
    public Context context;
    /**
     * Made on the first delete by DeleteConfirmListener and reused afterwards.
     */
    public ProgressDialog progressDialog;
    
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflate
        View view = layoutinflater.inflate(R.layout.fragment_gen_files, viewgroup, false);
        
        // Breadcrumbs
        this.breadcrumbsContainer = (LinearLayout) view.findViewById(R.id.breadcrumbs);
        this.breadcrumbScroll = (HorizontalScrollView) view.findViewById(R.id.breadcrumb_wrapper);
        
        // Breadcrumb click listener
        this.crumbClickListener = new View.OnClickListener()
        {
         @Override
         public void onClick(View view)
         {
          // Each crumb's tag holds the absolute path of the folder it names.
          currentPath = view.getTag().toString();
          refreshList();
         }
        };
        
        // Empty view
        this.emptyFolderView = (LinearLayout) view.findViewById(R.id.empty_folder);
        this.emptyMessage = (TextView) view.findViewById(R.id.empty_message);
        
        // List
        this.recyclerView = (RecyclerView) view.findViewById(R.id.file_list);
        String mode = activity.listMode ? "list" : "grid";
        FileUtils.setupRecyclerView(context, recyclerView, mode);
        
        adapter.itemClickListener = new FileListAdapter.OnItemClickListener()
        {
         @Override
         public void onItemClick(View view, int position)
         {
          ActionModeController actionMode = actionModeController;
          
          // While a selection is active, taps toggle rows instead of opening them.
          if (actionMode.actionActive)
          {
           actionMode.toggleSelection(position);
           return;
          }
          
          // position refers to filteredItems, the list on screen, which differs from items while a
          // search is applied.
          FileItem item = adapter.filteredItems.get(position);
          
          // Tapping a folder navigates into it.
          if (item.isFolder)
          {
           // Open the folder
           currentPath = item.path;
           refreshList();
          }
          else
          {
           // Create a URI path for this file
           Uri uri = FileProvider.getUriForFile(context, "pdftoimage.converter.provider", new File(item.path));
           
           // Open with external image viewer
           Intent intent = new Intent(Intent.ACTION_VIEW);
           intent.setDataAndType(uri, "image/*");
           // Lets the viewer read this content URI.
           intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           
           try
           {
            context.startActivity(intent);
           }
           catch (Exception e)
           {
            // Error, there's no app to view the image
            Toast.makeText(activity, R.string.error_not_found_image_viewer, Toast.LENGTH_SHORT).show();
           }
          }
         }
         @Override
         public boolean onItemLongClick(View view, int position)
         {
          // The first long press starts the mode and every long press toggles the row; true
          // consumes the press.
          actionModeController.toggleSelection(position);
          return true;
         }
        };
        
        this.recyclerView.setAdapter(adapter);
        
        // Initialize the current path to root
        if (currentPath == null && rootFolder.exists() && rootFolder.isDirectory())
        {
         currentPath = rootFolder.getAbsolutePath();
        }
        
        refreshList();
        return view;
    }
   
   @Override
    public void finishActionMode()
    {
        // Close the action mode; there is none before onCreate, when MainActivity selects this tab
        ActionModeController actionMode = actionModeController;
        
        if (actionMode != null && actionMode.actionActive)
        {
            actionMode.finishActionMode();
        }
    }
    
    @Override
    public boolean handleBackPressed()
    {
        // Navigate back
        if (!currentPath.equals(rootPath))
        {
            File f = new File(currentPath);
            currentPath = f.getParent();
            refreshList();
            return false;
        }
        return true;
    }
    
    public void filterFiles(String query)
    {
        // Finish the selection mode before filtering files
        if (this.actionModeController.actionActive)
        {
            this.actionModeController.finishActionMode();
        }
        
        this.adapter.getFilter().filter(query);
    }
    
    public void refreshList()
    {
        // Finish the selection mode
        ActionModeController actionMode = this.actionModeController;
        // The selection ends first, because it is keyed by positions in the lists cleared below.
        if (actionMode.actionActive)
        {
            actionMode.finishActionMode();
        }
        
        // Clear the data
        this.items.clear();
        // Everything keyed by the old folder's positions is dropped, view holders included.
        adapter.items.clear();
        adapter.filteredItems.clear();
        adapter.selectedItems.clear();
        adapter.viewHolders.clear();
        this.adapter.notifyDataSetChanged();
        
        FileFilter filter;
        
        // For the root, only show folders, and for other folders, only show image files
        if (currentPath.equals(rootPath))
        {
            filter = new FileFilter()
            {
                @Override
                public boolean accept(File file)
                {
                    return file.isDirectory();
                }
            };
        }
        else
        {
            filter = new FileFilter()
            {
                @Override
                public boolean accept(File file)
                {
                    // Names are lowercased first, so "Page.PNG" is kept while "notes.gif" and
                    // folders are not.
                    return file.isFile() && (file.getName().toLowerCase().endsWith(".jpg") ||
                                        file.getName().toLowerCase().endsWith(".jpeg") ||
                                        file.getName().toLowerCase().endsWith(".png") ||
                                        file.getName().toLowerCase().endsWith(".webp"));
                }
            };
        }
        
        File folder = new File(currentPath);
        // listFiles returns null when the path is not a readable directory; then nothing is added,
        // the old crumbs stay, and the empty view shows.
        File[] files = folder.listFiles(filter);
        if (files != null)
        {
            // Build breadcrumbs
            Context context = this.context;
            View.OnClickListener listener = this.crumbClickListener;
            LinearLayout container = this.breadcrumbsContainer;
            
            String root = this.rootPath;
            String current = this.currentPath;
            
            container.removeAllViews();
            
            // At the root the crumb bar is left empty.
            if (!current.equals(root))
            {
                // The root prefix is swapped for a label and the rest is split on "/": with root R
                // and current R/Book/p1, the parts are "PDF2IMG Files", "Book" and "p1", tagged R,
                // R/Book and R/Book/p1.
                current = current.replace(root, "PDF2IMG Files");
                String path = root;
                int i = 0;
                
                String[] parts = new String[0];
                if (current.length() > 0)
                {
                    parts = current.split("/");
                }
                
                for (String dir : parts)
                {
                    // A separator image goes before every crumb but the first.
                    if (i > 0)
                    {
                        // Build the currentPath
                        path = path + "/";
                        path = path + dir;
                        
                        ImageView img = (ImageView) View.inflate(context, R.layout.img_breadcrumb, null);
                        container.addView(img);
                    }
                    
                    Button btn = (Button) View.inflate(context, R.layout.btn_breadcrumb, null);
                    // A leading empty part, from a display path that starts with "/", is labelled
                    // "/".
                    if (i == 0 && dir.equals(""))
                    {
                        dir = "/";
                    }
                    
                    btn.setText(dir);
                    btn.setOnClickListener(listener);
                    btn.setTag(path);
                    container.addView(btn);
                    i++;
                }
            }
            
            // Scroll to the most right
            this.breadcrumbScroll.postDelayed(new ScrollToEndRunnable(this), 100);
            
            // Add items and sort them
            FileUtils.toFileItems(files, items);
            // toFileItems adds to items, and the sorted list returned becomes items; filteredItems
            // is sorted separately with the same order.
            items = FileUtils.sortFileItems(items, activity.sortOrder, true);
            
            // Apply sort to the filtered items
            FileUtils.sortFileItems(adapter.filteredItems, activity.sortOrder, true);
            
            adapter.notifyDataSetChanged();
            // Sets the offscreen view cache to the item count, so rows scrolled off screen keep
            // their views.
            recyclerView.setItemViewCacheSize(items.size());
        }
        
        // Runs even when listing failed, so an unreadable folder also shows the empty view; the
        // message differs between the root and other folders.
        this.emptyFolderView.setVisibility(items.size() != 0 ? View.GONE : View.VISIBLE);
        this.emptyMessage.setText(currentPath.equals(rootPath) ? R.string.empty_generated_files_dir : R.string.empty_folder);
        
        // Do any filter if the user was searching for a query
        SearchView searchView = activity.searchView;
        // Only an expanded search box with a non-blank query is reapplied to the new list.
        if (searchView != null && !searchView.isIconified())
        {
            String query = searchView.getQuery().toString().trim();
            
            if (!query.isEmpty())
            {
                this.filterFiles(query);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        activity = (MainActivity) getActivity();
        context = getContext();
        
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // An "initialPath" argument opens the fragment in that folder instead of the root.
            String path = arguments.getString("initialPath", null);
            if (path != null)
            {
                currentPath = path;
            }
        }
        
        // Path of root directory contains generated images
        rootPath = FileUtils.getStoragePath(this.activity, false) + "/" + "PDF2IMG Files";
        if (currentPath == null) currentPath = rootPath;
        
        this.rootFolder = new File(rootPath);
        adapter = new FileListAdapter(activity, items, activity.listMode);
        // The controller is built after the adapter, which it stores.
        this.actionModeController = new ActionModeController(activity, this, adapter);
    }
}
