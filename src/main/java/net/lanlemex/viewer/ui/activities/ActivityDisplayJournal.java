/*
 * Shows one journal, taken from the launching intent, in either a page-view or a table-view
 * fragment, and overlays an optional banner. Settings remembers which of the two fragments was
 * last shown. onCreate sets up an overlay action bar that starts hidden. initMagFromList then
 * loads the journal and places the first fragment on a fresh start. It uses a banner passed in the
 * intent, or otherwise asks LanlemexService for one. The fragments call back through
 * showNavigationUi and replaceFragment, which toggle the action bar and set the banner's
 * visibility from its screen flags. While resumed in non-Single builds, a local broadcast receiver
 * closes the activity when a journal-deleted broadcast arrives.
 */
package net.lanlemex.viewer.ui.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.banners.BannerHelper;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.sources.PageDataSource;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.fragments.FragmentJournalTableView;
import net.lanlemex.viewer.ui.fragments.FragmentJournalView;
import net.lanlemex.viewer.ui.fragments.IFragmentJournalListener;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.Log;

@SuppressWarnings("FieldCanBeLocal")
public class ActivityDisplayJournal
        extends AppCompatActivity implements IFragmentJournalListener {

    /**
     * Intent extra keys written by initActivity and read back in initMagFromList. Both sides must
     * use the same constant, or the journal lookup returns null and the activity throws.
     */
    private static final String MAGAZINE_EXTRA = "MagazineName";
    private static final String BANNER_EXTRA = "BANNER_EXTRA";
    protected Journal journal;
    protected ActionBar actionBar;
    protected int deviceOrientation;
    protected PageDataSource dataSource;

    private boolean onRetainNonConfigurationInstance = false;
    private BroadcastReceiver deleteReceiver;
    private View bannerView;
    /**
     * Guards addBanner so at most one banner view is added to layoutMain, even if addBanner is
     * reached twice.
     */
    private boolean isBannerAdded = false;
    /**
     * Holds the banner settings from the intent or from the service callback. It is assigned
     * before addBanner can set bannerView, so code that checks bannerView != null may dereference
     * it.
     */
    private LanlemexService.BannerResponse mBannerResponse;
    private FrameLayout layoutMain;

    @SuppressLint("AppCompatMethod")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.setApplicationContext(getApplicationContext());
        Log.i("Create magazine showing");

        // Must run before setContentView. Overlay mode draws the action bar over the journal
        // content, so showing and hiding the bar does not resize the page.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_display_journal);
        layoutMain = findViewById(R.id.activity_display_journal_main);
        actionBar = getSupportActionBar();
        // Only non-Single builds get the up arrow. Tapping it arrives in onOptionsItemSelected as
        // android.R.id.home and is handled as a back press.
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Single) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        }
        // The bar stays hidden until a fragment asks for it through showNavigationUi(true).
        actionBar.hide();
        deviceOrientation = DeviceUtils.getOrientation();
        // Throws when the intent has no journal, so journal is non-null from here on.
        initMagFromList(savedInstanceState);
        LanlemexAnalytics.journalReadingStarted(journal.getCaption());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fragment_journal_view, menu);
        return true;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        onRetainNonConfigurationInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Reads the journal from the intent, places the first fragment, then wires up the banner. A
     * banner passed in the intent is used at once; otherwise one is requested from LanlemexService
     * and added when the callback delivers it.
     */
    private void initMagFromList(Bundle savedInstanceState) {
        journal = (Journal) getIntent().getSerializableExtra(MAGAZINE_EXTRA);
        if (journal == null)
            throw new IllegalStateException("No journal in the MAGAZINE_EXTRA");
        initMagContinue(savedInstanceState);
        mBannerResponse = (LanlemexService.BannerResponse) getIntent().getSerializableExtra(BANNER_EXTRA);

        if (mBannerResponse != null && mBannerResponse.getBanner() != null) {
            // The second argument is true when the banner is flagged for any of three screens:
            // content reading, content navigation or page navigation.
            addBanner(mBannerResponse, mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentNavigation() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnPageNavigation());
        } else {
            // The wrapper forwards only the banner event. A null response, or one without a
            // banner, is ignored, and the activity then runs without a banner.
            LanlemexService.getInstance().getBannerInfo(new LanlemexServiceCallbackWrapper(new SimpleLanlemexServiceCallback() {
                @Override
                public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
                    if (bannerResponse != null && bannerResponse.getBanner() != null) {
                        mBannerResponse = bannerResponse;
                        addBanner(mBannerResponse, mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentNavigation() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnPageNavigation());
                    }
                }
            }));
        }
        // Created here, but registered only in onResume and only in non-Single builds.
        deleteReceiver = new JournalDeletedReceiver();
    }

    /**
     * BannerHelper decides whether the banner applies. The view is added hidden, and
     * showNavigationUi then sets its visibility for the current action bar state.
     */
    private void addBanner(LanlemexService.BannerResponse bannerResponse, boolean displayOnContent) {
        if (bannerResponse == null) {
            return;
        }
        BannerHelper bannerHelper = new BannerHelper();

        if (bannerHelper.shouldDisplayBanner(bannerResponse, displayOnContent) && !isBannerAdded) {
            bannerView = bannerHelper.getBannerView(this, bannerResponse);
            bannerView.setVisibility(View.GONE);
            layoutMain.addView(bannerView);
            isBannerAdded = true;
            showNavigationUi(actionBar.isShowing());
        }
    }

    /**
     * On recreation from saved state this does nothing, because the fragment manager restores the
     * fragment. On a fresh start it sets the title and opens the fragment type stored in Settings.
     */
    protected void initMagContinue(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }

        actionBar.setTitle(journal.getCaption());

        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_extra_journal", journal);
        Fragment f;
        // 0 selects the page view and 1 the table view, the same codes that replaceFragment
        // stores. Any other stored value throws.
        switch (Settings.getLatestActivityDisplayJournalFragment()) {
            case 0: {
                // Looks the fragment up by its class name, the tag that replaceFragment gives it,
                // and creates one only if none exists.
                f = getSupportFragmentManager().findFragmentByTag(FragmentJournalView.class.getName());
                if (f == null)
                    f = new FragmentJournalView();
            }
            break;
            case 1: {
                f = getSupportFragmentManager().findFragmentByTag(FragmentJournalTableView.class.getName());
                if (f == null)
                    f = new FragmentJournalTableView();
            }
            break;
            default:
                throw new IllegalArgumentException("Unhandled fragment type");
        }

        f.setArguments(bundle);
        // No back-stack entry is added, so back does not pop this first fragment.
        replaceFragment(f, false, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home/up item is handled. Returning false for the rest lets other handlers
        // process them.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onStart() {
        Log.i("Start magazine showing");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i("Resume magazine showing");
        super.onResume();
        // Single builds never register the receiver, and onPause skips unregistering under the
        // same test. The two checks must stay matched so registering and unregistering pair up.
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Single)
            return;

        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver,
                    new IntentFilter(LanlemexService.JOURNAL_DELETED));
        }
    }

    @Override
    protected void onPause() {
        Log.i("Pause magazine showing");
        super.onPause();
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Single)
            return;

        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        }
    }

    @Override
    protected void onStop() {
        Log.i("Stop magazine showing");
        super.onStop();
    }

    /**
     * Called by the fragments to show or hide navigation. Showing reveals the action bar and shows
     * the banner only if it is flagged for content navigation; otherwise the banner keeps its
     * current visibility. Hiding sets the banner from the content-reading flag and hides the bar.
     * For example, a banner flagged only for content reading becomes visible on the first hide and
     * then stays visible in both states.
     */
    @Override
    public void showNavigationUi(boolean isVisible) {
        if (isVisible) {
            LanlemexAnalytics.navigationShown();
            actionBar.show();
            if (bannerView != null && mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentNavigation()) {
                bannerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (bannerView != null) {
                if (mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead()) {
                    bannerView.setVisibility(View.VISIBLE);
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }
            actionBar.hide();
        }
    }

    @Override
    public void replaceFragment(Fragment f, boolean addToBackStack, boolean clearBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Tagging with the class name lets initMagContinue find this fragment again by that name.
        transaction.replace(R.id.activity_display_journal_fragment_content, f, f.getClass().getName());

        if (addToBackStack) {
            transaction.addToBackStack(f.getClass().getName());
        }

        if (clearBackStack) {
            // popBackStack only queues the pop, so the count read by the loop does not shrink
            // meanwhile. The loop therefore queues one pop per existing entry.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
                getSupportFragmentManager().popBackStack();
            }
        }
        // Commits even after the activity state has been saved, accepting that the change may be
        // lost on restore rather than throwing.
        transaction.commitAllowingStateLoss();
        // The 0 or 1 stored here is what initMagContinue and onBackPressed read later. The banner
        // then follows the content-reading flag in the page view and the page-navigation flag in
        // the table view.
        if (f.getClass().getName().equals(FragmentJournalView.class.getName())) {
            Settings.setLatestActivityDisplayJournalFragment(0);
            if (bannerView != null) {
                if (mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead()) {
                    bannerView.setVisibility(View.VISIBLE);
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }
        }
        if (f.getClass().getName().equals(FragmentJournalTableView.class.getName())) {
            Settings.setLatestActivityDisplayJournalFragment(1);
            if (bannerView != null) {
                if (mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnPageNavigation()) {
                    bannerView.setVisibility(View.VISIBLE);
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The default back handling runs first. If the stored choice is the table view (1), a new page
     * view then replaces it with the back stack cleared, and replaceFragment stores 0.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (Settings.getLatestActivityDisplayJournalFragment() == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_extra_journal", journal);
            Fragment f = new FragmentJournalView();
            f.setArguments(bundle);
            replaceFragment(f, false, true);
        }
    }

    /**
     * Builds the launch intent with the application context, so callers need no activity of their
     * own. A null banner is left out of the intent, which makes the activity request one from the
     * service.
     */
    public static Intent initActivity(Journal journal, LanlemexService.BannerResponse bannerResponse) {
        Intent i = new Intent(MagazineApplication.getInstance(), ActivityDisplayJournal.class);
        i.putExtra(MAGAZINE_EXTRA, journal);
        if (bannerResponse != null) {
            i.putExtra(BANNER_EXTRA, bannerResponse);
        }
        return i;
    }

    /**
     * Finishes the reader on any JOURNAL_DELETED broadcast; the intent is not checked for which
     * journal was deleted.
     */
    class JournalDeletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            if (intent.getAction().equals(LanlemexService.JOURNAL_DELETED)) {
                ActivityDisplayJournal.this.finish();
            }
        }
    }

    /**
     * Narrows the service callback to the banner event used here.
     */
    private interface SimpleLanlemexServiceCallback {
        void onBannerLoaded(LanlemexService.BannerResponse bannerResponse);
    }

    /**
     * Adapts LanlemexServiceCallback to SimpleLanlemexServiceCallback. Banner results are
     * forwarded if a callback was given, and both journal-list events are ignored.
     */
    private static class LanlemexServiceCallbackWrapper implements LanlemexServiceCallback {

        private SimpleLanlemexServiceCallback callback;

        LanlemexServiceCallbackWrapper(SimpleLanlemexServiceCallback simpleLanlemexServiceCallback) {
            this.callback = simpleLanlemexServiceCallback;
        }

        @Override
        public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
            if (callback != null) {
                callback.onBannerLoaded(bannerResponse);
            }
        }

        @Override
        public void onNetworkJournalsLoaded(ServerDataJournal journals) {

        }

        @Override
        public void onNetworkJournalsLoadingFailed(Error error) {

        }
    }
}
