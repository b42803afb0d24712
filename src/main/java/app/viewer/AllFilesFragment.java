package app.viewer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertController;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FileListAdapter;
import app.model.FileItem;
import app.task2.ScanTask;
import pdftoimage.converter.ConverterActivity;
import pdftoimage.converter.MainActivity;
import pdftoimage.converter.R;

/**
 * Lists files found by a ScanTask. The scan fills items, the same list the adapter was built on in
 * z.
 */
public class AllFilesFragment extends BaseFragment
{
   public FileListAdapter adapter;
   public List<FileItem> items = new ArrayList<>();
   public ProgressBar progressBar;
   public LinearLayout emptyView;
   public RecyclerView recyclerView;
   public ScanTask loadTask;
   public MainActivity activity;
   public Context context;
   
   @Override
    public View B(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflate
        View view = layoutinflater.inflate(R.layout.fragment_all_files, viewgroup, false);
        
        // Progress bar
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        
        // Empty view
        this.emptyView = (LinearLayout) view.findViewById(R.id.no_file);
        Button openButton = (Button) view.findViewById(R.id.btn_open_file);
        
        openButton.setOnClickListener(new View.OnClickListener()
        {
         @Override
         public void onClick(View dialog)
         {
          activity.openFileChooser();
         }
        });
        
        // List
        this.recyclerView = (RecyclerView) view.findViewById(R.id.file_list);
        // activity.ready picks list over grid, and the adapter gets the same flag. activity,
        // context and adapter must already be set by z.
        String mode = activity.ready ? "list" : "grid";
        c.d.b.b.g0.i.h(context, recyclerView, mode);
        
        // Positions index filteredItems, so a tap opens the right file while a search filter is
        // active.
        adapter.itemClickListener = new FileListAdapter.OnItemClickListener()
        {
         @Override
         public void onItemClick(View view, int poss)
         {
          // Get file path
          String path = adapter.filteredItems.get(poss).path;
          
          // Run converter activity
          Intent intent = new Intent(activity, ConverterActivity.class);
          intent.putExtra("path", path);
          intent.putExtra("fromMain", true);
          // The result comes back to the activity under request code 200.
          activity.startActivityForResult(intent, 200);
         }
         @Override
         public boolean onItemLongClick(View view, int poss)
         {
          // Long press is not consumed, because this list has no selection mode.
          return false;
         }
        };
        
        this.recyclerView.setAdapter(this.adapter);
        
        // Check storage permission
        if (Build.VERSION.SDK_INT >= 23 && b.h.e.a_2.a(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
        {
            // Explain why the permission is needed, or request it directly
            if (b.h.d.a_2.m(activity, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                b.b.k.g.a_2 builder = new b.b.k.g.a_2(activity);
                builder.d(com.shockwave.pdfium.R.string.app_name);
                AlertController.b_2 params = builder.a;
                params.h = params.a.getText(R.string.permission_required_message);
                // Uses the same request code 150 as the direct request below, so both paths end in
                // one result.
                builder.c(R.string.dialog_ok, new PermissionRetryListener(activity, 150));
                builder.b(R.string.dialog_deny, new FinishActivityListener(activity));
                builder.e();
            }
            else
            {
                b.h.d.a_2.l(activity, new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 150);
            }
        }
        else
        {
            // Before API 23 permissions are granted at install, so scanning starts at once.
            loadFiles();
        }
        return view;
    }
   
   @Override
    public boolean handleBackPressed()
    {
        return true;
    }
    
    @Override
    public void finishActionMode()
    {
    }
    
   @Override
    public void C()
    {
        F = true;
        // Stops a running scan so it does not keep filling this fragment's list.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }
    }
    
    public void loadFiles()
    {
        // Only one scan runs at a time. A running one is cancelled before a new one fills the same
        // items.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }
        String path = c.d.b.b.g0.i.e(activity, false);

        loadTask = new ScanTask(activity, this, path, items, adapter, activity.sortOrder);
        loadTask.execute();
    }
    
    @Override
    public void z(Bundle savedInstanceState)
    {
        super.z(savedInstanceState);
        activity = (MainActivity) f();
        context = k();

        adapter = new FileListAdapter(activity, items, activity.ready);
    }
}
