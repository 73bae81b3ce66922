/*
 * Popup activity whose content is a single FragmentPopupFeedback, handed to the inherited
 * replaceFragment after the base popup's onCreate has run.
 */
package net.lanlemex.viewer.ui.activities;

import android.os.Bundle;

import net.lanlemex.viewer.ui.fragments.FragmentPopupFeedback;

public class ActivityPopupFeedback extends ActivityBasePopup {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        replaceFragment(new FragmentPopupFeedback(), false, false);
    }
}
