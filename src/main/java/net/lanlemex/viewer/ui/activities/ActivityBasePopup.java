/*
 * Hosts one popup fragment at a time in the activity_base_popup_content container. Callers swap
 * fragments through replaceFragment and choose whether Back can undo the step and whether the
 * change slides.
 */
package net.lanlemex.viewer.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.lanlemex.viewer.fourxfourclub.R;

/**
 * Hosts the popup fragments (login, registration, password restore, feedback).
 */
public class ActivityBasePopup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_base_popup);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean useAnimation) {
        // The same slide pair is passed for the enter/exit and the pop enter/exit animations, so
        // going back with Back plays the same slide as going forward.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (useAnimation) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        // The fragment's class name is both its tag and, when added, its back-stack entry name, so
        // two fragments of one class share a tag.
        transaction.replace(R.id.activity_base_popup_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }
}
