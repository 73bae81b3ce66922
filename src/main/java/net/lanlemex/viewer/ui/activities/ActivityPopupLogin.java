/*
 * Popup activity hosting a FragmentPopupLogin, which receives the launching intent's extras
 * unchanged as its arguments.
 */
package net.lanlemex.viewer.ui.activities;

import android.os.Bundle;

import net.lanlemex.viewer.ui.fragments.FragmentPopupLogin;
import net.lanlemex.viewer.ui.fragments.IFragmentBaseListener;

@SuppressWarnings("FieldCanBeLocal")
public class ActivityPopupLogin extends ActivityBasePopup implements IFragmentBaseListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        FragmentPopupLogin f = new FragmentPopupLogin();
        // getExtras returns null when the intent carries no extras, and the fragment then has no
        // arguments.
        f.setArguments(getIntent().getExtras());

        replaceFragment(f, false, false);
    }

}
