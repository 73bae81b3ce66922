/*
 * Callbacks to open the options menu and to query whether navigation UI is visible.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

public interface OnShowOptionMenuListener {

    void onShowOptionsMenu();
    boolean isNavigationUiVisible();

}
