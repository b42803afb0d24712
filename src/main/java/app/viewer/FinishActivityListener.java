/*
 * Dialog button handler that dismisses the dialog and finishes the given MainActivity;
 * AllFilesFragment uses it for the deny button of its storage-permission dialog.
 */
package app.viewer;

import android.content.DialogInterface;

import pdftoimage.converter.MainActivity;

public class FinishActivityListener
  implements DialogInterface.OnClickListener
{
  public final MainActivity activity;
  
  public FinishActivityListener(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Close the dialog and finish the activity
    dialog.dismiss();
    activity.finish();
  }
}
