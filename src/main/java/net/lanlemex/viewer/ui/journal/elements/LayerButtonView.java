/*
 * Shows a full-size image button for a layer. Clicking it hides the layer in the model, hides an
 * optional companion view, and reloads the default image of each combined button in the given
 * list. The three-argument constructor builds the button and its click handler. The six-argument
 * one then fills in the layer, view and list, which the handler reads from the fields only when it
 * is clicked.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;

@SuppressLint("ViewConstructor")
public class LayerButtonView extends PageElementView {
    public LayerButtonView(Context context, String path, LayerButton button, final Layer layer, final List<CombinedButtonLayerView> list, final View view) {
        this(context, path,  button);

        this.layer = layer;
        this.view = view;
        this.list = list;
    }

    private Bitmap bitmap;
    private Layer layer;
    private View view;
    private List<CombinedButtonLayerView> list;

    public LayerButtonView(Context context, String journalPath, final LayerButton button) {
        super(context);

        ImageButton image = new ImageButton(getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(layoutParams);

        String filePath = journalPath + button.getDefaultImagePath();

        if (bitmap != null) {
            //to prevent "trying to use a recycled bitmap"
            bitmap.recycle();
            bitmap = null;
        }

        // decodeFile returns null when the file is missing or can't be decoded, and the button
        // then shows no image.
        bitmap = BitmapFactory.decodeFile(filePath);

        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the layer both in the model and, through the companion view, on screen.
                layer.setVisibility(false);
                if (view != null) {
                    view.setVisibility(GONE);
                }
                // Each combined button gets a fresh decode of its own default image, which puts it
                // back to its default look.
                for (CombinedButtonLayerView combinedButtonLayerView : list) {
                    String filePath = journalPath + combinedButtonLayerView.getBtn().getDefaultImagePath();

                    // a new bitmap for each button: the shown ones stay in use
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                    if (bitmap != null) {
                        combinedButtonLayerView.setImageBitmap(bitmap);
                    }
                }
            }
        });

        addView(image);
    }

    @Override
    public void clear() {
        // Only this button's own bitmap is recycled here. Bitmaps handed to combined buttons on
        // click are not tracked by this view.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
