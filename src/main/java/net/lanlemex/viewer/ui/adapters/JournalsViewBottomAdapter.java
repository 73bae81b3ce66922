/*
 * Feeds a grid of issues from a list of Journal objects. It inflates one item layout per cell and
 * leaves the filling of each cell to a JournalsViewAdapterHelper set up for bottom or landscape
 * mode. updateItems swaps the list and recomputes the tallest caption height before redrawing.
 * updateItemProgress changes one issue's download state and progress.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ViewUtil;

/**
 * The grid of issues below the top one (or in landscape, when the server asks for a grid).
 */
public class JournalsViewBottomAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final JournalsViewAdapterHelper helper;
    private final JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;

    /**
     * The list starts empty, so getCount is zero until the first updateItems.
     */
    private List<Journal> content = Collections.emptyList();

    public JournalsViewBottomAdapter(Context context, JournalsViewAdapterCallback callback, boolean landscapeAdapter, JournalThumbnailUtil.ThumbnailInfo thumbnailInfo) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // When no sizes are passed in, they are computed for landscape or portrait mode, and the
        // same info is used later for the caption heights.
        if (thumbnailInfo == null) {
            thumbnailInfo = landscapeAdapter ? JournalThumbnailUtil.calculateColumnsCountForBottomAdapterLandscape()
                    : JournalThumbnailUtil.getInstance().calculateSizeForBottomAdapter();
        }
        this.thumbnailInfo = thumbnailInfo;
        helper = new JournalsViewAdapterHelper(context, callback, thumbnailInfo, landscapeAdapter);
        helper.applyBottomAdapterMode(landscapeAdapter);
    }

    public void updateItems(List<Journal> journals) {
        // The list is held, not copied, so changes the caller makes to it show on the next redraw.
        content = journals;
        helper.setMaxTextViewHeight(ViewUtil.getMaxTextViewHeight(context, thumbnailInfo, journals));
        notifyDataSetChanged();
    }

    public void updateItemProgress(long journalId, int percent, short status) {
        // A linear search by id: only the first matching issue is handled, and an unknown id does
        // nothing.
        for (Journal journal : content) {
            if (journal.getId() == journalId) {
                // A full redraw happens only when the status changes; a new percent with the same
                // status goes straight to the helper.
                if (journal.getDownloadStatus() != status) {
                    journal.setDownloadStatus(status);
                    notifyDataSetChanged();
                }
                // The long id is narrowed to int for the helper, so ids beyond the int range wrap
                // around.
                helper.updateDownloadProgress((int) journalId, percent, status);
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.journals_view_bottom_adapter_item, parent, false);
        }
        helper.runBaseGetViewMethod(position, view, content.get(position));
        return view;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, not the journal id, so ids shift when the list
        // changes.
        return position;
    }
}
