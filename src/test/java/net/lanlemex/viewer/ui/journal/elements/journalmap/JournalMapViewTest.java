/*
 * Checks the map element on the reader's first item. Inline it shows only a bitmap preview and no
 * MapWrapperLayout. Clicking the preview launches FullScreenJournalMapActivity, where a
 * JournalMapFragment is attached inside the wrapper's first child.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.customviews.MapWrapperLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JournalMapViewTest {

    @Test
    public void previewOpensTheMapFullScreen() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReaderAt(0);
        JournalMapView map = TestSupport.views(reader.getWindow().getDecorView(), JournalMapView.class).get(0);
        View preview = map.findViewById(R.id.map_layout_main);
        // The preview's background must be a BitmapDrawable that holds a bitmap, and the cast
        // fails the test for any other drawable.
        assertNotNull(((BitmapDrawable) preview.getBackground()).getBitmap());
        assertTrue(TestSupport.views(map, MapWrapperLayout.class).isEmpty());

        preview.performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(FullScreenJournalMapActivity.class.getName(), intent.getComponent().getClassName());
        FullScreenJournalMapActivity fullScreen = Robolectric.buildActivity(FullScreenJournalMapActivity.class, intent).setup().get();
        MapWrapperLayout wrapper = TestSupport.views(fullScreen.getWindow().getDecorView(), MapWrapperLayout.class).get(0);
        // The first fragment in the activity's support fragment manager is taken as the map
        // fragment, and the cast fails if it is anything else.
        JournalMapFragment fragment = (JournalMapFragment) fullScreen.getSupportFragmentManager().getFragments().get(0);
        // the map fragment sits in the wrapper; its map never becomes ready without Google Play services
        assertTrue(fragment.isAdded());
        assertEquals(wrapper.getChildAt(0), fragment.getView().getParent());
    }
}
