/*
 * Wraps a ConverterActivity so it can be passed where a PageConvertTask.ConvertCallback is
 * expected.
 */
package app.viewer;

import app.task.PageConvertTask;
import pdftoimage.converter.ConverterActivity;

public class ProgressListener implements PageConvertTask.ConvertCallback
{
    public final ConverterActivity activity;
    
    public ProgressListener(ConverterActivity activity)
    {
        this.activity = activity;
    }
}
