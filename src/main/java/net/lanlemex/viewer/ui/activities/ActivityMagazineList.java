package net.lanlemex.viewer.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.DownloadStatusUpdateIntent;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.listeners.IGetDatabaseJournals;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewBottomAdapter;
import net.lanlemex.viewer.ui.adapters.JournalsViewLandscapeAdapter;
import net.lanlemex.viewer.ui.adapters.JournalsViewListAdapter;
import net.lanlemex.viewer.ui.customviews.TopJournalView;
import net.lanlemex.viewer.ui.dialogs.ClearConfirmationFragment;
import net.lanlemex.viewer.ui.dialogs.DeleteConfirmationFragment;

/**
 * The launcher: the channel's issues, first from the database, then from the server.
 * Portrait: the newest issue on top, the rest in a grid (or in rows by series);
 * landscape: a carousel, or the grid when the server asks for it.
 */
public class ActivityMagazineList extends AppCompatActivity implements JournalsViewAdapterCallback,
        IGetDatabaseJournals, LanlemexServiceCallback {

    private static final long NO_SERIES = -1;

    private TopJournalView topJournalView;
    private GridView gridView;
    private ListView seriesListView;
    private ViewPager pager;

    private JournalsViewBottomAdapter bottomAdapter;
    private JournalsViewListAdapter seriesAdapter;
    private JournalsViewLandscapeAdapter landscapeAdapter;

    private final BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = DownloadStatusUpdateIntent.getMagId(intent);
            int percent = DownloadStatusUpdateIntent.getPercent(intent);
            short status = (short) DownloadStatusUpdateIntent.getStatus(intent);
            if (pager.getVisibility() == View.VISIBLE) {
                landscapeAdapter.updateItemProgress(id, percent, status);
                return;
            }
            topJournalView.updateItemProgress(id, percent, status);
            if (seriesListView.getVisibility() == View.VISIBLE) {
                seriesAdapter.updateItemProgress(id, percent, status);
            } else {
                bottomAdapter.updateItemProgress(id, percent, status);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_list);
        topJournalView = (TopJournalView) findViewById(R.id.activity_magazine_list_top_journal);
        gridView = (GridView) findViewById(R.id.activity_magazine_list_gridview);
        seriesListView = (ListView) findViewById(R.id.activity_magazine_list_series);
        pager = (ViewPager) findViewById(R.id.activity_magazine_list_pager);

        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        topJournalView.setCallbackAndInitHelper(this);
        topJournalView.clear();
        bottomAdapter = new JournalsViewBottomAdapter(this, this, landscape, null);
        gridView.setAdapter(bottomAdapter);
        seriesAdapter = new JournalsViewListAdapter(this, this, landscape, null);
        seriesListView.setAdapter(seriesAdapter);
        landscapeAdapter = new JournalsViewLandscapeAdapter(this, this);
        pager.setAdapter(landscapeAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                landscapeAdapter.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                landscapeAdapter.onPageScrolled(position, positionOffset);
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, DownloadStatusUpdateIntent.filter());
        LanlemexService.getInstance().getJournalsFromDatabaseKORVL(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_magazine_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_clear_library) {
            ClearConfirmationFragment.newInstance().show(getSupportFragmentManager(), ClearConfirmationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDatabaseJournalsLoaded(List<Journal> journalsFromDataBase) {
    }

    @Override
    public void onDatabaseJournalsLoadedKORVL(Pair<List<Journal>, List<Series>> databaseData) {
        showJournals(databaseData.first, databaseData.second);
        LanlemexService.getInstance().getJournalsFromServer(this);
    }

    @Override
    public void onNetworkJournalsLoaded(ServerDataJournal serverDataJournals) {
        if (serverDataJournals == null) {
            Toast.makeText(this, R.string.journal_list_cant_load, Toast.LENGTH_LONG).show();
            return;
        }
        showJournals(serverDataJournals.getMap(), serverDataJournals.getSeries());
    }

    @Override
    public void onNetworkJournalsLoadingFailed(Error error) {
        Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBannerLoaded(LanlemexService.BannerResponse response) {
    }

    private void showJournals(List<Journal> journals, List<Series> series) {
        if (journals.isEmpty()) {
            return;
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean grid = !landscape || ServerConfiguration.getInstance().useGridViewForLandscape();
        boolean bySeries = grid && series != null && !series.isEmpty();
        List<Journal> gridJournals = journals;
        if (!landscape) {
            topJournalView.updateItems(journals);
            topJournalView.setVisibilityToChildren(View.VISIBLE);
            gridJournals = journals.subList(1, journals.size());
        }
        topJournalView.setVisibility(landscape ? View.GONE : View.VISIBLE);
        pager.setVisibility(grid ? View.GONE : View.VISIBLE);
        gridView.setVisibility(grid && !bySeries ? View.VISIBLE : View.GONE);
        seriesListView.setVisibility(bySeries ? View.VISIBLE : View.GONE);
        if (!grid) {
            landscapeAdapter.updateItems(journals);
        } else if (bySeries) {
            HashMap<Long, List<Journal>> journalsBySeries = new HashMap<>();
            for (Journal journal : gridJournals) {
                if (!journalsBySeries.containsKey(journal.getSeries())) {
                    journalsBySeries.put(journal.getSeries(), new ArrayList<Journal>());
                }
                journalsBySeries.get(journal.getSeries()).add(journal);
            }
            List<Series> rows = new ArrayList<>(series);
            if (journalsBySeries.containsKey(NO_SERIES)) {
                Series withoutSeries = new Series();
                withoutSeries.setId(NO_SERIES);
                rows.add(withoutSeries);
            }
            seriesAdapter.updateItems(rows, new Pair<List<Journal>, HashMap<Long, List<Journal>>>(gridJournals, journalsBySeries));
        } else {
            bottomAdapter.updateItems(gridJournals);
        }
    }

    @Override
    public void onTopJournalAction(JournalAction action, Journal journal) {
        switch (action) {
            case DOWNLOAD:
                LanlemexService.getInstance().startJournalDownload(journal);
                break;
            case CANCEL_DOWNLOAD:
                LanlemexService.getInstance().cancelJournalDownload(journal);
                break;
            case OPEN:
                startActivity(ActivityDisplayJournal.initActivity(journal, null));
                break;
            case DELETE:
                DeleteConfirmationFragment.newInstance(journal).show(getSupportFragmentManager(), DeleteConfirmationFragment.class.getName());
                break;
        }
    }
}
