/*
 * Lists files found by a background ScanTask and opens a tapped one in ConverterActivity. onCreate
 * builds the adapter. onCreateView wires the empty-state button, the list and tap handling, then
 * either starts a scan or first asks for storage permission. loadFiles cancels a running scan
 * before starting a new one, and onDestroy cancels it too. There is no selection mode here, and
 * back presses are never consumed.
 */
package app.viewer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FileListAdapter;
import app.model.FileItem;
import app.task.ScanTask;
import app.util.FileUtils;
import pdftoimage.converter.ConverterActivity;
import pdftoimage.converter.MainActivity;
import pdftoimage.converter.R;

/**
 * Lists files found by a ScanTask. The scan fills items, the same list the adapter was built on in
 * onCreate.
 */
public class AllFilesFragment extends BaseFragment
{
   public FileListAdapter adapter;
   public List<FileItem> items = new ArrayList<>();
   public ProgressBar progressBar;
   public LinearLayout emptyView;
   public RecyclerView recyclerView;
   /**
    * The latest scan, kept so it can be cancelled.
    */
   public ScanTask loadTask;
   public MainActivity activity;
   public Context context;
   
   @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflate
        View view = layoutinflater.inflate(R.layout.fragment_all_files, viewgroup, false);
        
        // Progress bar
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        
        // Empty view
        this.emptyView = (LinearLayout) view.findViewById(R.id.no_file);
        // The empty-state button hands off to the activity's file chooser.
        Button openButton = (Button) view.findViewById(R.id.btn_open_file);
        
        openButton.setOnClickListener(new View.OnClickListener()
        {
         @Override
         public void onClick(View v)
         {
          activity.openFileChooser();
         }
        });
        
        // List
        this.recyclerView = (RecyclerView) view.findViewById(R.id.file_list);
        // activity.listMode picks list over grid, and the adapter gets the same flag. activity,
        // context and adapter must already be set by onCreate.
        String mode = activity.listMode ? "list" : "grid";
        FileUtils.setupRecyclerView(context, recyclerView, mode);
        
        // position indexes filteredItems, the list on screen, so a tap picks the right file while
        // a search filter is active.
        adapter.itemClickListener = new FileListAdapter.OnItemClickListener()
        {
         @Override
         public void onItemClick(View view, int position)
         {
          // Get file path
          String path = adapter.filteredItems.get(position).path;
          
          // Run converter activity
          Intent intent = new Intent(activity, ConverterActivity.class);
          intent.putExtra("path", path);
          intent.putExtra("fromMain", true);
          // Started from the activity, so the result for code 200 comes back to MainActivity, not
          // to this fragment.
          activity.startActivityForResult(intent, 200);
         }
         @Override
         public boolean onItemLongClick(View view, int position)
         {
          // Long presses are left unhandled, since this list has no selection mode.
          return false;
         }
        };
        
        this.recyclerView.setAdapter(this.adapter);
        
        // Check storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Explain why the permission is needed, or request it directly
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Rationale case: OK asks again with the same code 150, and Deny finishes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.permission_required_message);
                builder.setPositiveButton(R.string.dialog_ok, new PermissionRetryListener(activity, 150));
                builder.setNegativeButton(R.string.dialog_deny, new FinishActivityListener(activity));
                builder.show();
            }
            else
            {
                // No scan starts on this path; the grant result goes to the activity under code
                // 150.
                ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 150);
            }
        }
        else
        {
            // Below Android M, or when permission is already granted, the scan starts right away.
            loadFiles();
        }
        return view;
    }
   
   @Override
    public boolean handleBackPressed()
    {
        // Always true, so the activity handles every back press itself.
        return true;
    }
    
    @Override
    public void finishActionMode()
    {
    }
    
   @Override
    public void onDestroy()
    {
        super.onDestroy();
        // cancel(true) also interrupts the worker thread while it runs.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }
    }
    
    public void loadFiles()
    {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }
        String path = FileUtils.getStoragePath(activity, false);

        // A new ScanTask is made each time because an AsyncTask can be executed only once; it gets
        // the storage root, the shared items list, the adapter and the current sortOrder.
        loadTask = new ScanTask(activity, this, path, items, adapter, activity.sortOrder);
        loadTask.execute();
    }
    
    /**
     * Narrows the list to the files whose names hold the query, ignoring case.
     */
    public void searchQuery(String query)
    {
        // Filter.filter does the filtering off the calling thread and publishes results later, so
        // the list updates asynchronously.
        adapter.getFilter().filter(query);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or the cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        context = getContext();

        // Built on the items list itself, with the activity's current listMode.
        adapter = new FileListAdapter(activity, items, activity.listMode);
    }
}
