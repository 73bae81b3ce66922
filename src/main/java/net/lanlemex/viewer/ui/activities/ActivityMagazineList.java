/*
 * Shows the channel's issues and routes the user's actions on them to the service, billing and
 * dialogs. onCreate builds all four views and their adapters once and registers two local
 * receivers. It then goes through the first-start checks, and asks the service for the database
 * data only when none of them stops it. Each database result is shown at once. For builds other
 * than Viewer, or when a user is logged in, a server request follows, and its result replaces the
 * list through the same showJournals. Download progress broadcasts go to whichever view is
 * visible, and the subscriptions kept from the last server result feed the subscribe dialog.
 */
package net.lanlemex.viewer.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.model.server.Subscriptions;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.DownloadStatusUpdateIntent;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.listeners.IGetDatabaseJournals;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.stubs.Billing;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewBottomAdapter;
import net.lanlemex.viewer.ui.adapters.JournalsViewLandscapeAdapter;
import net.lanlemex.viewer.ui.adapters.JournalsViewListAdapter;
import net.lanlemex.viewer.ui.customviews.TopJournalView;
import net.lanlemex.viewer.ui.dialogs.AppsFlyerDialogFragment;
import net.lanlemex.viewer.ui.dialogs.ClearConfirmationFragment;
import net.lanlemex.viewer.ui.dialogs.DeleteConfirmationFragment;
import net.lanlemex.viewer.ui.dialogs.RateMeDialogFragment;
import net.lanlemex.viewer.ui.dialogs.SelectRegionsDialogFragment;
import net.lanlemex.viewer.ui.dialogs.SelectRegionsDialogFragmentCallback;
import net.lanlemex.viewer.ui.dialogs.SubscriptionsDialogFragment;
import net.lanlemex.viewer.ui.fragments.FragmentPopupLogin;

/**
 * The launcher: the channel's issues, first from the database, then from the server.
 * Portrait: the newest issue on top, the rest in a grid (or in rows by series);
 * landscape: a carousel, or the grid when the server asks for it. A first start shows the explanation and
 * asks for the tracking consent; a build with regions asks for the region first.
 */
public class ActivityMagazineList extends AppCompatActivity implements JournalsViewAdapterCallback,
        IGetDatabaseJournals, LanlemexServiceCallback, SelectRegionsDialogFragmentCallback {

    /**
     * Series id of the extra row that collects issues whose series is -1. The long is boxed to a
     * Long for containsKey, so it matches the map's keys.
     */
    private static final long NO_SERIES = -1;
    /**
     * The rate dialog shows only on the start whose returned count equals exactly 5. Later starts
     * return higher counts and do not show it again.
     */
    private static final int RATE_ME_STARTS = 5;

    private TopJournalView topJournalView;
    private GridView gridView;
    private ListView seriesListView;
    private ViewPager pager;

    private JournalsViewBottomAdapter bottomAdapter;
    private JournalsViewListAdapter seriesAdapter;
    private JournalsViewLandscapeAdapter landscapeAdapter;
    private Subscriptions subscriptions;

    /**
     * Either login action reloads from the database. That result then starts a fresh server
     * request, as onDatabaseJournalsAndSeriesLoaded does on every load.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LanlemexService.getInstance().getJournalsAndSeriesFromDatabase(ActivityMagazineList.this);
        }
    };

    private final BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress goes to one place only: the carousel when it is visible, otherwise the top
            // view plus either the series rows or the grid. The visibilities checked here are the
            // ones set by the last showJournals call.
            long id = DownloadStatusUpdateIntent.getMagId(intent);
            int percent = DownloadStatusUpdateIntent.getPercent(intent);
            // The status arrives as an int and is narrowed to short, the type the adapters'
            // updateItemProgress takes.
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

        // The adapters take the orientation once, when they are created. showJournals reads it
        // again on each call to choose the layout.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        topJournalView.setCallbackAndInitHelper(this);
        // The top view starts empty and is filled only by showJournals.
        topJournalView.clear();
        bottomAdapter = new JournalsViewBottomAdapter(this, this, landscape, null);
        gridView.setAdapter(bottomAdapter);
        seriesAdapter = new JournalsViewListAdapter(this, this, landscape, null);
        seriesListView.setAdapter(seriesAdapter);
        landscapeAdapter = new JournalsViewLandscapeAdapter(this, this);
        pager.setAdapter(landscapeAdapter);
        // The carousel adapter updates its pages from the selected position and the scroll offset,
        // which are forwarded unchanged.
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

        // Both receivers are registered before any early return below. So they are active on every
        // path through onCreate and match the two unregister calls in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, DownloadStatusUpdateIntent.filter());
        IntentFilter loginFilter = new IntentFilter("action_login_performed");
        loginFilter.addAction("ACTION_COUPONS_LOGIN_PERFORMED");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, loginFilter);

        // The flag defaults to true. This activity only reads it, and the list keeps loading
        // behind the explanation screen.
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("firstrun", true)) {
            startActivity(new Intent(this, ActivityExplanation.class));
        }
        // Without consent the rest is skipped: no rate dialog, no region prompt and no journal
        // load in this onCreate.
        if (!Settings.isAppsFlyerDialogAccepted()) {
            new AppsFlyerDialogFragment().show(getSupportFragmentManager(), AppsFlyerDialogFragment.class.getName());
            return;
        }
        // The counter is incremented only on starts that pass the consent check, so starts without
        // consent are not counted.
        if (Settings.incrementRateMeCount() == RATE_ME_STARTS) {
            new RateMeDialogFragment().show(getSupportFragmentManager(), RateMeDialogFragment.class.getName());
        }
        // In a build with regions, the first load waits for a region. onChannelSelected then
        // stores the channel and starts the load instead.
        if (BuildConfiguration.isRegionsSupported && !Settings.isRegionSelected()) {
            new SelectRegionsDialogFragment().show(getSupportFragmentManager(), SelectRegionsDialogFragment.class.getName());
            return;
        }
        // The answer arrives in onDatabaseJournalsAndSeriesLoaded.
        LanlemexService.getInstance().getJournalsAndSeriesFromDatabase(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_magazine_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The login and coupons entries follow the server's feature flags each time the menu is
        // prepared. The region entry follows only the build setting.
        menu.findItem(R.id.menu_item_login).setVisible(ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_LOGIN));
        menu.findItem(R.id.menu_item_coupons).setVisible(ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_COUPONS));
        menu.findItem(R.id.menu_item_select_region).setVisible(BuildConfiguration.isRegionsSupported);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_login:
                // Both login entries open the same popup activity. The extra chooses viewer or
                // coupon login.
                startActivity(new Intent(this, ActivityPopupLogin.class)
                        .putExtra(FragmentPopupLogin.BUNDLE_LOGIN_TYPE, FragmentPopupLogin.LOGIN_TYPE_VIEWER));
                return true;
            case R.id.menu_item_coupons:
                startActivity(new Intent(this, ActivityPopupLogin.class)
                        .putExtra(FragmentPopupLogin.BUNDLE_LOGIN_TYPE, FragmentPopupLogin.LOGIN_TYPE_COUPONS));
                return true;
            case R.id.menu_item_feedback:
                startActivity(new Intent(this, ActivityPopupFeedback.class));
                return true;
            case R.id.menu_item_select_region:
                new SelectRegionsDialogFragment().show(getSupportFragmentManager(), SelectRegionsDialogFragment.class.getName());
                return true;
            case R.id.menu_item_clear_library:
                ClearConfirmationFragment.newInstance().show(getSupportFragmentManager(), ClearConfirmationFragment.class.getName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChannelSelected(int channel) {
        // The channel must be saved before the reload, so that getChannelId returns it for the
        // server request that follows. A channel of -1 makes getChannelId fall back to the channel
        // from the assets.
        Settings.setSelectedRegionChannel(channel);
        LanlemexService.getInstance().getJournalsAndSeriesFromDatabase(this);
    }

    /**
     * Left empty: this screen only asks for the combined journals-and-series load.
     */
    @Override
    public void onDatabaseJournalsLoaded(List<Journal> journalsFromDataBase) {
    }

    @Override
    public void onDatabaseJournalsAndSeriesLoaded(Pair<List<Journal>, List<Series>> databaseData) {
        showJournals(databaseData.first, databaseData.second);
        // In the Viewer build the server is asked only once a user is logged in. Other builds
        // always ask after showing the database data.
        if (BuildConfiguration.appType != BuildConfiguration.AppType.Viewer || Settings.getCurrentUsername() != null) {
            LanlemexService.getInstance().getJournalsFromServer(this);
        }
    }

    @Override
    public void onNetworkJournalsLoaded(ServerDataJournal serverDataJournals) {
        // With no usable answer, the database list stays on screen and only a toast is shown.
        if (serverDataJournals == null) {
            Toast.makeText(this, R.string.journal_list_cant_load, Toast.LENGTH_LONG).show();
            return;
        }
        // The no-user code gets its own message; any other error text is shown as an invalid
        // password. The list shown before stays.
        if (serverDataJournals.getError() != null) {
            Toast.makeText(this, LanlemexService.COUPONS_ERROR_NO_USER.equals(serverDataJournals.getError())
                    ? R.string.no_user : R.string.invalid_password, Toast.LENGTH_LONG).show();
            return;
        }
        // Kept for subscribe(). It stays null until a server result without an error arrives.
        subscriptions = serverDataJournals.getSubscriptions();
        showJournals(serverDataJournals.getJournals(), serverDataJournals.getSeries());
    }

    @Override
    public void onNetworkJournalsLoadingFailed(Error error) {
        Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBannerLoaded(LanlemexService.BannerResponse response) {
    }

    /**
     * Chooses the layout from the orientation, the server's landscape-grid flag and whether there
     * are series. Portrait shows the first issue in the top view and the rest in the grid or
     * series rows. Landscape shows every issue in the carousel, or in the grid or rows without a
     * top view when the server asks for the grid. Example: portrait, 5 issues, 2 series puts issue
     * 0 on top and groups issues 1 to 4 by series.
     */
    private void showJournals(List<Journal> journals, List<Series> series) {
        // An empty list hides all four views, including any that were shown before.
        if (journals.isEmpty()) {
            topJournalView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            seriesListView.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            return;
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean grid = !landscape || ServerConfiguration.getInstance().useGridViewForLandscape();
        // Series rows only replace the grid; the carousel never groups by series.
        boolean bySeries = grid && series != null && !series.isEmpty();
        List<Journal> gridJournals = journals;
        if (!landscape) {
            topJournalView.updateItems(journals);
            topJournalView.setVisibilityToChildren(View.VISIBLE);
            // subList is a view of the list, not a copy. The first issue is left out because the
            // top view shows it; with a single issue the grid part is empty.
            gridJournals = journals.subList(1, journals.size());
        }
        topJournalView.setVisibility(landscape ? View.GONE : View.VISIBLE);
        pager.setVisibility(grid ? View.GONE : View.VISIBLE);
        gridView.setVisibility(grid && !bySeries ? View.VISIBLE : View.GONE);
        seriesListView.setVisibility(bySeries ? View.VISIBLE : View.GONE);
        if (!grid) {
            landscapeAdapter.updateItems(journals);
        } else if (bySeries) {
            // Issues are grouped by their series id in list order, so each row keeps the order the
            // issues had in the list.
            HashMap<Long, List<Journal>> journalsBySeries = new HashMap<>();
            for (Journal journal : gridJournals) {
                if (!journalsBySeries.containsKey(journal.getSeries())) {
                    journalsBySeries.put(journal.getSeries(), new ArrayList<Journal>());
                }
                journalsBySeries.get(journal.getSeries()).add(journal);
            }
            List<Series> rows = new ArrayList<>();
            // Rows follow the order of the series list and skip series that have no issue here.
            // Example: series 7, 9, 12 with issues only in 9 and 12 give rows 9 and 12.
            for (Series row : series) {
                if (journalsBySeries.containsKey(row.getId())) {
                    rows.add(row);
                }
            }
            // Issues without a series get one last row, built here with id -1 and no name.
            if (journalsBySeries.containsKey(NO_SERIES)) {
                Series withoutSeries = new Series();
                withoutSeries.setId(NO_SERIES);
                rows.add(withoutSeries);
            }
            // The adapter gets the rows together with the flat list and the map from series id to
            // that series' issues.
            seriesAdapter.updateItems(rows, new Pair<List<Journal>, HashMap<Long, List<Journal>>>(gridJournals, journalsBySeries));
        } else {
            bottomAdapter.updateItems(gridJournals);
        }
    }

    @Override
    public void onTopJournalAction(JournalAction action, Journal journal) {
        // Every issue view of this screen reports here. DELETE and SUBSCRIBE only open dialogs;
        // the other actions act at once.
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
            case BUY:
                // The issue is marked bought and downloaded only when the purchase returns true.
                // Otherwise nothing changes.
                if (Billing.purchase(this, journal.getSKU_JOURNAL())) {
                    journal.setPurchased(true);
                    LanlemexService.getInstance().startJournalDownload(journal);
                }
                break;
            case SUBSCRIBE:
                subscribe(journal);
                break;
        }
    }

    private void subscribe(final Journal journal) {
        // Does nothing until a server result with subscriptions has arrived.
        if (subscriptions == null || subscriptions.getSubscriptions() == null) {
            return;
        }
        final List<Subscriptions.Subscription> offers = subscriptions.getSubscriptions();
        // Titles and offers share the same index, so the index the dialog returns picks the
        // matching offer.
        String[] titles = new String[offers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = offers.get(i).getTitle();
        }
        SubscriptionsDialogFragment.newInstance(titles, new SubscriptionsDialogFragment.SubscriptionsDialogFragmentListener() {
            @Override
            public void onSubscriptionSelected(int which) {
                Subscriptions.Subscription offer = offers.get(which);
                // Only a successful purchase is sent to the server, with the issue's SKU, the
                // offer identifier, the current time in milliseconds and the offer's months.
                if (Billing.purchase(ActivityMagazineList.this, offer.getIdentifier())) {
                    LanlemexService.getInstance().sendSubriptionToServer(journal.getSKU_JOURNAL(), offer.getIdentifier(),
                            System.currentTimeMillis(), offer.getMonths());
                }
            }
        }).show(getSupportFragmentManager(), SubscriptionsDialogFragment.class.getName());
    }
}
