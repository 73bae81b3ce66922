package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.StringUtilities;

/**
 * The class used for formatted text view implementation
 * FormattedTextView shows default preview picture
 * and run activity with text in html format if picture pressed once
 */
@SuppressLint("ViewConstructor")
public class FormattedTextView extends PageElementView {
	private FormattedTextBlock textBlock;
	private String journalPath;
	/**
	 * Toggles on each onTouchEvent call, so only every second call is acted on.
	 */
	private boolean onTouchEventFiredOnce = false;

	public FormattedTextView(Context context, String journalPath, FormattedTextBlock textBlock) {
		super(context);
		this.journalPath = journalPath;
		this.textBlock = textBlock;

		String previewPath = journalPath + textBlock.getImagePath();

		ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A custom preview image gets no click listener, so opening relies on the touch handling
        // in onTouchEvent.
        if (textBlock.isShowImage()) {
            // previewPath is never empty here when journalPath is not empty, since it always
            // starts with journalPath.
            if (!StringUtilities.isNullOrEmpty(previewPath)) {
                ImageDownloaderWrapper.loadFromFileSystemAndDisplay(previewPath, imageView);
            }
		} else {
			imageView.setImageResource(R.drawable.formatted_text_button);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openFullScreen();
				}
			});
		}
		addView(imageView);
	}

	/*
	 * Tracing single tap
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Logged on every touch event, not only on taps that open the text.
		LanlemexAnalytics.interactiveTextTap();

		// Acts only on every second call, and only once a single tap has been confirmed
		if (onTouchEventFiredOnce){
			if (onSingleTapConfirmed) {
				onSingleTapConfirmed=false; // to avoid it call twice
				openFullScreen();
			}
			onTouchEventFiredOnce = false;
		} else {
			onTouchEventFiredOnce = true;
		}
		// Returns false, so the event is not consumed here.
		return false;
	}

	/**
	 * The openFullScreen method runs the full screen view
	 */
	private void openFullScreen() {
		// Nothing opens when the block has no text file.
		if (!StringUtilities.isNullOrEmpty(textBlock.getTextFile())) {
			Context context= getContext();
			if (context == null) {
				throw new IllegalStateException("Context is null from getContext");
			}

			context.startActivity(FormattedTextActivity.build(context, journalPath, textBlock));
		}
	}

	@Override
	public void clear() {
		// DO NOTHING
	}
}
