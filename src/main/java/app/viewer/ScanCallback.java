/*
 * Ties a DeleteTask's callback to the GenFilesFragment whose files are being deleted.
 */
package app.viewer;

import app.task.DeleteTask;

public class ScanCallback
  implements DeleteTask.DeleteCallback
{
  public final GenFilesFragment fragment;

  public ScanCallback(GenFilesFragment fragment)
  {
    this.fragment = fragment;
  }
  
}
