/*
 * Dialog button handler that asks again for read and write external-storage permission on the
 * given activity, using the request code fixed at construction. AllFilesFragment passes 150, the
 * code of its direct request, so the result comes back under the same code either way.
 */
package app.viewer;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import pdftoimage.converter.MainActivity;

public class PermissionRetryListener
  implements DialogInterface.OnClickListener {

  public final int requestCode;
  public final MainActivity activity;
  
  public PermissionRetryListener(MainActivity activity, int requestCode)
  {
    this.activity = activity;
    this.requestCode = requestCode;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    ActivityCompat.requestPermissions(activity, new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      }, requestCode);
  }
}
