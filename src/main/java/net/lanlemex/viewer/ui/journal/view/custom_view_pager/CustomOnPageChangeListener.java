/*
 * Callbacks a pager fires when a page position is selected or shown.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

public interface CustomOnPageChangeListener {
    void onPageSelectedCustom(int position);
    void onPageShownCustom(int position);
}
