/*
 * Lists series as rows, each row holding a grid of that series' journals. getView builds a fresh
 * row on every call with its own JournalsViewBottomAdapter, fed with the journals found in
 * pair.second under the series id. The row's adapter is kept in rowAdapters by position, so
 * updateItemProgress can reach every row's grid. updateItems must run before rows are drawn,
 * because getView reads pair.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;

public class JournalsViewListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;

    private List<Series> content = Collections.emptyList();
    private int maxTextViewHeight;
    private Pair<List<Journal> , HashMap<Long, List<Journal>>> pair;
    private JournalsViewAdapterCallback callback;
    private GridView gridView;
    private JournalsViewBottomAdapter bottomAdapter;
    /**
     * One grid adapter per row position; redrawing a row replaces its earlier adapter, so progress
     * updates reach only the latest one.
     */
    private final HashMap<Integer, JournalsViewBottomAdapter> rowAdapters = new HashMap<>();
    private boolean bottomAdapterModeLandscape;

    public JournalsViewListAdapter(Context context, JournalsViewAdapterCallback catalogCallback, boolean landscapeAdapter, JournalThumbnailUtil.ThumbnailInfo thumbnailInfo) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bottomAdapterModeLandscape = landscapeAdapter;
        this.callback = catalogCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call inflates a new row and creates a new grid adapter.
        View view = layoutInflater.inflate(R.layout.list_view_line, parent, false);
        bottomAdapter = new JournalsViewBottomAdapter(context, callback, bottomAdapterModeLandscape, null);
        rowAdapters.put(position, bottomAdapter);
        // A series with no entry in the map gets null from HashMap.get, and that null is passed on
        // to updateItems as it is.
        bottomAdapter.updateItems(pair.second.get(content.get(position).getId()));
        ((TextView) view.findViewById(R.id.header)).setText(content.get(position).getName());
        gridView = (GridView) view.findViewById(R.id.activity_magazine_list_gridview);
        gridView.setAdapter(bottomAdapter);
        return view;
    }

    public void updateItems (List<Series> seriesList, Pair<List<Journal>, HashMap<Long, List<Journal>>> pair) {
        this.content = seriesList;
        this.pair = pair;
        notifyDataSetChanged();
    }
    public void updateItemProgress (long journalId, int percent, short status) {
        for (JournalsViewBottomAdapter rowAdapter : rowAdapters.values()) {
            rowAdapter.updateItemProgress(journalId, percent, status);
        }
    }

    /**
     * Only the series list is reset; pair and rowAdapters keep their previous contents.
     */
    public void clear() {
        content = Collections.emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int i) {
        return content.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids do not stay with a series across updateItems.
        return i;
    }

}
