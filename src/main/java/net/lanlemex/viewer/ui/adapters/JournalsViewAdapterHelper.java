/*
 * Binds journal data to list or grid item views and keeps each item's download overlay and
 * progress text in step with later progress updates. runBaseGetViewMethod and
 * runBaseGetViewMethodForGroups fill one item. They set the caption, thumbnail, "new" label,
 * status text and click handlers, and pick a layout branch from the journal's download status.
 * Both register the item's progress views and measured thumbnail size in sparse arrays keyed by
 * the journal id cast to int. updateDownloadProgress later reads those arrays to shrink the
 * overlay and rewrite the progress button. In bottom mode with more than one column,
 * setMaxTextViewHeight must run first, since the height pairing reads the map and list it stores.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.RecyclerObject;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ServerUtils;
import net.lanlemex.viewer.utils.StringUtilities;
import net.lanlemex.viewer.utils.ViewHolder;

public class JournalsViewAdapterHelper
{
	/**
	 * Used for resources and strings; updateDownloadProgress also depends on it through
	 * setDownloadProgress.
	 */
	private Context context;

	private JournalsViewAdapterCallback callback;

	/**
	 * Supplies the thumbnail size for default overlay dimensions and item height, plus the
	 * placeholder resource for image loading.
	 */
	private JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;

	/**
	 * Pixels of overlay width per progress unit, equal to thumbnail width divided by
	 * ProgressHelper.DONE. A single shared value, so the thumbnail measured most recently sets it
	 * for every journal.
	 */
	private float downloadStep;

	private boolean isLandscapeMode = false;
	/**
	 * Set only through applyBottomAdapterMode; it switches on the paired-height sizing and the
	 * right/top overlay anchoring.
	 */
	private boolean bottomAdapterMode = false;
	private boolean bottomAdapterModeLandscape = false;
	/**
	 * Views reached by journal id, so progress callbacks can update items without the adapter
	 * rebinding them.
	 */
	private SparseArray<LinearLayout> arrayLinearLayoutProgress = new SparseArray<LinearLayout>();
	private SparseArray<Button> arrayButtonProgress = new SparseArray<Button>();
	/**
	 * Last download progress per journal id, read by setDownloadProgress.
	 */
	private SparseIntArray arrayDownloadProgress = new SparseIntArray();
    /**
     * Thumbnail width and height per journal id: first seeded from thumbnailInfo, then replaced by
     * measured sizes in the global layout listener.
     */
    private SparseArray<Integer> arrayLayoutWidth = new SparseArray<Integer>();
    private SparseArray<Integer> arrayLayoutHeight = new SparseArray<Integer>();
	/**
	 * Count of layout callbacks seen per journal id; SparseIntArray returns 0 for ids never put.
	 */
	private SparseIntArray arrayGlobalLayoutUnregister = new SparseIntArray();
	/**
	 * Archive size in whole megabytes per journal id, at least 1, used as the total in progress
	 * text.
	 */
	private SparseIntArray journalSizes = new SparseIntArray();
	/**
	 * Caption heights indexed by the values in journalPositions; both come from
	 * setMaxTextViewHeight.
	 */
	private ArrayList<Integer> heightList;
	private HashMap<Journal, Integer> journalPositions;
	private int maxAppliedHeightBottom = 0;

	/**
	 * Recomputed on each paired bind in runBaseGetViewMethod, so its value only reflects the item
	 * bound last.
	 */
	private int maxTextViewHeight = 0;

	/**
	 * Once a journal's counter reaches this value, the next layout callback removes its listener
	 * instead of counting.
	 */
	private final static int THRESHOLD_UNREGISTER_MAGIC_VALUE = 5;

	public JournalsViewAdapterHelper(Context context, JournalsViewAdapterCallback callback, JournalThumbnailUtil.ThumbnailInfo thumbnailInfo, boolean isLandscapeMode)
	{
		this.context = context;
		this.callback = callback;
		this.thumbnailInfo = thumbnailInfo;
		this.isLandscapeMode = isLandscapeMode;
	}

	/**
	 * Bottom mode stays on for the helper's lifetime; no method turns it off.
	 */
	public void applyBottomAdapterMode(boolean isLandscapeBottomAdapter)
	{
		bottomAdapterMode = true;
		bottomAdapterModeLandscape = isLandscapeBottomAdapter;
	}

	public void setThumbnailInfo(JournalThumbnailUtil.ThumbnailInfo thumbnailInfo)
	{
		this.thumbnailInfo = thumbnailInfo;
	}

	/**
	 * Expects obj[0] to be a number whose toString parses as an int, obj[1] a Journal-to-index map
	 * and obj[2] the height list. A wrong type fails with NumberFormatException or
	 * ClassCastException.
	 */
	public void setMaxTextViewHeight(Object[] obj)
	{
		maxTextViewHeight = Integer.parseInt(obj[0].toString());
		journalPositions = (HashMap<Journal, Integer>)obj[1];
		heightList = (ArrayList<Integer>)obj[2];
	}

	/**
	 * Fills one item of a flat list. The download status picks the branch: the size button text,
	 * overlay visibility, close button action and main action button all follow from it. Progress
	 * views are registered here so later updateDownloadProgress calls can find them.
	 */
	public void runBaseGetViewMethod(int position, final View view, final Journal journal)
	{
		TextView textView = (TextView) ViewHolder.get(view, R.id.journals_view_adapter_item_text_view);

		int numColumns = context.getResources().getInteger(R.integer.fragment_bottom_journal_list_num_columns);

		// Multi-column bottom grids give two neighbouring cells the same height so rows line up.
		// Fixed parts (thumbnail, margins, button) are added to the taller caption of the pair.
		if (bottomAdapterMode && numColumns > 1)
		{

			int height = thumbnailInfo.getSize().height + context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top) +
					context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_min_height) +
					context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_top_margin) +
					context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_padding_top);

			// Items at even indices pair with the next index, odd with the previous. For
			// heightList [40, 60, 30, 50], index 2 takes max(30, 50) = 50 and index 3 takes
			// max(50, 30) = 50. An even last item with no partner keeps its own height, or 0 if
			// negative.
			int positionMap = journalPositions.get(journal).intValue();
			int heightCalc = heightList.get(positionMap);

			if (positionMap % 2 == 0)
			{
				if (positionMap + 1 == heightList.size())
				{
					maxTextViewHeight = heightCalc > 0 ? heightCalc : 0;
				} else
				{
					maxTextViewHeight = heightCalc > heightList.get(positionMap + 1) ? heightCalc : heightList.get(positionMap + 1);
				}
			}else
			{
				maxTextViewHeight = heightCalc > heightList.get(positionMap - 1) ? heightCalc : heightList.get(positionMap - 1);
			}

			height += maxTextViewHeight;

			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			view.setLayoutParams(params);

			// Fixing the caption height keeps both cells' buttons at the same vertical offset.
			textView.setHeight(maxTextViewHeight);
		}

		textView.setText(journal.getCaption());

		final ImageView imageView = (ImageView) ViewHolder.get(view, R.id.journals_view_adapter_item_image_view);

        final ImageView imageViewNew = (ImageView) ViewHolder.get(view, R.id.journals_view_adapter_item_image_view_new_label);

        // Seeds the overlay size before the first layout pass, so drawOverlappedLayout has a value
        // even if the view has not been measured yet.
        if (arrayLayoutWidth.get((int)journal.getId()) == null) {
            arrayLayoutWidth.put((int) journal.getId(), thumbnailInfo.getSize().width);
		}
        if (arrayLayoutHeight.get((int)journal.getId()) == null) {
            arrayLayoutHeight.put((int) journal.getId(), thumbnailInfo.getSize().height);
		}

		String url = JournalThumbnailUtil.getThumbnailUrl(context, thumbnailInfo.getSize(), journal);

		// Adds a new listener on every bind. It records the measured thumbnail size and the
		// per-unit progress step. The per-journal counter is never reset, so after five counted
		// callbacks for a journal id, each further listener for that id records the size once and
		// then removes itself.
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                downloadStep = (float) imageView.getWidth() / ProgressHelper.DONE;
                arrayLayoutWidth.put((int)journal.getId(), imageView.getWidth());
                arrayLayoutHeight.put((int)journal.getId(), imageView.getHeight());

				ViewTreeObserver obs = imageView.getViewTreeObserver();
				if (arrayGlobalLayoutUnregister.get((int) journal.getId()) == THRESHOLD_UNREGISTER_MAGIC_VALUE) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						obs.removeOnGlobalLayoutListener(this);
					} else {
						obs.removeGlobalOnLayoutListener(this);
					}
				}else{
					arrayGlobalLayoutUnregister.put((int) journal.getId(), arrayGlobalLayoutUnregister.get((int) journal.getId()) + 1);
				}

            }

        });

        ImageDownloaderWrapper.loadFromNetworkAndDisplay(url, imageView, thumbnailInfo.getResId(), null);

		final Button buttonSize = (Button) view.findViewById(R.id.journals_view_adapter_item_button_size);
		final Button buttonProgress = (Button) view.findViewById(R.id.journals_view_adapter_item_button_progress);

		// At position 0 the first view registered for a journal is kept and later binds there
		// don't replace it; other positions always overwrite with the current view.
		if (position == 0)
		{
			if (arrayButtonProgress.get((int) journal.getId()) == null)
			{
				arrayButtonProgress.put((int) journal.getId(), buttonProgress);
			}
		} else
		{
			arrayButtonProgress.put((int) journal.getId(), buttonProgress);
		}

		//show new label for first journal in adapter
		if (position == 0 && ServerConfiguration.getInstance().showNewLabel())
		{
			imageViewNew.setVisibility(View.VISIBLE);

			// With showNewLabel on, position 0 shows the label except in bottom mode, where it
			// stays visible only for a landscape bottom adapter using the grid view for landscape.
			if (bottomAdapterModeLandscape && ServerConfiguration.getInstance().useGridViewForLandscape())
			{
				imageViewNew.setVisibility(View.VISIBLE);
			}else
				if (bottomAdapterMode)
				{
					imageViewNew.setVisibility(View.GONE);
				}
		}else
		{
			imageViewNew.setVisibility(View.GONE);
		}

		// Converts the archive size to megabytes with a floor of 1, so an archive under one
		// megabyte shows "1".
		int journalSize = (int) (((double) (journal.getArchiveSize() / 1024 / 1024)) + 0.5);
		journalSize = journalSize == 0 ? 1 : journalSize;
		journalSizes.put((int) journal.getId(), journalSize);

		// Resets both buttons first, because a recycled view may still show the state of another
		// journal.
		buttonProgress.setVisibility(View.GONE);
		buttonSize.setVisibility(View.VISIBLE);

		//show status journal as button text
		if (journal.getDownloadStatus() == Journal.STATUS_STARTING_DOWNLOAD)
		{
			//queue
			buttonSize.setText(R.string.journals_view_adapter_queue);
		} else
		if (journal.getDownloadStatus() == Journal.STATUS_DOWNLOAD_ERROR || journal.getDownloadStatus() == Journal.STATUS_UNZIPPED ||
				journal.getDownloadStatus() == Journal.STATUS_NOT_DOWNLOADED)
		{
			buttonSize.setText(" ");
		} else if (journal.getDownloadStatus() == Journal.STATUS_UNZIPPING ||
				journal.getDownloadStatus() == Journal.STATUS_DOWNLOADED)
		{
			//unpacking
			buttonSize.setText(R.string.journals_view_adapter_unpacking);
		}else
		{
			// Only STATUS_DOWNLOADING reaches this branch; the progress button then replaces the
			// size text.
			buttonProgress.setVisibility(View.VISIBLE);
			buttonSize.setVisibility(View.GONE);
		}

		final LinearLayout linearLayout = (LinearLayout) ViewHolder.get(view, R.id.journals_view_adapter_item_linear_layout);

		// Same registration rule as for the progress button.
		if (position == 0)
		{
			if (arrayLinearLayoutProgress.get((int) journal.getId()) == null)
			{
				arrayLinearLayoutProgress.put((int) journal.getId(), linearLayout);
			}
		} else
		{
			arrayLinearLayoutProgress.put((int) journal.getId(), linearLayout);
		}

		Button buttonAction = (Button) ViewHolder.get(view, R.id.journals_view_adapter_item_button_action);
		ImageButton imageButtonClose = (ImageButton) ViewHolder.get(view, R.id.journals_view_adapter_item_image_button_close);
		Button buttonSubscribe = (Button) ViewHolder.get(view, R.id.journals_view_adapter_item_button_subscribe);

		// The subscribe button exists only in some layouts, so each use is null-checked. Its tag
		// is read by JournalClickListener.
		if (buttonSubscribe != null)
		{
			buttonSubscribe.setVisibility(View.GONE);
			buttonSubscribe.setTag(JournalsViewAdapterCallback.JournalAction.SUBSCRIBE);
		}

		TextView textViewDesc = (TextView) ViewHolder.get(view, R.id.journals_view_adapter_top_textview_desc);

		if (textViewDesc != null)
		{
			String desc = journal.getDescription();

			if (!TextUtils.isEmpty(desc))
			{
				// Turns literal backslash-n pairs in the description into real line breaks; the
				// replacement's backslash escapes the newline.
				desc = desc.replaceAll("\\\\n", "\\\n");
				textViewDesc.setText(desc);
			}

			// Lets a long description scroll inside its fixed area.
			textViewDesc.setMovementMethod(new ScrollingMovementMethod());
		}

		switch(journal.getDownloadStatus())
		{
			case Journal.STATUS_DOWNLOAD_ERROR:
			case Journal.STATUS_NOT_DOWNLOADED:
				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DOWNLOAD, journal);
					}
				});
				buttonAction.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				imageButtonClose.setVisibility(View.INVISIBLE);
				imageButtonClose.setOnClickListener(null);
				// Buy mode needs a metered, unpurchased journal in an app type other than Viewer;
				// otherwise the button offers a download.
				if (journal.isMetered() && !journal.isPurchased() && BuildConfiguration.appType != BuildConfiguration.AppType.Viewer)
				{
					buttonAction.setText(journal.getPrice());
					buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.BUY);
					buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_buy);

					// Subscribe is offered only on the first item, and only when the journal's
					// stores list Android subscriptions. The description then moves below the
					// subscribe button.
					if (buttonSubscribe != null && position == 0 && journal.getStores() != null && ServerUtils.hasAndroidSubscriptions(journal.getStores()))
					{
						buttonSubscribe.setVisibility(View.VISIBLE);

						if (textViewDesc != null)
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewDesc.getLayoutParams();
							params.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_subscribe);
							textViewDesc.setLayoutParams(params);
						}
					}
				} 
				else
				{
					buttonAction.setText(R.string.load);
					buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.DOWNLOAD);
					buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);

					if (buttonSubscribe != null)
					{
						buttonSubscribe.setVisibility(View.GONE);
						if (textViewDesc != null)
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewDesc.getLayoutParams();
							// Re-anchors the description below the action button, since a recycled
							// view may carry the rule for the subscribe button.
							params.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_action);
							textViewDesc.setLayoutParams(params);
						}
					}
				}
				buttonSize.setVisibility(View.VISIBLE);
				break;
			case Journal.STATUS_STARTING_DOWNLOAD:
				//place the progress overlay over the thumbnail, then continue as a running download
				drawOverlappedLayout((int)journal.getId(), linearLayout);

			case Journal.STATUS_DOWNLOADING:
			case Journal.STATUS_UNZIPPING:
				// Thumbnail taps do nothing during a download; the close button cancels instead.
				imageView.setOnClickListener(null);
				buttonAction.setVisibility(View.INVISIBLE);
				imageButtonClose.setVisibility(View.VISIBLE);
				imageButtonClose.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.CANCEL_DOWNLOAD, journal);
					}
				});
				linearLayout.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);

				if (linearLayout.getVisibility() != View.VISIBLE)
				{
					linearLayout.setVisibility(View.VISIBLE);
				}

				// An unpacking journal starts with the overlay at the unpack-start level, and it
				// gets no progress text because updateDownloadProgress only rewrites text for
				// queued or downloading states.
				if (journal.getDownloadStatus() == Journal.STATUS_UNZIPPING)
				{
					updateDownloadProgress((int) journal.getId(), ProgressHelper.getStartUnpack(), journal.getDownloadStatus());
				}
				break;
			case Journal.STATUS_DOWNLOADED:
			case Journal.STATUS_UNZIPPED:
				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN, journal);
					}
				});
				buttonAction.setVisibility(View.VISIBLE);
				buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);
				linearLayout.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);
				// Hides the overlay because the archive is on the device; the close button now
				// deletes it and the thumbnail opens it.
				linearLayout.setVisibility(View.GONE);
				imageButtonClose.setVisibility(View.VISIBLE);
				imageButtonClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DELETE, journal);
					}
				});
				buttonAction.setText(R.string.view_journal);
				buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.OPEN);
				break;
			// Any status other than the seven handled ones fails the bind loudly.
			default: throw new IllegalArgumentException("journal status " + journal.getDownloadStatus() + " isn't handled");
		}
		
		// The listener reads the button's tag at click time, so the action follows the tag set in
		// the switch above.
		buttonAction.setOnClickListener(new JournalClickListener(journal));
		if (buttonSubscribe != null)
		{
			buttonSubscribe.setOnClickListener(new JournalClickListener(journal));
		}
	}

	/**
	 * Maps an adapter row to its index in heightList through journalPositions. Returns -1 when the
	 * row is out of range or its object is null, which the group pairing treats as "no neighbour".
	 */
	private int getHeightListPosition(int pos, List<RecyclerObject> namesList)
	{
		int position = -1;

		if (pos >= 0 && pos < namesList.size())
		{
			Journal journal = (Journal) namesList.get(pos).getObject();

			if (journal != null)
			{
				position = journalPositions.get(journal).intValue();
			}
		}else
		{
			position = -1;
		}

		return position;
	}

	/**
	 * Same binding as runBaseGetViewMethod for lists split into groups. The pairing parity comes
	 * from the journal's place inside its group, so each group starts a new pair.
	 */
	public void runBaseGetViewMethodForGroups(int position, final View view, final List<RecyclerObject> namesList, final HashMap<Long, List<Journal>> map)
	{
		final Journal journal = (Journal) namesList.get(position).getObject();

		Calendar calendar = Calendar.getInstance();
		// Year of the published date; used as the map key only when the journal has no series.
		calendar.setTimeInMillis(StringUtilities.getDateFromString(journal.getPublishedDate()).getTime());

		long year = calendar.get(Calendar.YEAR);

		List<Journal> category;

		long series = journal.getSeries();

		// A series value of -1 means no series, and the journal is grouped by year.
		if (series != -1)
		{
			category = map.get(series);
		} else
		{
			category = map.get(year);
		}

		TextView textView = (TextView) ViewHolder.get(view, R.id.journals_view_adapter_item_text_view);

		int numColumns = context.getResources().getInteger(R.integer.fragment_bottom_journal_list_num_columns);

		if (bottomAdapterMode && numColumns > 1)
		{
			int height = thumbnailInfo.getSize().height + context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top) +
					context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_min_height) +
					context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_top_margin) +
					context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_padding_top);

			// Index inside the group, not the adapter position, so the first item of every group
			// counts as even.
			int i = category.indexOf(journal);

			int offsetPrev = getHeightListPosition(position - 1, namesList);
			int offset = getHeightListPosition(position, namesList);
			int offsetNext = getHeightListPosition(position + 1, namesList);

			offset = heightList.get(offset);
			int maxHeightTextView = offset;

			boolean calculated = false;

			// Even items pair with the next adapter row if there is one, all others with the
			// previous. Own height 40 with next 55 gives 55 for i = 0. Odd i with previous 70
			// gives 70. An even last row falls back to the previous row.
			if (i % 2 == 0)
			{
				if (offsetNext != -1)
				{
					offsetNext = heightList.get(offsetNext);
					maxHeightTextView = offsetNext > maxHeightTextView ? offsetNext : maxHeightTextView;
					calculated = true;
				}
			}

			if (!calculated)
			{
				if (offsetPrev != -1)
				{
					offsetPrev = heightList.get(offsetPrev);
					maxHeightTextView = offsetPrev > maxHeightTextView ? offsetPrev : maxHeightTextView;
				}
			}

			height += maxHeightTextView;

			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			view.setLayoutParams(params);

			textView.setHeight(maxHeightTextView);
		}

		textView.setText(journal.getCaption());

		final ImageView imageView = (ImageView) ViewHolder.get(view, R.id.journals_view_adapter_item_image_view);

		final ImageView imageViewNew = (ImageView) ViewHolder.get(view, R.id.journals_view_adapter_item_image_view_new_label);

		if (arrayLayoutWidth.get((int)journal.getId()) == null) {
			arrayLayoutWidth.put((int) journal.getId(), thumbnailInfo.getSize().width);
		}
		if (arrayLayoutHeight.get((int)journal.getId()) == null) {
			arrayLayoutHeight.put((int) journal.getId(), thumbnailInfo.getSize().height);
		}

		String url = JournalThumbnailUtil.getThumbnailUrl(context, thumbnailInfo.getSize(), journal);

		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				downloadStep = (float) imageView.getWidth() / ProgressHelper.DONE;
                arrayLayoutWidth.put((int)journal.getId(), imageView.getWidth());
                arrayLayoutHeight.put((int)journal.getId(), imageView.getHeight());

				ViewTreeObserver obs = imageView.getViewTreeObserver();
				if (arrayGlobalLayoutUnregister.get((int) journal.getId()) == THRESHOLD_UNREGISTER_MAGIC_VALUE) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						obs.removeOnGlobalLayoutListener(this);
					} else {
						obs.removeGlobalOnLayoutListener(this);
					}
				}else{
					arrayGlobalLayoutUnregister.put((int) journal.getId(), arrayGlobalLayoutUnregister.get((int) journal.getId()) + 1);
				}

			}

		});

		ImageDownloaderWrapper.loadFromNetworkAndDisplay(url, imageView, thumbnailInfo.getResId(), null);

		final Button buttonSize = (Button) view.findViewById(R.id.journals_view_adapter_item_button_size);
		final Button buttonProgress = (Button) view.findViewById(R.id.journals_view_adapter_item_button_progress);

		if (position == 0)
		{
			if (arrayButtonProgress.get((int) journal.getId()) == null)
			{
				arrayButtonProgress.put((int) journal.getId(), buttonProgress);
			}
		} else
		{
			arrayButtonProgress.put((int) journal.getId(), buttonProgress);
		}

		//show new label for first journal in adapter
		if (position == 0 && ServerConfiguration.getInstance().showNewLabel())
		{
			imageViewNew.setVisibility(View.VISIBLE);

			if (bottomAdapterModeLandscape && ServerConfiguration.getInstance().useGridViewForLandscape())
			{
				imageViewNew.setVisibility(View.VISIBLE);
			}else
			if (bottomAdapterMode)
			{
				imageViewNew.setVisibility(View.GONE);
			}
		}else
		{
			imageViewNew.setVisibility(View.GONE);
		}

		int journalSize = (int) (((double) (journal.getArchiveSize() / 1024 / 1024)) + 0.5);
		journalSize = journalSize == 0 ? 1 : journalSize;
		journalSizes.put((int) journal.getId(), journalSize);

		buttonProgress.setVisibility(View.GONE);
		buttonSize.setVisibility(View.VISIBLE);

		//show status journal as button text
		if (journal.getDownloadStatus() == Journal.STATUS_STARTING_DOWNLOAD)
		{
			//queue
			buttonSize.setText(R.string.journals_view_adapter_queue);
		} else
		if (journal.getDownloadStatus() == Journal.STATUS_DOWNLOAD_ERROR || journal.getDownloadStatus() == Journal.STATUS_UNZIPPED ||
				journal.getDownloadStatus() == Journal.STATUS_NOT_DOWNLOADED)
		{
			buttonSize.setText(" ");
		} else if (journal.getDownloadStatus() == Journal.STATUS_UNZIPPING ||
				journal.getDownloadStatus() == Journal.STATUS_DOWNLOADED)
		{
			//unpacking
			buttonSize.setText(R.string.journals_view_adapter_unpacking);
		}else
		{
			buttonProgress.setVisibility(View.VISIBLE);
			buttonSize.setVisibility(View.GONE);
		}

		final LinearLayout linearLayout = (LinearLayout) ViewHolder.get(view, R.id.journals_view_adapter_item_linear_layout);

		if (position == 0)
		{
			if (arrayLinearLayoutProgress.get((int) journal.getId()) == null)
			{
				arrayLinearLayoutProgress.put((int) journal.getId(), linearLayout);
			}
		} else
		{
			arrayLinearLayoutProgress.put((int) journal.getId(), linearLayout);
		}

		Button buttonAction = (Button) ViewHolder.get(view, R.id.journals_view_adapter_item_button_action);
		ImageButton imageButtonClose = (ImageButton) ViewHolder.get(view, R.id.journals_view_adapter_item_image_button_close);
		Button buttonSubscribe = (Button) ViewHolder.get(view, R.id.journals_view_adapter_item_button_subscribe);

		if (buttonSubscribe != null)
		{
			buttonSubscribe.setVisibility(View.GONE);
			buttonSubscribe.setTag(JournalsViewAdapterCallback.JournalAction.SUBSCRIBE);
		}

		TextView textViewDesc = (TextView) ViewHolder.get(view, R.id.journals_view_adapter_top_textview_desc);

		if (textViewDesc != null)
		{
			String desc = journal.getDescription();

			if (!TextUtils.isEmpty(desc))
			{
				desc = desc.replaceAll("\\\\n", "\\\n");
				textViewDesc.setText(desc);
			}

			textViewDesc.setMovementMethod(new ScrollingMovementMethod());
		}

		switch(journal.getDownloadStatus())
		{
			case Journal.STATUS_DOWNLOAD_ERROR:
			case Journal.STATUS_NOT_DOWNLOADED:
				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DOWNLOAD, journal);
					}
				});
				buttonAction.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				imageButtonClose.setVisibility(View.INVISIBLE);
				imageButtonClose.setOnClickListener(null);
				if (journal.isMetered() && !journal.isPurchased() && BuildConfiguration.appType != BuildConfiguration.AppType.Viewer)
				{
					buttonAction.setText(journal.getPrice());
					buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.BUY);
					buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_buy);

					if (buttonSubscribe != null && position == 0 && journal.getStores() != null && ServerUtils.hasAndroidSubscriptions(journal.getStores()))
					{
						buttonSubscribe.setVisibility(View.VISIBLE);

						if (textViewDesc != null)
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewDesc.getLayoutParams();
							params.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_subscribe);
							textViewDesc.setLayoutParams(params);
						}
					}
				} 
				else
				{
					buttonAction.setText(R.string.load);
					buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.DOWNLOAD);
					buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);

					if (buttonSubscribe != null)
					{
						buttonSubscribe.setVisibility(View.GONE);
						if (textViewDesc != null)
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewDesc.getLayoutParams();
							params.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_action);
							textViewDesc.setLayoutParams(params);
						}
					}
				}
				buttonSize.setVisibility(View.VISIBLE);
				break;
			case Journal.STATUS_STARTING_DOWNLOAD:
				//place the progress overlay over the thumbnail, then continue as a running download
				drawOverlappedLayout((int)journal.getId(), linearLayout);

			case Journal.STATUS_DOWNLOADING:
			case Journal.STATUS_UNZIPPING:
				imageView.setOnClickListener(null);
				buttonAction.setVisibility(View.INVISIBLE);
				imageButtonClose.setVisibility(View.VISIBLE);
				imageButtonClose.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.CANCEL_DOWNLOAD, journal);
					}
				});
				linearLayout.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);

				if (linearLayout.getVisibility() != View.VISIBLE)
				{
					linearLayout.setVisibility(View.VISIBLE);
				}

				if (journal.getDownloadStatus() == Journal.STATUS_UNZIPPING)
				{
					updateDownloadProgress((int) journal.getId(), ProgressHelper.getStartUnpack(), journal.getDownloadStatus());
				}
				break;
			case Journal.STATUS_DOWNLOADED:
			case Journal.STATUS_UNZIPPED:
				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN, journal);
					}
				});
				buttonAction.setVisibility(View.VISIBLE);
				buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);
				linearLayout.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);
				linearLayout.setVisibility(View.GONE);
				imageButtonClose.setVisibility(View.VISIBLE);
				imageButtonClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DELETE, journal);
					}
				});
				buttonAction.setText(R.string.view_journal);
				buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.OPEN);
				break;
			default: throw new IllegalArgumentException("journal status " + journal.getDownloadStatus() + " isn't handled");
		}

		buttonAction.setOnClickListener(new JournalClickListener(journal));
		if (buttonSubscribe != null)
		{
			buttonSubscribe.setOnClickListener(new JournalClickListener(journal));
		}
	}

	/**
	 * Sizes the overlay to the recorded thumbnail size and places it over the thumbnail. It reads
	 * the arrays seeded earlier in the bind, so it must run after that seeding.
	 */
	private void drawOverlappedLayout(int idJournal, LinearLayout linearLayout)
	{
		int width = arrayLayoutWidth.get(idJournal).intValue();
        int height = arrayLayoutHeight.get(idJournal).intValue();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Bottom items anchor the overlay to the thumbnail's right and top edges. Other items
		// position it with margins that depend on orientation.
		if (bottomAdapterMode)
		{
            //for bottom mode
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.journals_view_adapter_item_image_view);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.journals_view_adapter_item_image_view);
		} else
		{
			int topMargin;
			if (isLandscapeMode)
			{
				topMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top_landscape);
			} else
			{
				topMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top);
			}

			int leftMargin = isLandscapeMode ? context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_left_landscape) : context
					.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_label_new_offset);
			params.setMargins(leftMargin, topMargin, 0, 0);//left,top,right,bottom

			// In portrait, non-bottom items stack the overlay under the top block, matching the
			// thumbnail's place.
			if (!isLandscapeMode)
			{
				params.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_relative_top);
			}
		}
		linearLayout.setLayoutParams(params);
	}

	/**
	 * Shrinks the overlay from the left as progress grows, since it stays right-aligned to the
	 * thumbnail. With progress equal to ProgressHelper.DONE, the width becomes recorded width
	 * minus full width, which is 0 when both widths match. At half of DONE, half the thumbnail
	 * stays covered. The progress text changes only for queued or downloading states.
	 */
	public void updateDownloadProgress(int idJournal, int progress, short state)
	{
		LinearLayout linearLayout = arrayLinearLayoutProgress.get(idJournal);
		// Journals with no registered overlay skip the resize, but their progress is still stored.
		if (linearLayout != null)
		{
			// Assumes a bind has already recorded this journal's size; the overlay entry is only
			// put during a bind, after that seeding.
			int height = arrayLayoutHeight.get(idJournal).intValue();

			int progressStep = (int)((float)progress * downloadStep);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(arrayLayoutWidth.get(idJournal).intValue() - progressStep, height);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.journals_view_adapter_item_image_view);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.journals_view_adapter_item_image_view);

			if (!isLandscapeMode && !bottomAdapterMode)
			{
				params.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_relative_top);
			}

			linearLayout.setLayoutParams(params);
		}

		if (state == Journal.STATUS_STARTING_DOWNLOAD || state == Journal.STATUS_DOWNLOADING)
		{

			Button button = arrayButtonProgress.get(idJournal);

			arrayDownloadProgress.put(idJournal, progress);

			setDownloadProgress(button, idJournal);
		}
	}

	private void setDownloadProgress(Button button, int idJournal)
	{
		if (button != null)
		{
			// Scales progress against the unpack-start value to megabytes already loaded, then
			// rounds to one decimal. With progress at half of getStartUnpack and a 7 MB archive:
			// 0.5 × 7 = 3.5, so the string gets "3.5" and "7".
			double currentProgress = ((double) arrayDownloadProgress.get(idJournal)) * journalSizes.get(idJournal) / (double) ProgressHelper.getStartUnpack();
			currentProgress = Math.round(currentProgress * 10) / 10.0;

			//never show a negative progress
			if (currentProgress < 0)
			{
				currentProgress = 0;
			}

			button.setText(context.getString(R.string.journals_view_adapter_item_of, String.valueOf(currentProgress), String.valueOf(journalSizes.get(idJournal))));
		}
	}

	/**
	 * Turns a click into a callback with the journal and the action read from the clicked view's
	 * tag; used for the action and subscribe buttons.
	 */
	private class JournalClickListener implements View.OnClickListener
	{
		private Journal journal;
		
		JournalClickListener(Journal journal)
		{
			this.journal = journal;
		}

		@Override
		public void onClick(View v)
		{
			JournalsViewAdapterCallback.JournalAction action = (JournalsViewAdapterCallback.JournalAction) v.getTag();
			callback.onTopJournalAction(action, journal);
		}
	}
}
