/*
 * Lets a fragment ask its host to swap in another fragment, choosing back stack and animation.
 */
package net.lanlemex.viewer.ui.fragments;

import androidx.fragment.app.Fragment;

public interface IFragmentBaseListener {
    void replaceFragment(Fragment fragment, boolean addToBackStack, boolean useAnimation);
}
