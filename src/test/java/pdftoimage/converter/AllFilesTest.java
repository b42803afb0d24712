/*
 * Drives the main screen's "All files" tab through MainActivity and its allFilesFragment, with
 * real files placed in external storage. Each test grants storage, writes its files, then calls
 * start, which waits for loading to finish before it reads the adapter or the rows. The tests
 * cover the listing, the search box, the sort dialog, refresh, the file picker and opening a file
 * in ConverterActivity. The last two tests cover the permission request and its rationale, and
 * exiting on Back.
 */
package pdftoimage.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pdftoimage.converter.TestSupport.file;
import static pdftoimage.converter.TestSupport.grantStorage;
import static pdftoimage.converter.TestSupport.idle;
import static pdftoimage.converter.TestSupport.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FileFilter;
import app.adapter.FileListAdapter;
import app.model.FileItem;

@RunWith(RobolectricTestRunner.class)
public class AllFilesTest {

    /**
     * Builds and resumes a fresh MainActivity, then blocks until the fragment's progress bar is
     * gone and the search view exists, so no test reads a half-loaded list or a null searchView.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.allFilesFragment.progressBar.getVisibility() == View.GONE
                && activity.searchView != null);
        return activity;
    }

    /**
     * Three PDFs at different depths and in mixed case, plus one text file that the list must
     * leave out; the last argument ranks the files, and the expected order follows it falling:
     * alpha 30, Beta 20, gamma 10.
     */
    private void makePdfs() throws Exception {
        file("docs/alpha.pdf", new byte[300], 30);
        file("docs/nested/deeper/Beta.PDF", new byte[100], 20);
        file("gamma.pdf", new byte[200], 10);
        file("docs/notes.txt", new byte[10], 40);
    }

    /**
     * Reads the names off the rows the RecyclerView has laid out, in screen order; with a handful
     * of files every item has a row.
     */
    private static List<String> shownNames(MainActivity activity) {
        RecyclerView list = activity.allFilesFragment.recyclerView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsEveryPdfNewestFirstWithItsDetails() throws Exception {
        // Without the grant, start ends at a permission request, as the permission test shows.
        grantStorage();
        makePdfs();
        MainActivity activity = start();

        // The nested Beta.PDF is listed and notes.txt is not, so the search goes into subfolders,
        // matches the extension in any case and keeps only PDFs.
        assertEquals(List.of("alpha.pdf", "Beta.PDF", "gamma.pdf"), shownNames(activity));
        View row = activity.allFilesFragment.recyclerView.getChildAt(0);
        // formatSize keeps values under 1024 in bytes with no decimals: 300 stays below the first
        // 1024 step, so it reads "300 B".
        assertEquals("300 B", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.last_modified)).getText().toString().isEmpty());
        assertEquals(View.GONE, activity.allFilesFragment.emptyView.getVisibility());
    }

    @Test
    public void searchNarrowsByNameIgnoringCaseAndCollapsesOnGeneratedTab() throws Exception {
        grantStorage();
        makePdfs();
        MainActivity activity = start();
        // Filtering runs on a worker thread: the shown list changes only when the results are published.
        FileListAdapter adapter = activity.allFilesFragment.adapter;
        // Calling performFiltering directly computes a result but publishes nothing, so the count
        // stays at 3.
        new FileFilter(adapter).performFiltering("beta");
        assertEquals(3, adapter.getItemCount());

        activity.searchView.setIconified(false);
        activity.searchView.setQuery("BETA", false);
        // The lower-case file name still matches the upper-case query, so the filter ignores case.
        waitUntil(() -> activity.allFilesFragment.adapter.getItemCount() == 1);
        assertEquals("Beta.PDF", activity.allFilesFragment.adapter.filteredItems.get(0).name);

        // On the Generated files tab, submitting a query collapses the search view rather than
        // filtering.
        activity.viewPager.setCurrentItem(1);
        activity.searchView.setQuery("x", true);
        assertTrue(activity.searchView.isIconified());
    }

    @Test
    public void sortChoiceIsSavedAndReordersTheList() throws Exception {
        grantStorage();
        makePdfs();
        MainActivity activity = start();
        // Order 3 means key index 3 / 2 = 1, lastModified, and odd, so descending: the
        // newest-first default.
        assertEquals(3, activity.sortOrder);

        shadowOf(activity).clickMenuItem(R.id.item_sort);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog marks the saved order, so its rows follow the same even-ascending,
        // odd-descending layout.
        assertEquals(3, choices.getCheckedItemPosition());
        // Size, smallest first
        choices.performItemClick(choices.getChildAt(4), 4, 4);
        idle();

        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sorting", -1));
        // Order 4 is sizeBytes ascending, and it is saved under "sorting": Beta 100, gamma 200,
        // alpha 300 bytes.
        assertEquals(List.of("Beta.PDF", "gamma.pdf", "alpha.pdf"), shownNames(activity));
        // Name, Z to A
        activity.sortDialog.show();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle();
        // Order 1 is name descending; Beta.PDF only falls between gamma and alpha if case is
        // ignored, since in plain character order 'B' comes before 'a'.
        assertEquals(List.of("gamma.pdf", "Beta.PDF", "alpha.pdf"), shownNames(activity));
    }

    @Test
    public void refreshFindsANewFile() throws Exception {
        grantStorage();
        makePdfs();
        MainActivity activity = start();

        // The new file ranks 50, above every existing file, so after refresh it heads the
        // newest-first list.
        file("later/delta.pdf", new byte[5], 50);
        shadowOf(activity).clickMenuItem(R.id.item_refresh);
        waitUntil(() -> activity.allFilesFragment.adapter.getItemCount() == 4);
        assertEquals("delta.pdf", shownNames(activity).get(0));
    }

    @Test
    public void openFileFromEmptyViewOrMenuPicksAPdfForTheConverter() throws Exception {
        grantStorage();
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        // No PDFs were written, so the empty view with its open button shows.
        assertEquals(View.VISIBLE, activity.allFilesFragment.emptyView.getVisibility());
        activity.findViewById(R.id.btn_open_file).performClick();
        assertPdfChooser(shadow.getNextStartedActivityForResult());
        shadow.clickMenuItem(R.id.item_open_file);
        assertPdfChooser(shadow.getNextStartedActivityForResult());

        Uri picked = Uri.parse("content://some.provider/doc.pdf");
        // Request code 100 is the picker's; an OK result forwards the picked URI to
        // ConverterActivity under code 200.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult converter = shadow.getNextStartedActivityForResult();
        assertEquals(200, converter.requestCode);
        assertEquals(ConverterActivity.class.getName(), converter.intent.getComponent().getClassName());
        assertEquals(picked, converter.intent.getData());
    }

    /**
     * Both open routes start a chooser under request code 100 that wraps a GET_CONTENT intent
     * limited to application/pdf.
     */
    private static void assertPdfChooser(ShadowActivity.IntentForResult started) {
        assertEquals(100, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("application/pdf", inner.getType());
    }

    @Test
    public void tappingAPdfOpensItInTheConverter() throws Exception {
        grantStorage();
        makePdfs();
        MainActivity activity = start();

        // Row 2 is gamma.pdf in the newest-first order, and its absolute path travels in the
        // "path" extra.
        activity.allFilesFragment.recyclerView.getChildAt(2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(ConverterActivity.class.getName(), started.intent.getComponent().getClassName());
        FileItem gamma = activity.allFilesFragment.adapter.filteredItems.get(2);
        assertEquals(gamma.path, started.intent.getStringExtra("path"));
        assertTrue(started.intent.getStringExtra("path").endsWith("/gamma.pdf"));
    }

    @Test
    public void deniedPermissionFinishesAndTheRationaleAsksAgainOrFinishes() {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        MainActivity denied = start();
        // Storage is not granted here, so start triggers a request whose second permission is the
        // write one.
        assertEquals(write, shadowOf(denied).getLastRequestedPermission().requestedPermissions[1]);
        // A denial for request 150 finishes the activity.
        denied.onRequestPermissionsResult(150, new String[]{write}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        // With the rationale flag set, start shows an explanation dialog first: positive asks
        // again under 150 and keeps the activity, negative finishes it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        MainActivity asked = start();
        Dialog rationale = ShadowDialog.getLatestDialog();
        ((AlertDialog) rationale).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(asked).getLastRequestedPermission();
        assertEquals(150, again.requestCode);
        assertFalse(asked.isFinishing());

        MainActivity refused = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void backTwiceQuicklyAtTheRootExits() throws Exception {
        grantStorage();
        MainActivity activity = start();

        // The first Back at the root only shows a toast; a second press with no time advanced in
        // between kills the process through AppExit.
        activity.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
