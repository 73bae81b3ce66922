/*
 * Callback for reporting the selected pager page and scroll progress.
 */
package net.lanlemex.viewer.ui.customviews;

public interface PagerContainerListener {

	void onPageSelected(int position);

	void onPageScrolled(int position, float positionOffset);

}
