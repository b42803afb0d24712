/*
 * Exercises ConverterActivity on PDFs built with PDFBox: three pages in PAGES sizes, each half
 * filled blue, with or without a password. Each test opens the activity by path or by a content
 * URI, waits for the thumbnails, selects pages in the grid, fills in the convert dialog and checks
 * the written image files by magic bytes and pixel size. Results reach MainActivity in one of two
 * ways, depending on how the activity was opened: an activity result when it was opened from the
 * main screen, or a started SHOW_RESULT intent when it was opened from elsewhere. Other tests
 * cover password entry, error toasts and the long-press page viewer.
 */
package pdftoimage.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pdftoimage.converter.TestSupport.grantStorage;
import static pdftoimage.converter.TestSupport.idle;
import static pdftoimage.converter.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import app.viewer.PdfViewerFragment;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    /** Page sizes in points: the converter writes each at 160 dpi, so 144 points come to 320 pixels. */
    private static final int[][] PAGES = {{144, 72}, {72, 144}, {108, 108}};

    /**
     * The unprotected three-page PDF that setUp writes before each test.
     */
    private File pdf;

    @Before
    public void setUp() throws Exception {
        grantStorage();
        pdf = makePdf("doc.pdf", null);
    }

    @After
    public void tearDown() {
        // Glide keeps one shared instance per process; tearing it down stops one test's image
        // loads from leaking into the next.
        Glide.tearDown();
    }

    /**
     * Writes the PDF under external storage in "in/"; with a password it becomes the user
     * password, and "owner" the owner password, with a 128-bit key.
     */
    private static File makePdf(String name, String password) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "in/" + name);
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (int[] size : PAGES) {
                PDPage page = new PDPage(new PDRectangle(size[0], size[1]));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(0f, 0f, 1f);
                    // Fills the left half of each page so the rendered images are not blank.
                    content.addRect(0, 0, size[0] / 2f, size[1]);
                    content.fill();
                }
            }
            if (password != null) {
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                document.protect(policy);
            }
            document.save(file);
        }
        return file;
    }

    /**
     * Waits for both the progress bar to hide and the grid to lay out at least one thumbnail,
     * since loading runs off the main thread.
     */
    private static ConverterActivity open(Intent intent) {
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class, intent).setup().get();
        waitUntil(() -> activity.progressBar.getVisibility() == View.GONE && activity.pageGrid.getChildCount() > 0);
        return activity;
    }

    /**
     * The "fromMain" extra marks the main screen as the caller; the converter then returns its
     * folder with setResult instead of starting MainActivity.
     */
    private static Intent byPath(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), ConverterActivity.class)
                .putExtra("path", file.getAbsolutePath()).putExtra("fromMain", true);
    }

    /**
     * Idling after the click lets the selection text and the convert button update before the test
     * reads them.
     */
    private static void tap(ConverterActivity activity, int position) {
        GridView grid = activity.pageGrid;
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static String info(ConverterActivity activity) {
        return activity.selectedPagesInfo.getText().toString();
    }

    /** Opens the convert dialog, fills it in and presses Convert. */
    private static AlertDialog convert(ConverterActivity activity, String folder, int formatId) {
        activity.convertButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText(folder);
        ((RadioButton) dialog.findViewById(formatId)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static File output(String folder) {
        return new File(Environment.getExternalStorageDirectory(), "PDF2IMG Files/" + folder);
    }

    /**
     * Checks the file's leading bytes against the format signature, then the decoded size: points
     * times 160 / 72 in integer arithmetic, e.g. 108 points give 17280 / 72 = 240 pixels.
     */
    private static void assertImage(File file, byte[] magic, int[] points) throws IOException {
        byte[] head = new byte[magic.length];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(magic.length, in.read(head));
        }
        assertArrayEquals(magic, head);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(points[0] * 160 / 72, bitmap.getWidth());
        assertEquals(points[1] * 160 / 72, bitmap.getHeight());
    }

    @Test
    public void loadsEveryPageAsANumberedThumbnailInFourOrEightColumns() {
        ConverterActivity activity = open(byPath(pdf));

        assertEquals(3, activity.pageAdapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) activity.pageGrid.getChildAt(i).findViewById(R.id.name)).getText().toString());
            // Thumbnails are one pixel per point, e.g. the first page is 144 wide, against 320 in
            // the converted file.
            assertEquals(PAGES[i][0], activity.pageList.get(i).bitmap.getWidth());
        }
        assertEquals("doc.pdf", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals("0 of 3 pages selected", info(activity));
        assertFalse(activity.convertButton.isEnabled());
        // Portrait shows four columns; the landscape configuration switches to eight.
        assertEquals(4, activity.pageGrid.getNumColumns());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        idle();
        assertEquals(8, activity.pageGrid.getNumColumns());
    }

    @Test
    public void aBadSchemeOrAMissingFileIsReported() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/doc.pdf"));
        // An http URI is refused with a toast and the activity finishes, before any loading.
        ConverterActivity refused = Robolectric.buildActivity(ConverterActivity.class, web).setup().get();
        assertEquals("This file cannot be opened", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // No intent data and no path extra give the invalid-path toast.
        Robolectric.buildActivity(ConverterActivity.class).setup();
        assertEquals("Invalid file path", ShadowToast.getTextOfLatestToast());

        // A path to a file that does not exist gives a toast naming the file.
        Robolectric.buildActivity(ConverterActivity.class, byPath(new File(pdf.getParentFile(), "gone.pdf"))).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.pdf"));
    }

    @Test
    public void tapsAndSelectAllDriveTheSelectionAndTheConvertButton() {
        ConverterActivity activity = open(byPath(pdf));

        // A tap toggles a page: it marks the row activated and enables Convert; a second tap
        // clears both.
        tap(activity, 1);
        assertEquals("1 of 3 pages selected", info(activity));
        assertTrue(activity.convertButton.isEnabled());
        assertTrue(activity.pageGrid.getChildAt(1).isActivated());
        tap(activity, 1);
        assertEquals("0 of 3 pages selected", info(activity));
        assertFalse(activity.convertButton.isEnabled());

        tap(activity, 0);
        // Select all works as a toggle: from one page selected it selects all three, and a second
        // click clears them all.
        shadowOf(activity).clickMenuItem(R.id.item_select_all);
        assertEquals("3 of 3 pages selected", info(activity));
        shadowOf(activity).clickMenuItem(R.id.item_select_all);
        assertEquals("0 of 3 pages selected", info(activity));
        assertFalse(activity.convertButton.isEnabled());
    }

    @Test
    public void aPdfFromAnotherAppIsConvertedAndTheMainScreenShowsTheResult() throws Exception {
        // A content URI from the app's FileProvider, as another app would send; the subtitle still
        // shows the file name behind it.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "pdftoimage.converter.provider", pdf);
        ConverterActivity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));
        assertEquals("doc.pdf", activity.getSupportActionBar().getSubtitle().toString());
        tap(activity, 0);
        tap(activity, 2);

        // The folder name is trimmed, so "  slides " writes into "slides" under the PDF2IMG Files
        // folder.
        convert(activity, "  slides ", R.id.rdPNG);
        waitUntil(activity::isFinishing);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // Output files are named by 1-based page number: grid positions 0 and 2 give page_1 and
        // page_3, and nothing else is written.
        assertImage(new File(output("slides"), "page_1.png"), png, PAGES[0]);
        assertImage(new File(output("slides"), "page_3.png"), png, PAGES[2]);
        assertEquals(2, output("slides").list().length);

        // Opened without "fromMain", the converter starts MainActivity itself with SHOW_RESULT and
        // the folder in "targetPath".
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals("SHOW_RESULT", result.getAction());
        assertEquals(output("slides").getAbsolutePath(), result.getStringExtra("targetPath"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, result).setup().get();
        idle();
        // MainActivity switches to the Generated files tab and opens the result folder, showing
        // the two images.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(output("slides").getAbsolutePath(), main.generatedFilesFragment.currentPath);
        assertEquals(2, main.generatedFilesFragment.recyclerView.getChildCount());
        assertEquals("Pages converted successfully", ShadowToast.getTextOfLatestToast());

        // One result in three tries an interstitial: none fills, so its loading dialog goes.
        while (main.loadingDialog == null) {
            // The loop stops at the first call that creates the loading dialog.
            main.showResultMessage();
        }
        idle();
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void convertRefusesAnEmptyOrExistingFolderAndReturnsTheFolderToTheMainScreen() throws Exception {
        // A pre-existing folder of this name makes the convert dialog reject it.
        output("taken").mkdirs();
        ConverterActivity activity = open(byPath(pdf));
        tap(activity, 1);

        // A blank name is refused with a toast before any folder check.
        AlertDialog dialog = convert(activity, " ", R.id.rdWEBP);
        assertEquals("Enter a folder name", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        dialog = convert(activity, "taken", R.id.rdWEBP);
        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());
        // An existing folder keeps the dialog open, so the name can be changed in place.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.folder_name)).setText("cards");
        // With a new name accepted, conversion runs, closes its progress dialog and finishes; page
        // 2 is written as WEBP, whose files start with "RIFF".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertFalse(activity.progressDialog.isShowing());
        assertImage(new File(output("cards"), "page_2.webp"), "RIFF".getBytes(), PAGES[1]);

        // Opened with "fromMain", the folder comes back as an OK result and no activity is
        // started.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(output("cards").getAbsolutePath(), result.getStringExtra("targetPath"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 200 is the converter's; an OK result opens its targetPath on the Generated
        // files tab.
        main.onActivityResult(200, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(output("cards").getAbsolutePath(), main.generatedFilesFragment.currentPath);
        assertEquals(1, main.generatedFilesFragment.recyclerView.getChildCount());
    }

    @Test
    public void aPasswordPdfAsksAgainOnAWrongPasswordAndConvertsWithTheRightOne() throws Exception {
        // Protected with user password "secret", so the converter must ask for it before
        // rendering.
        File locked = makePdf("locked.pdf", "secret");
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class, byPath(locked)).setup().get();
        idle();
        // Advances the main looper's clock so delayed work posted while loading runs and the
        // password dialog is up before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog dialog = activity.passwordDialog;
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.password);

        input.setText("guess");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A wrong password toasts and leaves the dialog open for another try.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The right password loads all three pages and dismisses the dialog.
        waitUntil(() -> activity.progressBar.getVisibility() == View.GONE && activity.pageGrid.getChildCount() == 3);
        assertFalse(dialog.isShowing());

        tap(activity, 2);
        convert(activity, "locked", R.id.rdJPG);
        waitUntil(activity::isFinishing);
        assertImage(new File(output("locked"), "page_3.jpg"), new byte[]{(byte) 0xFF, (byte) 0xD8}, PAGES[2]);

        // Cancelling the password dialog finishes the activity.
        ConverterActivity cancelled = Robolectric.buildActivity(ConverterActivity.class, byPath(locked)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        cancelled.passwordDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void aLongPressShowsTheViewerAtThatPageAndBackHidesIt() {
        ActivityController<ConverterActivity> controller = Robolectric.buildActivity(ConverterActivity.class, byPath(pdf)).setup();
        ConverterActivity activity = controller.get();
        waitUntil(() -> activity.pageGrid.getChildCount() == 3);
        Snackbar hint = activity.hintSnackbar;
        // The hint snackbar about viewing pages is up or queued once the pages load.
        assertTrue(hint.isShownOrQueued());

        GridView grid = activity.pageGrid;
        // A long press on a page adds the viewer fragment at that 0-based page; the title becomes
        // the file name and the subtitle clears.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        idle();
        assertTrue(activity.pdfFragment.isAdded());
        assertEquals("doc.pdf", activity.getSupportActionBar().getTitle().toString());
        assertNull(activity.getSupportActionBar().getSubtitle());
        waitUntil(() -> activity.pdfFragment.pdfView.getPageCount() == 3);
        assertEquals(1, activity.pdfFragment.pdfView.getCurrentPage());

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        idle();
        // A long press while the viewer is shown hides it and restores the "Select pages" title,
        // whichever page was pressed.
        assertTrue(activity.pdfFragment.isHidden());
        assertEquals("Select pages", activity.getSupportActionBar().getTitle().toString());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        idle();
        // A long press while the viewer is hidden shows it again, now at the pressed page 2.
        assertFalse(activity.pdfFragment.isHidden());
        assertEquals(2, activity.pdfFragment.pdfView.getCurrentPage());

        // Back hides the viewer instead of finishing, and the file-name subtitle returns.
        activity.onBackPressed();
        idle();
        assertTrue(activity.pdfFragment.isHidden());
        assertFalse(activity.isFinishing());
        assertEquals("doc.pdf", activity.getSupportActionBar().getSubtitle().toString());

        shadowOf(activity).clickMenuItem(R.id.item_view_file);
        // Pressing the hint's action stores viewPDFHintRead in the activity's preferences.
        hint.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(activity.preferences.getBoolean("viewPDFHintRead", false));

        // Recreated with the viewer shown, as after the process was stopped, the viewer opens the same file.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        idle();
        // Recreating with the viewer shown must bring back a PdfViewerFragment in the content
        // container that loads the same three-page file.
        controller.recreate();
        PdfViewerFragment restored = (PdfViewerFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitUntil(() -> restored.pdfView.getPageCount() == 3);
    }
}
