package pdftoimage.converter;

import android.os.Process;

/**
 * Ends the app's process, as the second Back press at the main screen's root asks.
 */
public class AppExit {
    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
