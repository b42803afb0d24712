/*
 * Checks the first screen as a user would see it once MainApplication and MainActivity start: the
 * toolbar title, the two tabs, and the selected tab's text color set against the tab bar. It also
 * checks that an ad banner with no fill takes no room and that the All files fragment has built
 * its view.
 */
package pdftoimage.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: MainApplication, then the launcher activity MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsToolbarTabsAndBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(MainApplication.class, app.getClass());
        // Granting both storage permissions first keeps the permission dialog from opening over
        // the screen under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup so the tabs, the banner and the fragment reach their
        // shown state.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("PDF to Image", toolbar.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All files", tabs.getTabAt(0).getText().toString());
        assertEquals("Generated files", tabs.getTabAt(1).getText().toString());
        // The selected tab's title reads on the bar that it sits on.
        int bar = ((MaterialShapeDrawable) tabs.getBackground()).getFillColor().getDefaultColor();
        assertNotEquals(bar, tabs.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
        // The banner asked for an ad; none fills, so it takes no room.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        // A non-null view shows the first tab's fragment was created and attached during setup.
        assertNotNull(activity.allFilesFragment.getView());
    }
}
