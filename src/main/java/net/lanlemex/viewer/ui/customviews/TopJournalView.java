package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterHelper;
import net.lanlemex.viewer.utils.BitmapUtil;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;

public class TopJournalView extends RelativeLayout {

	private JournalsViewAdapterHelper helper;
	private Journal journal;

	public TopJournalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this before updateItems or updateItemProgress, which use helper with no null check.
	 * Item sizes come from calculateSizeForTopView.
	 */
	public void setCallbackAndInitHelper(JournalsViewAdapterCallback callback) {
		JournalThumbnailUtil.ThumbnailInfo info = JournalThumbnailUtil.getInstance().calculateSizeForTopView();

		helper = new JournalsViewAdapterHelper(getContext(), callback,
				info,false);
		findViewById(R.id.journals_view_adapter_item_relative_center)
				.setVisibility(VISIBLE);
	}

	public void updateItems(List<Journal> journals) {
		// Only the first journal is shown. An empty list throws IndexOutOfBoundsException.
		journal = journals.get(0);
		helper.runBaseGetViewMethod(0, this, journal);
	}

	public void updateItemProgress(long id, int progress, short status) {
		// Children are made visible even when id doesn't match the shown journal, which undoes
		// clear().
		setVisibilityToChildren(VISIBLE);
		// Logic to change status and progress
		if (journal != null && journal.getId() == id) {
			// State changed
			if (journal.getDownloadStatus() != status) {
				// The whole item is rebound only when the status changes. A progress change alone
				// goes through updateDownloadProgress.
				journal.setDownloadStatus(status);
				helper.runBaseGetViewMethod(0, this, journal);
			}
			// id is narrowed to int here.
			helper.updateDownloadProgress((int) id, progress, status);
		}
	}

	public void setElementsColor(BitmapUtil.Gamma gamma) {

		TextView text = (TextView) findViewById(R.id.journals_view_adapter_item_text_view);
		TextView progress = (TextView) findViewById(R.id.journals_view_adapter_item_button_progress);
		TextView size = (TextView) findViewById(R.id.journals_view_adapter_item_button_size);
		ImageButton close = (ImageButton) findViewById(R.id.journals_view_adapter_item_image_button_close);

		int color = Color.BLACK;
		int resource = R.drawable.journals_view_adapter_close_black;

		// Light text and a white close icon are used over BLACK gamma. Any other value, null
		// included, gets dark ones.
		if (gamma == BitmapUtil.Gamma.BLACK) {
			color = Color.WHITE;
			resource = R.drawable.journals_view_adapter_close_white;
		}

		text.setTextColor(color);
		progress.setTextColor(color);
		size.setTextColor(color);
		close.setImageResource(resource);

	}

	public void clear() {
		setVisibilityToChildren(GONE);
	}

	public void setVisibilityToChildren(int visibility) {
		for (int index = 0; index < getChildCount(); index++) {
			View v = getChildAt(index);
			// Null children are skipped.
			if (v != null) {
				v.setVisibility(visibility);
			}

		}
	}
}
