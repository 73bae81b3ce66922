/*
 * Base activity that runs without a title bar, reports start and stop to LanlemexAnalytics, and
 * closes itself when a local broadcast with ACTION_FINISH_ACTIVITY arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy, so one such broadcast finishes every
 * instance of a subclass that has been created and not yet destroyed.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanlemex.viewer.LanlemexAnalytics;

public class BaseFullScreenActivity extends FragmentActivity {

    public static final String ACTION_FINISH_ACTIVITY = "action_finish_activity";
    private BaseFullScreenReceiver baseFullScreenReceiver;

    @SuppressLint("AppCompatMethod")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any content view is set, since Android only accepts window features
        // requested before that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        baseFullScreenReceiver = new BaseFullScreenReceiver();
        IntentFilter filter = new IntentFilter(ACTION_FINISH_ACTIVITY);
        LocalBroadcastManager.getInstance(this).registerReceiver(baseFullScreenReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LanlemexAnalytics.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LanlemexAnalytics.activityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard avoids unregistering a receiver when onCreate did not get as far as
        // registering it.
        if (baseFullScreenReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(baseFullScreenReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called whatever the default back handling did, so a back press always ends this
        // activity, even when the default handling only popped a fragment.
        finish();
    }

    private class BaseFullScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the intent and its action are checked first because equals is then called on
            // the action.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_FINISH_ACTIVITY)) {
                    finish();
                }
            }
        }
    }
}
