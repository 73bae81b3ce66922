/*
 * Image button that selects one layer of a layer group. It shows a default image, or a selected
 * image when its layer starts out visible. A click marks it as the only selected button among its
 * siblings and turns a ViewPager to that layer's page. The sibling list and the pager are injected
 * after construction through setList and setViewPager. Until setList is called a click does
 * nothing, and without a pager only the images change.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;

@SuppressLint("ViewConstructor")
public class CombinedButtonLayerView extends PageElementView {
    private final ImageButton button;
    private LayerButton layerButton;
    /**
     * Shared by all sibling buttons of one group, this one included, so that a click can reset
     * every one of them.
     */
    List<CombinedButtonLayerView> list;
    private Bitmap bitmap;
    private ViewPager viewPager;
    public CombinedButtonLayerView(Context context, final String journalPath, LayerButton btn, final LayerGroup layerGroup) {
        super(context);
        layerButton = btn;
        button = new ImageButton(getContext());
        button.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        String path = journalPath + btn.getDefaultImagePath();

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        setBackgroundColor(Color.TRANSPARENT);
        bitmap = BitmapFactory.decodeFile(path);
        if  (bitmap != null) {
            button.setImageBitmap(bitmap);
            button.setBackgroundColor(Color.TRANSPARENT);
        }

        // Layer ids are matched with ==, and if more than one matching layer is visible, the last
        // match decides the image shown.
        List<Layer> layers = layerGroup.getLayers();
        for (Layer l : layers) {
            if (btn.getLayerID() == l.getObjectId()) {

                if (l.isVisibility()) {

                    Bitmap selectedBitmap = BitmapFactory.decodeFile(journalPath + btn.getSelectedImagePath());
                    if  (selectedBitmap != null) {
                        button.setImageBitmap(selectedBitmap);
                    }

                }
            }
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list != null) {
                    String path = "";
                    ImageButton tmpButton;

                    Bitmap buttonBitmap;

                    // Each sibling, this one included, first gets its default image back. The cast
                    // expects child 0 of each view to be the ImageButton that the constructor
                    // added.
                    for (CombinedButtonLayerView buttonView : list) {
                        tmpButton = (ImageButton)buttonView.getChildAt(0);
                        LayerButton tmpBtn = buttonView.getBtn();
                        path = journalPath + tmpBtn.getDefaultImagePath();
                        buttonBitmap = BitmapFactory.decodeFile(path);
                        if  (buttonBitmap != null) {
                            tmpButton.setImageBitmap(buttonBitmap);
                        }
                    }
                    buttonBitmap = BitmapFactory.decodeFile(journalPath + layerButton.getSelectedImagePath());
                    if  (buttonBitmap != null) {
                        button.setImageBitmap(buttonBitmap);
                    }
                    // The page index is the position of the layer within the group: for layers
                    // with ids 5 and 7 and a button for id 7, the pager moves to page 1. The loop
                    // does not stop early, so with duplicate ids the last matching index wins.
                    for (int i = 0; i < layers.size(); i++) {
                        if (layers.get(i).getObjectId() == layerButton.getLayerID() && viewPager != null) {
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            }
        });

        addView(button);
    }

    protected LayerButton getBtn() {
        return layerButton;
    }

    @Override
    public void clear() {
        // Only the default image decoded in the constructor is held in this field; images decoded
        // for the selected state or on click are not kept here.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setList(List<CombinedButtonLayerView> viewList) {
        list = viewList;
    }

    public void setViewPager(ViewPager layersPager) {
        viewPager = layersPager;
    }

    /**
     * A null bitmap leaves the current image in place.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null)
            button.setImageBitmap(bitmap);
    }
}
