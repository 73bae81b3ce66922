package net.lanlemex.viewer.ui.journal.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CombinedLayerViewTest {

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void layerGroupShowsItsVisibleLayerAndItsButtons() throws Exception {
        View screen = TestSupport.openReaderAt(2).getWindow().getDecorView();

        List<CombinedButtonLayerView> buttons = TestSupport.views(screen, CombinedButtonLayerView.class);
        assertEquals(2, buttons.size());
        File first = new File(shadowOf(bitmap((ImageView) buttons.get(0).getChildAt(0))).getCreatedFromPath());
        File second = new File(shadowOf(bitmap((ImageView) buttons.get(1).getChildAt(0))).getCreatedFromPath());
        assertEquals("btn1_sel.png", first.getName());
        assertEquals("btn2.png", second.getName());

        ViewPager layers = TestSupport.views(TestSupport.views(screen, CombinedLayerView.class).get(0), ViewPager.class).get(0);
        assertEquals(0, layers.getCurrentItem());
        View shown = null;
        for (int i = 0; i < layers.getChildCount(); i++) {
            if (layers.getChildAt(i).getLeft() == layers.getScrollX()) {
                shown = layers.getChildAt(i);
            }
        }
        ImageView slide = TestSupport.views(shown, SlideShowView.class).get(0).findViewById(R.id.slide_show_image_view_first_element);
        TestSupport.idleUntil(() -> slide.getDrawable() != null);
        Bitmap layer1 = BitmapFactory.decodeFile(new File(first.getParent(), "layer1.png").getPath());
        assertEquals(layer1.getPixel(layer1.getWidth() - 3, layer1.getHeight() - 3),
                bitmap(slide).getPixel(layer1.getWidth() - 3, layer1.getHeight() - 3));
    }
}
