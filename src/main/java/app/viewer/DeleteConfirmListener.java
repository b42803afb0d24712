/*
 * Handles the positive button of the delete confirmation. It dismisses the dialog, ends the
 * selection mode, and starts a DeleteTask on the copied list of picked items, shown in the
 * fragment's progress dialog. A ScanCallback tied to the same fragment receives the task's
 * callbacks.
 */
package app.viewer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.List;

import app.task.DeleteTask;

public class DeleteConfirmListener
  implements DialogInterface.OnClickListener
{
  public final List items;
  public final GenFilesFragment fragment;
  
  public DeleteConfirmListener(final GenFilesFragment fragment, final List items)
  {
    this.fragment = fragment;
    this.items = items;
  }
  
  @Override
  public void onClick(final DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // Ending the mode clears the adapter's selection; the copied items list held here is not
    // affected.
    fragment.actionModeController.finishActionMode();
    
    GenFilesFragment gen = fragment;
    List filesList = items;
    
    // Created on the first delete and reused after that: horizontal, scaled 0 to 100, and not
    // dismissable by the user.
    if (gen.progressDialog == null) {
      gen.progressDialog = new ProgressDialog(gen.activity);
      gen.progressDialog.setMax(100);
      gen.progressDialog.setProgress(0);
      gen.progressDialog.setCancelable(false);
      gen.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    // Only the latest task is kept in deleteTask, and a running one is cancelled first.
    if (gen.deleteTask != null &&
      gen.deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
      gen.deleteTask.cancel(true);
    }

    ScanCallback callback = new ScanCallback(gen);

    gen.progressDialog.show();

    gen.deleteTask = new DeleteTask(gen.activity, filesList,
      gen.progressDialog, callback);
    gen.deleteTask.execute();
  }
}
