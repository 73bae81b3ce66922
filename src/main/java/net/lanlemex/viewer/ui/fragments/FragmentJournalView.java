/*
 * Shows a journal's pages in a CustomViewPager and relays pager events to the host activity.
 * onCreateView reads a Serializable Journal from the arguments, builds its Magazine through
 * PageDataSource and finds its directory through FileManager. It wires the pager and a
 * CustomPageAdapter to both, opens the requested page and hides the navigation. After that, pager
 * callbacks toggle the navigation through the listener and reset the page being left. The
 * pages-table menu item replaces this fragment with FragmentJournalTableView.
 */
package net.lanlemex.viewer.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.PageDataSource;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.view.CustomPageAdapter;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomOnPageChangeListener;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.OnShowOptionMenuListener;

/**
 * The pages of an issue in a swipeable, zoomable pager. A tap at the top or the bottom shows or hides the navigation.
 */
public class FragmentJournalView extends Fragment implements OnShowOptionMenuListener, CustomOnPageChangeListener {

    /**
     * Argument key for the Journal, which must be Serializable. getArguments() must be set before
     * onCreateView, or the journal lookup fails with a NullPointerException.
     */
    static final String BUNDLE_EXTRA_JOURNAL = "bundle_extra_journal";
    /**
     * Optional argument key for the starting page index; when it is absent the pager opens at page
     * 0.
     */
    static final String BUNDLE_EXTRA_PAGE = "bundle_extra_page";

    private IFragmentJournalListener listener;
    private CustomViewPager pager;
    private CustomPageAdapter adapter;
    /**
     * Starts false, which matches the hidden navigation that onCreateView requests.
     */
    private boolean navigationUiVisible;
    /**
     * Index of the page now shown, so that it can be reset when the user swipes away.
     */
    private int currentPosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements IFragmentJournalListener.
        listener = (IFragmentJournalListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onOptionsItemSelected receives the pages-table item.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_journal_view, container, false);
        Journal journal = (Journal) getArguments().getSerializable(BUNDLE_EXTRA_JOURNAL);
        Magazine magazine = new PageDataSource(journal).getMagazine();
        String magazinePath = FileManager.getInstance().getMagazineDirectory(journal);
        view.setBackgroundResource(magazine.getBackgroundDocumentResource());

        pager = (CustomViewPager) view.findViewById(R.id.fragment_journal_view_pager);
        pager.setMagazinePath(magazinePath);
        pager.setMagazine(magazine);
        pager.setOnShowOptionMenuListener(this);
        pager.setCustomOnPageChangeListener(this);
        // Gets savedInstanceState so the adapter can work with the state the pager saved. The last
        // argument is true for magazines without portrait orientation.
        adapter = new CustomPageAdapter(getActivity(), pager, magazine.getPages(), magazinePath, savedInstanceState,
                magazine.getBackgroundDocumentColorInteger(), !magazine.hasPortraitOrientation());
        pager.setAdapter(adapter);
        currentPosition = getArguments().getInt(BUNDLE_EXTRA_PAGE, 0);
        pager.setCurrentItem(currentPosition);
        // Navigation starts hidden, in step with navigationUiVisible being false.
        listener.showNavigationUi(false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager is null if state is saved before onCreateView has run.
        if (pager != null) {
            pager.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_pages_table) {
            Fragment tableView = new FragmentJournalTableView();
            // Passes the same Bundle on, so the table view gets the same journal and page keys.
            tableView.setArguments(getArguments());
            listener.replaceFragment(tableView, true, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowOptionsMenu() {
        // Toggles the flag, so the first call shows the navigation and the second hides it.
        navigationUiVisible = !navigationUiVisible;
        listener.showNavigationUi(navigationUiVisible);
    }

    @Override
    public boolean isNavigationUiVisible() {
        return navigationUiVisible;
    }

    @Override
    public void onPageSelectedCustom(int position) {
        // Resets the page being left before the new position is stored; swapping these two lines
        // would reset the new page instead. For example, a swipe from 3 to 4 restores page 3, then
        // currentPosition becomes 4.
        adapter.restorePageToDefault(currentPosition);
        currentPosition = position;
    }

    @Override
    public void onPageShownCustom(int position) {
    }
}
