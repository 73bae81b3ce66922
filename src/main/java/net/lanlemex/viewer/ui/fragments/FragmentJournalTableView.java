/*
 * Shows an issue's pages as a grid of numbered thumbnails and opens the tapped page in a
 * FragmentJournalView. The issue comes from the fragment's arguments. Its page list is read
 * through PageDataSource, and each thumbnail is loaded from the issue's directory on disk using
 * the background for the current orientation. The hosting activity, cast to
 * IFragmentJournalListener on attach, performs the fragment switch and is asked to show the
 * navigation UI.
 */
package net.lanlemex.viewer.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.PageDataSource;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

/**
 * The page table of an issue: a thumbnail per page; a tap opens that page.
 */
public class FragmentJournalTableView extends Fragment {

    private IFragmentJournalListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement IFragmentJournalListener.
        listener = (IFragmentJournalListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal_table_view, container, false);
        // The arguments must hold the journal under BUNDLE_EXTRA_JOURNAL, and the page list is
        // built from it synchronously while the view is created.
        final Journal journal = (Journal) getArguments().getSerializable(FragmentJournalView.BUNDLE_EXTRA_JOURNAL);
        final List<Page> pages = new PageDataSource(journal).getMagazine().getPages();
        // This directory is the prefix of each page's background file name, joined by plain string
        // concatenation.
        final String magazinePath = FileManager.getInstance().getMagazineDirectory(journal);

        GridView gridView = (GridView) view.findViewById(R.id.fragment_journal_table_view_grid);
        gridView.setAdapter(new ArrayAdapter<Page>(getActivity(), R.layout.fragment_journal_table_view_item, pages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused when the grid offers one, so each field is set again
                // on every call.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.fragment_journal_table_view_item, parent, false);
                Page page = getItem(position);
                // The orientation is read each time a cell is bound, so thumbnails drawn after a
                // rotation use that orientation's background.
                String background = page.getBackgroundFilename(page.getBackgroundType(DeviceUtils.getOrientation()));
                // The label below shows the page number counted from 1, so position 0 is shown as
                // 1.
                ImageDownloaderWrapper.loadFromFileSystemAndDisplay(magazinePath + background,
                        (ImageView) item.findViewById(R.id.fragment_journal_table_view_item_image));
                ((TextView) item.findViewById(R.id.fragment_journal_table_view_item_number)).setText(String.valueOf(position + 1));
                return item;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(FragmentJournalView.BUNDLE_EXTRA_JOURNAL, journal);
                // The zero-based grid position is passed as the page, the same index the cell
                // shows as position + 1.
                bundle.putInt(FragmentJournalView.BUNDLE_EXTRA_PAGE, position);
                Fragment journalView = new FragmentJournalView();
                journalView.setArguments(bundle);
                // The listener swaps this table for the page view.
                listener.replaceFragment(journalView, false, true);
            }
        });
        // Asked each time the view is created, including when the user returns to the table.
        listener.showNavigationUi(true);
        return view;
    }
}
