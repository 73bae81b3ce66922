/*
 * Displays one journal image, decoded from a file under the journal path, inside an inflated
 * layout that has a footer and a button. In inline mode the button opens
 * SinglePageSlideShowActivity with the same path and image. In full-screen mode, which that
 * activity uses, the footer and button are hidden and clicks are ignored.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.lanlemex.viewer.data.model.journal.SingleImage;
import net.lanlemex.viewer.fourxfourclub.R;

@SuppressLint("ViewConstructor")
public class SingleSlideShowView extends PageElementView{


    private SingleImage singleImage;
    private String journalPath;
    private Context context;
    /**
     * Read again by the click listener, so the button only launches full screen when this view is
     * not already full-screen.
     */
    private boolean FullScreen;

    public SingleSlideShowView(Context context, String journalPath, SingleImage singleImage) {
        this(context, journalPath, singleImage, false);
    }

    public SingleSlideShowView(Context context, String journalPath, SingleImage singleImage, boolean FullScreen) {
        super(context);
        this.context = context;
        this.singleImage = singleImage;
        this.journalPath = journalPath;
        this.FullScreen = FullScreen;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without being attached, so the footer, button and image can be set up first.
        // The layout is added to this view as the constructor's last step.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.single_slide, this, false);

        ImageView slideImage = (ImageView) layout.findViewById(R.id.image);

        // The path is plain concatenation, so journalPath must end with a separator unless the
        // body starts with one. decodeFile returns null for a missing or undecodable file, and the
        // image view is then left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(journalPath + singleImage.getBody());

        Button btn = (Button)layout.findViewById(R.id.btn);

        RelativeLayout footer =(RelativeLayout) layout.findViewById(R.id.bottom);

        if (FullScreen) {
            footer.setVisibility(GONE);
            btn.setVisibility(GONE);
        }else {
            footer.setVisibility(VISIBLE);
            btn.setVisibility(VISIBLE);

        }

        btn.bringToFront();

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SingleSlideShowView.this.FullScreen) {

                    startFullScreen();
                }
            }
        });

        if (bitmap != null)
        slideImage.setImageBitmap(bitmap);
        addView(layout);
    }

    private void startFullScreen() {
        Intent starter = new Intent(context, SinglePageSlideShowActivity.class);
        starter.putExtra(SinglePageSlideShowActivity.JOURNAL_PATH_EXTRA, journalPath);
        // The SingleImage goes in as an extra that the activity reads back with
        // getSerializableExtra and a cast.
        starter.putExtra(SinglePageSlideShowActivity.SLIDE_SHOW_EXTRA, singleImage);
        context.startActivity(starter);
    }

    @Override
    public void clear() {

    }



}
