/*
 * Drives the generated-files page of MainActivity under Robolectric against a tree of images, a
 * text file and folders written to external storage before each test. setUp writes the files with
 * rising timestamps, starts the activity and turns its pager to page 1. Tests read the laid-out
 * rows and breadcrumb buttons through helpers and act through taps, long presses and direct calls
 * to the action mode's callback. Each tap or press then runs the main looper, so the next read
 * sees the new layout.
 */
package pdftoimage.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pdftoimage.converter.TestSupport.file;
import static pdftoimage.converter.TestSupport.grantStorage;
import static pdftoimage.converter.TestSupport.idle;
import static pdftoimage.converter.TestSupport.waitUntil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.viewer.ActionModeController;
import app.viewer.GenFilesFragment;

@RunWith(RobolectricTestRunner.class)
public class GenFilesTest {
    private MainActivity activity;
    private GenFilesFragment fragment;
    /**
     * The folder the fragment treats as its root; tests compare currentPath against its absolute
     * path.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Runs before any file is written or the activity is built, so both find the permission
        // granted and FileProvider's roots cleared.
        grantStorage();
        root = new File(Environment.getExternalStorageDirectory(), "PDF2IMG Files");
        // The last argument orders the files by age: in report, page_3.webp (3) is newest and
        // page_1.jpg (1) oldest, which gives the listing page_3, page_2, page_1; notes.txt is not
        // an image and never shows.
        file("PDF2IMG Files/report/page_1.jpg", image(CompressFormat.JPEG), 1);
        file("PDF2IMG Files/report/page_2.PNG", image(CompressFormat.PNG), 2);
        file("PDF2IMG Files/report/page_3.webp", image(CompressFormat.WEBP), 3);
        file("PDF2IMG Files/report/notes.txt", new byte[5], 4);
        file("PDF2IMG Files/slides/page_1.png", image(CompressFormat.PNG), 5);
        file("PDF2IMG Files/slides/old/page_9.png", image(CompressFormat.PNG), 6);
        file("PDF2IMG Files/stray.jpg", image(CompressFormat.JPEG), 7);
        // An empty folder needs no file, so file() cannot create it and it gets its date only in
        // the loop below.
        new File(root, "empty").mkdirs();
        // Folder dates are set after all files, because creating a file inside a folder changes
        // that folder's modification time and would undo the order.
        String[] oldestFirst = {"empty", "report", "slides"};
        for (int i = 0; i < 3; i++) {
            // One second apart from the same base time file() uses, so slides is newest and empty
            // oldest, giving the listing slides, report, empty.
            new File(root, oldestFirst[i]).setLastModified(1577836800000L + i * 1000);
        }
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist before the fields below are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = activity.generatedFilesFragment;
        // Page 1 holds the generated-files fragment; idle lets its list lay out rows before a test
        // reads them.
        activity.viewPager.setCurrentItem(1);
        idle();
    }

    /** A small image as the converter writes it, so that thumbnails decode. */
    private static byte[] image(CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 bitmap is the smallest size that still compresses to a real JPEG, PNG or WEBP file
        // for the thumbnail loader.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /** Glide's threads outlive a test: the next one starts with a new Glide. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Reads only rows attached as children, not the adapter's data, so it reflects what is laid
     * out and needs an idle after any change.
     */
    private List<String> shownNames() {
        RecyclerView list = fragment.recyclerView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    /**
     * The child index equals the list position only while the list is not scrolled, which holds
     * for these few rows.
     */
    private View row(int position) {
        return fragment.recyclerView.getChildAt(position);
    }

    /** A tap, then a frame passes as it does between two taps. */
    private void tap(int position) {
        row(position).performClick();
        idle();
    }

    private void longPress(int position) {
        row(position).performLongClick();
        idle();
    }

    private void open(String name) {
        // An absent name gives index -1; getChildAt then returns null and the tap fails the test.
        tap(shownNames().indexOf(name));
    }

    private List<String> crumbs() {
        List<String> crumbs = new ArrayList<>();
        for (int i = 0; i < fragment.breadcrumbsContainer.getChildCount(); i++) {
            View child = fragment.breadcrumbsContainer.getChildAt(i);
            // Only Buttons count as crumbs; other children of the container are skipped.
            if (child instanceof Button) {
                crumbs.add(((Button) child).getText().toString());
            }
        }
        return crumbs;
    }

    @Test
    public void browsesFoldersAndImagesWithBreadcrumbsAndBack() {
        // Newest first: the root lists folders only, a folder lists its images only.
        assertEquals(List.of("slides", "report", "empty"), shownNames());
        assertEquals(List.of(), crumbs());

        // The thumbnails wait, as they do while Glide is paused (after its lifecycle has started).
        RequestManager glide = Glide.with(activity);
        idle();
        glide.pauseRequests();
        open("report");
        assertEquals(List.of("page_3.webp", "page_2.PNG", "page_1.jpg"), shownNames());
        assertEquals(List.of("PDF2IMG Files", "report"), crumbs());
        // The crumbs' text reads on the list's background.
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertNotEquals(background.data, ((Button) fragment.breadcrumbsContainer.getChildAt(0)).getCurrentTextColor());

        // Child 0 is the first crumb, the root folder.
        fragment.breadcrumbsContainer.getChildAt(0).performClick();
        idle();
        assertEquals(root.getAbsolutePath(), fragment.currentPath);
        // Three rows, not four: stray.jpg sits in the root, which lists folders only.
        assertEquals(3, shownNames().size());
        // The rows held thumbnail loads, still waiting: when they run, the rows keep their folder icons.
        glide.resumeRequests();
        idle();
        Drawable.ConstantState folder = activity.getDrawable(R.drawable.ic_type_folder).getConstantState();
        for (int i = 0; i < 3; i++) {
            assertEquals(folder, ((ImageView) row(i).findViewById(R.id.file_icon)).getDrawable().getConstantState());
        }

        open("empty");
        assertEquals(View.VISIBLE, fragment.emptyFolderView.getVisibility());
        assertEquals("This folder is empty", fragment.emptyMessage.getText().toString());
        // Back goes up one folder; at the root the page hands Back on.
        activity.onBackPressed();
        idle();
        assertEquals(root.getAbsolutePath(), fragment.currentPath);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(fragment.handleBackPressed());
    }

    @Test
    public void anEmptyRootSaysNoImagesYet() {
        // Pointing both paths at the empty folder makes it the root, so the fragment shows the
        // root's message rather than the folder's.
        fragment.rootPath = fragment.currentPath = new File(root, "empty").getAbsolutePath();
        fragment.refreshList();
        assertEquals(View.VISIBLE, fragment.emptyFolderView.getVisibility());
        assertEquals("No images generated yet", fragment.emptyMessage.getText().toString());
    }

    @Test
    public void tappingAnImageOpensItInAViewerOrSaysThereIsNone() {
        open("report");
        // In report the rows are page_3.webp, page_2.PNG, page_1.jpg, so row 2 is page_1.jpg.
        tap(2);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("pdftoimage.converter.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With activity checking on, a start with no matching activity throws, which drives the
        // second tap into the no-viewer branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(2);
        assertEquals("No app found to view images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionModeCountsTogglesAndSharesOnlyFiles() {
        ActionModeController controller = fragment.actionModeController;
        // Row 0 at the root is the folder slides; with only a folder selected, share stays hidden.
        longPress(0);
        assertTrue(controller.actionActive);
        assertEquals("1 selected", controller.actionMode.getTitle().toString());
        MenuItem share = controller.actionMode.getMenu().findItem(R.id.item_share);
        assertFalse(share.isVisible());
        // Tapping the only selected row clears it, and a count of zero ends selection mode.
        tap(0);
        assertFalse(controller.actionActive);

        open("report");
        longPress(0);
        // Rows 0 and 2 are page_3.webp and page_1.jpg; the shared URIs keep that order, so the
        // second ends with page_1.jpg.
        tap(2);
        assertEquals("2 selected", controller.actionMode.getTitle().toString());
        assertTrue(controller.actionMode.getMenu().findItem(R.id.item_share).isVisible());
        controller.callback.onActionItemClicked(controller.actionMode, controller.actionMode.getMenu().findItem(R.id.item_share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("pdftoimage.converter.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(1).getPath().endsWith("page_1.jpg"));

        MenuItem selectAll = controller.actionMode.getMenu().findItem(R.id.item_select_all);
        // Select all picks the three images; a second click clears the selection and ends the mode
        // after the looper runs.
        controller.callback.onActionItemClicked(controller.actionMode, selectAll);
        assertEquals("3 selected", controller.actionMode.getTitle().toString());
        controller.callback.onActionItemClicked(controller.actionMode, selectAll);
        idle();
        assertFalse(controller.actionActive);
    }

    private void confirmDelete(String message) {
        ActionModeController controller = fragment.actionModeController;
        controller.callback.onActionItemClicked(controller.actionMode, controller.actionMode.getMenu().findItem(R.id.item_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting runs on another thread, so the looper is run until the result toast appears and
        // the progress dialog has closed.
        waitUntil(() -> ShadowToast.getLatestToast() != null && !fragment.progressDialog.isShowing());
    }

    @Test
    public void deleteRemovesChosenFilesAndFoldersWithTheirContents() {
        open("report");
        longPress(0);
        // Selects rows 0 and 1, page_3.webp and page_2.PNG, leaving page_1.jpg; notes.txt stays on
        // disk since it was never listed.
        tap(1);
        confirmDelete("Delete 2 files?");
        assertEquals("Deleted 2 of 2", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("page_1.jpg"), shownNames());
        assertFalse(new File(root, "report/page_3.webp").exists());
        assertTrue(new File(root, "report/notes.txt").exists());

        // Cleared so the next wait sees only the toast of the folder deletion.
        ShadowToast.reset();
        fragment.breadcrumbsContainer.getChildAt(0).performClick();
        idle();
        longPress(shownNames().indexOf("slides"));
        confirmDelete("Delete 1 folder?");
        assertEquals("Deleted 1 of 1", ShadowToast.getTextOfLatestToast());
        // Deleting slides also removes its subfolder old and page_9.png inside it, since the
        // folder itself is gone.
        assertFalse(new File(root, "slides").exists());
        assertEquals(List.of("report", "empty"), shownNames());
    }
}
