/*
 * Intent helpers: one checks that some activity resolves an intent, and one builds an explicit
 * intent for ActivityMagazineList.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.lanlemex.viewer.ui.activities.ActivityMagazineList;

public class IntentUtils {

    /**
     * @return true if an activity can handle the intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent getJournalsListActivityIntent(Context context) {
        return new Intent(context, ActivityMagazineList.class);
    }
}
