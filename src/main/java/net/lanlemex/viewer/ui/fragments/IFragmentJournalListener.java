/*
 * Extends the host callback so a fragment can also show or hide navigation UI.
 */
package net.lanlemex.viewer.ui.fragments;

public interface IFragmentJournalListener extends IFragmentBaseListener {
    void showNavigationUi(boolean show);
}
