/*
 * Robolectric tests for layer groups on a reader page. A CombinedLayerView pages through its
 * layers in a ViewPager, CombinedButtonLayerView buttons choose the layer shown, and a
 * LayerButtonView inside a layer hides that layer. Which image a button shows is read back from
 * the source path of its bitmap, so selected and unselected states are told apart by file name,
 * e.g. "btn1_sel.png" against "btn1.png".
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CombinedLayerViewTest {

    /**
     * Casts without a check, so a drawable that is not a BitmapDrawable throws ClassCastException.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String shown(PageElementView button) {
        // Returns only the file name of the image in the button's first child, e.g. "btn2_sel.png"
        // once the second button is selected.
        return new File(shadowOf(bitmap((ImageView) button.getChildAt(0))).getCreatedFromPath()).getName();
    }

    @Test
    public void layerGroupShowsItsVisibleLayerAndItsButtons() throws Exception {
        // Page index 2 of the test issue carries the layer group.
        View screen = TestSupport.openReaderAt(2).getWindow().getDecorView();

        List<CombinedButtonLayerView> buttons = TestSupport.views(screen, CombinedButtonLayerView.class);
        assertEquals(2, buttons.size());
        File first = new File(shadowOf(bitmap((ImageView) buttons.get(0).getChildAt(0))).getCreatedFromPath());
        File second = new File(shadowOf(bitmap((ImageView) buttons.get(1).getChildAt(0))).getCreatedFromPath());
        // At the start the first button shows its selected image and the second its plain one.
        assertEquals("btn1_sel.png", first.getName());
        assertEquals("btn2.png", second.getName());

        ViewPager layers = TestSupport.views(TestSupport.views(screen, CombinedLayerView.class).get(0), ViewPager.class).get(0);
        assertEquals(0, layers.getCurrentItem());
        View shown = null;
        // ViewPager keeps its children in no page order, so the shown layer is the child whose
        // left edge equals the pager's scroll position.
        for (int i = 0; i < layers.getChildCount(); i++) {
            if (layers.getChildAt(i).getLeft() == layers.getScrollX()) {
                shown = layers.getChildAt(i);
            }
        }
        ImageView slide = TestSupport.views(shown, SlideShowView.class).get(0).findViewById(R.id.slide_show_image_view_first_element);
        // The slide image loads later, so this waits for it before comparing pixels.
        TestSupport.idleUntil(() -> slide.getDrawable() != null);
        Bitmap layer1 = BitmapFactory.decodeFile(new File(first.getParent(), "layer1.png").getPath());
        // A pixel 3 px in from the bottom-right corner of layer1.png must match the same point of
        // the shown slide, proving the first layer's image is on screen.
        assertEquals(layer1.getPixel(layer1.getWidth() - 3, layer1.getHeight() - 3),
                bitmap(slide).getPixel(layer1.getWidth() - 3, layer1.getHeight() - 3));
    }

    @Test
    public void buttonsSwitchTheLayerAndALayersOwnButtonHidesIt() throws Exception {
        View screen = TestSupport.openReaderAt(2).getWindow().getDecorView();
        List<CombinedButtonLayerView> buttons = TestSupport.views(screen, CombinedButtonLayerView.class);
        ViewPager layers = TestSupport.views(TestSupport.views(screen, CombinedLayerView.class).get(0), ViewPager.class).get(0);
        // Clicking the second button moves the layer pager to index 1 and swaps which button shows
        // a selected image.
        buttons.get(1).getChildAt(0).performClick();
        assertEquals(1, layers.getCurrentItem());
        assertEquals("btn1.png", shown(buttons.get(0)));
        assertEquals("btn2_sel.png", shown(buttons.get(1)));

        // a button inside a layer, as the layer pager makes it: it hides its layer and resets the group's buttons
        String path = new File(shadowOf(bitmap((ImageView) buttons.get(0).getChildAt(0))).getCreatedFromPath()).getParent() + "/";
        LayerButton close = new LayerButton();
        close.setDefaultImagePath("btn1.png");
        Layer layer = new Layer();
        View layerView = new FrameLayout(screen.getContext());
        // Built with the group's buttons and a bare FrameLayout as the layer's view, so the
        // effects of the click can be read from both.
        LayerButtonView closeView = new LayerButtonView(screen.getContext(), path, close, layer, buttons, layerView);
        closeView.getChildAt(0).performClick();
        // The click marks the layer invisible, hides its view and returns both group buttons to
        // their plain images.
        assertFalse(layer.isVisibility());
        assertEquals(View.GONE, layerView.getVisibility());
        assertEquals("btn1.png", shown(buttons.get(0)));
        assertEquals("btn2.png", shown(buttons.get(1)));
        // Swapping the images must leave each of the three buttons' bitmaps unrecycled.
        for (PageElementView button : new PageElementView[] {closeView, buttons.get(0), buttons.get(1)}) {
            assertFalse(bitmap((ImageView) button.getChildAt(0)).isRecycled());
        }
    }

    @Test
    public void aButtonOfAStandaloneLayerHidesTheLayer() {
        Layer layer = new Layer();
        LayerButton close = new LayerButton();
        layer.addLayerButton(close);
        LayerView view = new LayerView(RuntimeEnvironment.getApplication(), "", layer, new Scale(), false, null);
        // The layer's own button, created by LayerView from the layer's button list, hides the
        // layer's first child.
        TestSupport.find(view, LayerButtonView.class).getChildAt(0).performClick();
        assertFalse(layer.isVisibility());
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());
    }

    @Test
    public void aMapOnTheLayerShownFirstIsVisible() {
        // A plain FragmentActivity is enough to host the view built below.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JournalMap map = new JournalMap();
        // The map gets its show-image flag and portrait x2/y2 coordinates of 100 before it is
        // placed on the first layer.
        map.setShowImagePath(true);
        map.setPortraitX2(100);
        map.setPortraitY2(100);
        Layer layer = new Layer();
        layer.addJournalMap(map);
        LayerGroup group = new LayerGroup();
        group.addLayer(layer);
        // A second, hidden layer is added, so the map sits only on the layer that shows first.
        Layer hidden = new Layer();
        hidden.setVisibility(false);
        group.addLayer(hidden);
        activity.setContentView(new CombinedLayerView(activity, "", group, new ViewPager(activity),
                new ArrayList<CombinedButtonLayerView>(), new Scale(), false, null));
        // Runs work posted while the view was added, before the map's visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, TestSupport.find(activity.getWindow().getDecorView(), JournalMapView.class).getVisibility());
    }
}
