/*
 * Adds per-page panning, pinch zoom and double-tap zoom to a ViewPager, for a page background
 * image and the interactive element views laid over it. Each page's state (background view, start
 * and current rects, scale, element list) is kept in a VisualMagazine keyed by page number.
 * addPageBackground lays out the background, and addView reads those rects to place elements, so a
 * page's background is set up before its elements. Every touch goes first to a GestureDetector for
 * taps, double taps and flings. After that, one finger pans the background by rewriting its
 * RelativeLayout margins and two fingers resize it, and elements are repositioned as unscaled rect
 * × scale + background offset. While zoomed, the pager keeps touches from the base ViewPager
 * unless a fast vertical fling has unlocked paging, and page selection and settling are forwarded
 * to a CustomOnPageChangeListener.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.elements.InfoBlockView;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.AnimationUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.IPadTransformationUtil;
import net.lanlemex.viewer.utils.JournalViewerHelper;

public class CustomViewPager extends ViewPager {


    /**
     * Second color given to the highlight animation, alongside the magazine's back-light color.
     */
    private static final String BACKUP_COLOR = "#00ff00";
    /**
     * Share of the platform's maximum fling velocity that a vertical fling must exceed to unlock
     * paging while zoomed; with a maximum of 8000 px/s, a fling faster than 800 px/s qualifies.
     */
    private static final float NEXT_PAGE_VELOCITY = 0.1f;

    /**
     * Logic constants
     **/
    private static final int ZOOM_VELOCITY = 30;
    /**
     * Largest background width as a multiple of its start width, chosen by getMaxScale: 2.0 in
     * landscape without two-page support, 3.0 in portrait or in landscape with it.
     */
    private static final double MAX_SCALE = 2.0;
    private static final double MAX_SCALE_PORTRAIT = 3.0;
    private static final double MAX_SCALE_LANDSCAPE_2PPS = 3.0;
    public static final int POSITION_UNDEFINED = -1;

    /**
     * Set when a different page is selected, then used once when scrolling goes idle to fire
     * onPageShownCustom, after which it is reset.
     */
    private int currentPagePosition = POSITION_UNDEFINED;
    /**
     * Set by a fast vertical fling; while zoomed it lets touches reach the base ViewPager so the
     * user can page away.
     */
    private boolean isScrollingToNextPageAvailable = false;
    /**
     * True while the background is larger than its start size, as tracked by pinch and double tap;
     * reset on page selection.
     */
    private boolean isInZoomMode = false;
    /**
     * Lets only the first qualifying fling on a page unlock paging; it is set again on page
     * selection.
     */
    private boolean isPageChangedForVelocity = true;

    private static final int MIN_SHOW_MENU_DELAY = 500;
    private static final int MAX_SHOW_MENU_DELAY = 1500;
    /**
     * Window for the horizontal delta returned by moveBackground; at or beyond either bound,
     * vertical panning is suppressed for that move.
     */
    private static final int MAX_LEFT_OVERDRIVE = -200;
    private static final int MAX_RIGHT_OVERDRIVE = 200;

    /**
     * Screen size is fixed from the orientation at construction and never updated, so the pan
     * limits follow that orientation.
     */
    private final int deviceWidth;
    private final int deviceHeight;
    private final int centerXCoordinate;
    private final int centerYCoordinate;


    /**
     * Last selected page; it picks which page's element views save state and avoids rebuilding the
     * gesture detector when the same page is reselected.
     */
    private int lastPage = 0;
    private VisualMagazine visualMagazine;
    private OnShowOptionMenuListener showOptionMenuListener = null;

    /**
     * Finger distance from the previous pinch event; -1 means no baseline yet, so the next move
     * only records one.
     */
    private double lastDistance = -1;
    private boolean start = false;
    /**
     * Set on every pan move by moveBackground and read by moveElements to know which axes the
     * background actually moved on.
     */
    private boolean verticalScroll = false;
    private boolean horizontalScroll = false;
    /**
     * Offset reported by the pager; it is 0 only when settled on a page, and pinching is handled
     * only then.
     */
    private float positionOffsetScrolled = 0;
    /**
     * Set when a pinch finger lifts so the remaining finger does not pan until a new first-finger
     * down.
     */
    private boolean skipMoving = false;
    /**
     * Rebuilt on page selection because its listener is bound to one page position; the first one
     * is bound to page 0, matching lastPage.
     */
    private GestureDetector gestureDetector;
    private CustomOnPageChangeListener pageChangeListener;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        visualMagazine = new VisualMagazine();
        gestureDetector = new GestureDetector(getContext(), new GestureListener(0));

        // Any non-portrait orientation uses the landscape dimensions from Settings.
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = Settings.getDeviceWidthLandscape();
            deviceHeight = Settings.getDeviceHeightLandscape();
        } else {
            deviceWidth = Settings.getDeviceWidthPortrait();
            deviceHeight = Settings.getDeviceHeightPortrait();
        }

        // Screen centre, used as the reference point for the pinch-midpoint drift in zoomAction.
        centerXCoordinate = deviceWidth / 2;
        centerYCoordinate = deviceHeight / 2;
    }

    /**
     * True if the last pan move moved the background on either axis.
     */
    public boolean isAnyScroll() {
        return horizontalScroll || verticalScroll;
    }

    /**
     * Cancels a pending onPageShownCustom for the page now being scrolled to.
     */
    public void undefineCurrentPagePosition() {
        this.currentPagePosition = POSITION_UNDEFINED;
    }

    /**
     * Adapts base pager callbacks into the custom listener and keeps this view's zoom and fling
     * state in step with page changes.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Records the offset so onTouchEvent can refuse to start a pinch while the pager
                // is between pages.
                positionOffsetScrolled = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                // Reselecting the current page leaves currentPagePosition and the detector
                // unchanged, so no new shown callback is queued.
                if (lastPage != position) {
                    currentPagePosition = position;
                    lastPage = position;
                    gestureDetector = new GestureDetector(getContext(), new GestureListener(position));
                }
                if (pageChangeListener != null) {
                    // Zoom and fling flags are reset only when a custom listener is set; a new
                    // page starts unzoomed for touch routing.
                    isScrollingToNextPageAvailable = false;
                    isInZoomMode = false;
                    isPageChangedForVelocity = true;
                    pageChangeListener.onPageSelectedCustom(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The shown callback fires once per selection, after the scroll settles, and
                // clears the position so later idle states do not repeat it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentPagePosition != POSITION_UNDEFINED) {
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageShownCustom(currentPagePosition);
                        }
                        currentPagePosition = POSITION_UNDEFINED;
                    }
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event, including multi-finger ones, before pan or zoom handling.
        gestureDetector.onTouchEvent(ev);

        int position = getCurrentItem();
        int fingers = ev.getPointerCount();


        if (fingers == 1) {
            moveAction(ev, position);
        } else if (fingers > 1 && positionOffsetScrolled == 0) {
            zoomAction(ev, position);
        }

        // While zoomed, events are consumed without reaching ViewPager, so panning a zoomed page
        // does not swipe it, unless a fling unlocked paging.
        if (isInZoomMode) {
            return isScrollingToNextPageAvailable ? defaultTouchEvent(ev) : true;
        } else {
            return defaultTouchEvent(ev);
        }
    }

    /**
     * An IllegalArgumentException from the base handling is reported as an unhandled event instead
     * of propagating.
     */
    private boolean defaultTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Works in raw screen coordinates so the grab offset stays valid as the background moves under
     * the finger; the return value is always true and the caller ignores it.
     */
    private boolean moveAction(MotionEvent ev, int position) {

        int cx = (int) ev.getRawX();
        int cy = (int) ev.getRawY();

        VisualPage visualPage = visualMagazine.getVisualPage(position);
        VisualBackground visualBackground = visualPage.getBackground();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Records the finger's offset from the background's top-left; with the finger at x
                // 300 and leftMargin -100 the x delta is 400, and later moves place the left edge
                // at finger x − 400.
                calculateMovingStartPosition(cx, cy, visualBackground.getView(), visualBackground.getTouchDelta());
                // A fresh first-finger down re-enables panning after a pinch.
                skipMoving = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger in a top or bottom zone of an unzoomed page opens the options
                // menu.
                if (onSpecialZone(cx, cy, visualPage)) {
                } else if (start) {
                    start = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!start) {
                    start = true;
                }
                if (!skipMoving) {
                    moveBackgroundAndElements(cx, cy, visualPage);
                }
                break;
        }
        return true;
    }

    private void calculateMovingStartPosition(int x, int y, View pageView, Position touchDelta) {
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) pageView.getLayoutParams();
        touchDelta.set(x - layoutParam.leftMargin, y - layoutParam.topMargin);
    }

    /**
     * Only an unzoomed page reacts to the special zone, so releasing after panning a zoomed page
     * never opens the menu.
     */
    private boolean onSpecialZone(int x, int y, VisualPage visualPage) {

        boolean onSpecialZone = false;

        if (!visualPage.isZoomed() && inBottomTopZone(x, y)) {
            showOptionMenu();
            onSpecialZone = true;
        }

        return onSpecialZone;
    }

    /**
     * When the navigation UI is visible, every point counts as in the zone. Otherwise the zone is
     * the strip within twice the button minimum height of the top or bottom edge: with 48 px that
     * is 96 px, so on a 1920 px screen y < 96 or y > 1824.
     */
    private boolean inBottomTopZone(int x, int y) {
        boolean inBottomTopZone = false;
        if (showOptionMenuListener != null && showOptionMenuListener.isNavigationUiVisible()) {
            inBottomTopZone = true;
        } else {
            // Get min distance of top/bottom
            int minDistanceYZone = getContext().getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_min_height) * 2;
            // top/bottom escape compare
            if (y <= deviceHeight - minDistanceYZone && y >= minDistanceYZone) {
            } else {
                inBottomTopZone = true;
            }
        }

        return inBottomTopZone;
    }

    /**
     * Move background, and elements addView over background, that's why scroll on background moves show reliable results
     *
     * @param cx          - current touch coordinate x
     * @param cy          - current touch coordinate y
     * @param visualPage  - current page
     * @return horizontal delta of the move
     */
    private int moveBackgroundAndElements(int cx, int cy, VisualPage visualPage) {
        VisualBackground visualBackground = visualPage.getBackground();

        int dx = moveBackground(cx, cy, visualBackground);

        // if we can move background than move all view annotations relative background
        if (isAnyScroll()) {
            for (PageElementView view : visualPage.getPageViews()) {
                moveElements(view, visualBackground);
            }
        }

        return dx;
    }

    /**
     * Moves the background so the grab point follows the finger, only while the background still
     * covers the screen on that axis, clamping to the edge when it would expose a gap. It returns
     * the attempted horizontal shift when no horizontal move was possible, otherwise 0.
     */
    private int moveBackground(int cx, int cy, VisualBackground visualBackground) {
        View background = visualBackground.getView();
        Position touchDelta = visualBackground.getTouchDelta();
        RelativeLayout.LayoutParams backgroundLayoutParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
        int width = backgroundLayoutParams.width;

        int currentLeftMargin = backgroundLayoutParams.leftMargin;
        int left = cx - touchDelta.x;
        int right = left + width;


        int dx;
        // Still covers the screen width: move freely. With width 2160, screen 1080 and x delta
        // 600, a finger at 200 gives left -400 and right 1760, so the margin becomes -400.
        if (left <= 0 && right >= deviceWidth) {
            horizontalScroll = true;
            dx = 0;
        } else if (currentLeftMargin < 0 && left > 0) {
            horizontalScroll = true;
            dx = 0;
            left = 0;
        } else if ((currentLeftMargin + width) > deviceWidth && right < deviceWidth) {
            dx = 0;
            left = deviceWidth - width;
            horizontalScroll = true;

        } else {
            // No horizontal move applies, as on an unzoomed page no wider than the screen; the
            // attempted shift is returned. A 50 px rightward drag from margin 0 on a 1080 px page
            // gives dx 50.
            horizontalScroll = false;
            dx = left - currentLeftMargin;
            left = backgroundLayoutParams.leftMargin;
        }
        if (horizontalScroll) {
            backgroundLayoutParams.leftMargin = left;
        }

        // start check Y scroll
        int top = backgroundLayoutParams.topMargin;

        // fix wrong scrolling by top and bottom
        if (MAX_LEFT_OVERDRIVE < dx && dx < MAX_RIGHT_OVERDRIVE) {
            int height = backgroundLayoutParams.height;
            int currentTopMargin = backgroundLayoutParams.topMargin;
            top = cy - touchDelta.y;
            int bottom = top + height;

            // Same covering and clamping rules as horizontally, applied to the top edge and screen
            // height.
            if (top <= 0 && bottom >= deviceHeight) {
                verticalScroll = true;

            } else if (currentTopMargin <= 0 && top > 0) {
                top = 0;
                verticalScroll = true;

            } else if ((currentTopMargin + height) >= deviceHeight && bottom < deviceHeight) {
                top = deviceHeight - height;
                verticalScroll = true;

            } else {
                verticalScroll = false;
            }
            if(verticalScroll){
                backgroundLayoutParams.topMargin = top;
            }
        } else {
            verticalScroll = false;
        }

        // Left and top are passed to the current rect, which moveElements combines with the scale
        // to place element views.
        visualBackground.getCurrentParams().set(left, top);
        background.setLayoutParams(backgroundLayoutParams);
        return dx;
    }

    /**
     * Maps the element's unscaled rect through the background scale and offset, per axis that
     * moved: x 100, scale 2 and background x -300 give a leftMargin of -100. Next-page elements
     * add half the background width.
     */
    private void moveElements(PageElementView pageElementView, VisualBackground applicableBackground) {
        RelativeLayout.LayoutParams elementsLayoutparams = (RelativeLayout.LayoutParams) pageElementView.getLayoutParams();

        Rect pageElementRect = pageElementView.getViewSize();
        Scale scale = applicableBackground.getScale();
        Rect backgroundRect = applicableBackground.getCurrentParams();

        if (horizontalScroll) {
            elementsLayoutparams.leftMargin = Math.round(pageElementRect.x * scale.x + backgroundRect.x);
            if (pageElementView.isFromNextPage()) {
                // left offset for next page views
                elementsLayoutparams.leftMargin += backgroundRect.width / 2;
            }
        }

        if (verticalScroll) {
            elementsLayoutparams.topMargin = Math.round(pageElementRect.y * scale.y + backgroundRect.y);
        }
        pageElementView.setLayoutParams(elementsLayoutparams);
    }

    /**
     * Uses view-relative coordinates of the first two pointers. A second finger down records the
     * baseline distance, a finger up clears it and blocks panning, and each move zooms by the
     * change in distance. The return value is always false and unused.
     */
    private boolean zoomAction(MotionEvent ev, int position) {

        int cx1 = (int) ev.getX(0);
        int cy1 = (int) ev.getY(0);

        int cx2 = (int) ev.getX(1);
        int cy2 = (int) ev.getY(1);

        int event = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (event) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = calcDistance(cx1, cy1, cx2, cy2);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastDistance = -1;
                skipMoving = true;
                break;
            case MotionEvent.ACTION_MOVE:
                double currentDistance = calcDistance(cx1, cy1, cx2, cy2);
                if (lastDistance >= 0)
                    zoomPage(currentDistance, position, centerXCoordinate - (cx1 + cx2) / 2, centerYCoordinate - (cy1 + cy2) / 2);
                lastDistance = currentDistance;
                break;
        }
        return false;
    }


    private double calcDistance(int x1, int y1, int x2, int y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * The distance change is truncated to whole pixels, so a move under one pixel gives 0, while
     * zoomAction still replaces the baseline.
     */
    private void zoomPage(double currentDistance, int position, int cx, int cy) {
        VisualPage visualPage = visualMagazine.getVisualPage(position);
        VisualBackground visualBackground = visualPage.getBackground();
        int dd = (int) (currentDistance - lastDistance);


        // When the background is at a size limit, elements are left as they are.
        if (!zoomBackground(dd, visualBackground, cx, cy)) {
            return;
        }

        Rect currentRect = visualBackground.getCurrentParams();
        Scale scale = visualBackground.getScale();

        // Every element is resized and repositioned from its unscaled rect, and info blocks also
        // rescale their image.
        for (PageElementView view : visualPage.getPageViews()) {
            zoomElement(view, scale, currentRect);
            if (view instanceof InfoBlockView) {
                ((InfoBlockView) view).setImgLayoutParams(scale);
            }
        }

    }

    /**
     * Width, height and margins are all derived from the unscaled rect, so repeated zooms do not
     * accumulate rounding: width 200 at scale 1.5 always gives 300.
     */
    private void zoomElement(PageElementView pageElementView, Scale scale, Rect currentRect) {
        Rect pageElementRect = pageElementView.getViewSize();

        int width = Math.round(pageElementRect.width * scale.x);
        int height = Math.round(pageElementRect.height * scale.y);

        int leftMargin = Math.round(pageElementRect.x * scale.x + currentRect.x);
        if (pageElementView.isFromNextPage()) {
            // left offset for next page views
            leftMargin += currentRect.width / 2;
        }

        int topMargin = Math.round(pageElementRect.y * scale.y + currentRect.y);

        ViewGroup.MarginLayoutParams elementsLayoutparams = (ViewGroup.MarginLayoutParams) pageElementView.getLayoutParams();
        elementsLayoutparams.leftMargin = leftMargin;
        elementsLayoutparams.topMargin = topMargin;
        elementsLayoutparams.width = width;
        elementsLayoutparams.height = height;
        pageElementView.setLayoutParams(elementsLayoutparams);

        // Lets the element scale its own children after its bounds change.
        pageElementView.scaleInternalElements(scale);
    }

    /**
     * Zooms page background
     *
     * @param dd              distance delta
     * @param visualBackground page background
     * @return true if the background was zoomed
     */
    private boolean zoomBackground(int dd, VisualBackground visualBackground, int cx, int cy) {

        Rect backgroundStartRect = visualBackground.getStartParams();
        Scale scale = visualBackground.getScale();
        View background = visualBackground.getView();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) background.getLayoutParams();

        int maxZoomWidth = (int) Math.round(backgroundStartRect.width * getMaxScale());
        isInZoomMode = true;
        // Check maximum
        if (backgroundStartRect.width >= layoutParams.width && dd <= 0) {
            isInZoomMode = false;
            return false;
        } else if (layoutParams.width >= maxZoomWidth && dd >= 0) {
            return false;
        }

        // Width is clamped to start width through start width × getMaxScale(). With start 1000 ×
        // 1500 and maximum 2.0 the range is 1000 to 2000, and 1000 plus 40 gives 1040.
        int width = layoutParams.width + dd;
        if (width < backgroundStartRect.width) {
            width = backgroundStartRect.width;
        } else if (width > maxZoomWidth) {
            width = maxZoomWidth;
        }
        // Height is derived from width to keep the aspect ratio: 1040 gives 1560, and both scales
        // become 1.04.
        float exactHeight = backgroundStartRect.height * (float) width / backgroundStartRect.width;
        int height = Math.round(exactHeight);

        float widthScale = width / (float) backgroundStartRect.width;
        float heightScale = exactHeight / backgroundStartRect.height;

        scale.x = widthScale;
        scale.y = heightScale;


        // Margins shift by half the size change so the zoom grows around the view's centre: +40
        // width and +60 height move left by -20 and top by -30.
        int dx = (width - layoutParams.width);
        int dy = (height - layoutParams.height);
        int left = layoutParams.leftMargin - Math.round(dx / 2.0f);
        int top = layoutParams.topMargin - Math.round(dy / 2.0f);

        // Adds drift toward the pinch midpoint, one thirtieth of the offset from screen centre per
        // move.
        left += (cx / ZOOM_VELOCITY);
        top += (cy / ZOOM_VELOCITY);

        int right = backgroundStartRect.x + backgroundStartRect.width;
        int bottom = backgroundStartRect.y + backgroundStartRect.height;

        // The left edge may not move right of its start position, nor the right edge left of the
        // start rect's right edge.
        if (left > backgroundStartRect.x) {
            left = backgroundStartRect.x;
        } else if (left + width < right) {
            left = right - width;
        }
        // The top may not go below its start; in landscape, if |top − deviceHeight| ≥ height, top
        // becomes deviceHeight − height, and in portrait the bottom may not rise above the start
        // rect's bottom.
        if (top > backgroundStartRect.y) {
            top = backgroundStartRect.y;

        } else if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            if (Math.abs(top - deviceHeight) >= height) {
                top = deviceHeight - height;
            }
        } else if (top + height < bottom) {
            top = bottom - height;
        }

        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = width;
        layoutParams.height = height;
        background.setLayoutParams(layoutParams);

        // The current rect mirrors the applied layout so element placement and panning start from
        // it.
        visualBackground.getCurrentParams().set(left, top, width, height);
        return true;
    }

    private void showOptionMenu() {
        if (showOptionMenuListener != null) {
            showOptionMenuListener.onShowOptionsMenu();
        }
    }

    /**
     * We need for check when show optionMenu
     */
    public void setOnShowOptionMenuListener(OnShowOptionMenuListener showOptionMenuListener) {
        this.showOptionMenuListener = showOptionMenuListener;
    }


    /**
     * add page background and set correct size to viewPager
     *
     * @param imageView                 the page imageView
     * @param page                      current page
     * @param imgSize                   init image size
     * @param pageOrientation           orientation of the page background
     * @param isShowTwoPagesPerScreenEnabled
     * @param hasLandscapeOrientationOnly
     * @param is2ppsMode
     */
    public Scale addPageBackground(ImageView imageView, int page, Size imgSize,
                                   int pageOrientation, boolean isShowTwoPagesPerScreenEnabled,
                                   boolean hasLandscapeOrientationOnly, boolean is2ppsMode) {

        // Only the first element of the helper's pair, the inscribed size, is used here.
        Pair<Size, ?> inscribedSizeAndScale;
        inscribedSizeAndScale = JournalViewerHelper.getInscribedImageSize(page, imgSize, isShowTwoPagesPerScreenEnabled,
                pageOrientation, hasLandscapeOrientationOnly, is2ppsMode);

        int screenWidth;
        int screenHeight;
        // Screen size is read again on each call, so a page laid out now follows the current
        // orientation rather than the construction-time fields.
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Settings.getDeviceWidthLandscape();
            screenHeight = Settings.getDeviceHeightLandscape();

        } else {
            screenWidth = Settings.getDeviceWidthPortrait();
            screenHeight = Settings.getDeviceHeightPortrait();
        }

        Rect backgroundRect;
        // pages narrower than 90% of the screen width are stretched to the screen width
        double maxWidth90 = screenWidth * 0.9;
        // On a 1080 px screen the threshold is 972: a 900 px inscribed width becomes 1080, while
        // 1000 is kept.
        if (inscribedSizeAndScale.first.width > maxWidth90) {
            backgroundRect = new Rect(inscribedSizeAndScale.first.width, inscribedSizeAndScale.first.height);

        } else {
            backgroundRect = new Rect(screenWidth, inscribedSizeAndScale.first.height);
        }

        // Landscape-only pages outside two-page mode use the inscribed width and the full screen
        // height instead.
        if (hasLandscapeOrientationOnly && !is2ppsMode) {
            backgroundRect = new Rect(inscribedSizeAndScale.first.width, screenHeight);
        }



        // Padding centres the page on the screen: a 1500 px inscribed height on a 1920 px screen
        // gives padTop 210.
        int padLeft = 0;
        int padTop = 0;

        if (hasLandscapeOrientationOnly && !is2ppsMode) {
            if (inscribedSizeAndScale.first.width < screenWidth) {
                padLeft = Math.round((screenWidth - inscribedSizeAndScale.first.width) / 2.0f);
            }

        } else {
            if (inscribedSizeAndScale.first.height < screenHeight) {
                padTop = Math.round((screenHeight - inscribedSizeAndScale.first.height) / 2.0f);
            }

            // In portrait, a page wider than the threshold but still narrower than the screen is
            // also centred horizontally.
            if(DeviceUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
                if(inscribedSizeAndScale.first.width> maxWidth90 && inscribedSizeAndScale.first.width<screenWidth){
                    padLeft = Math.round((screenWidth - inscribedSizeAndScale.first.width) / 2.0f);
                }
            }
        }
        // The padding becomes the rect's position, so the start rect matches the view's initial
        // margins.
        backgroundRect.set(padLeft, padTop);

        RelativeLayout.LayoutParams layoutParams;
        // Layout size follows the same three cases as the background rect, so the view and its
        // recorded rect agree.
        if (inscribedSizeAndScale.first.width > maxWidth90) {
            // for cases with big image width
            layoutParams = new RelativeLayout.LayoutParams(inscribedSizeAndScale.first.width, inscribedSizeAndScale.first.height);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(screenWidth, inscribedSizeAndScale.first.height);
        }

        if (hasLandscapeOrientationOnly && !is2ppsMode) {
            layoutParams = new RelativeLayout.LayoutParams(inscribedSizeAndScale.first.width, screenHeight);
        }

        // bad fix, need to have bigger left, top, right and  bottom rect than actual page rect
        layoutParams.topMargin = padTop;
        layoutParams.leftMargin = padLeft;
        layoutParams.bottomMargin = -(layoutParams.width * 3);
        layoutParams.rightMargin = -(layoutParams.height * 3);

        imageView.setLayoutParams(layoutParams);

        // The view and rect passed here are what the page's background is built from, and pan,
        // zoom and reset read its rects later.
        VisualPage visualPage = visualMagazine.getOrCreateVisualPage(page);
        visualPage.initBackground(imageView, backgroundRect);

        Size imageSize;
        if (inscribedSizeAndScale.first.width > maxWidth90) {
            imageSize = new Size(inscribedSizeAndScale.first.width, inscribedSizeAndScale.first.height);
        } else {
            imageSize = new Size(screenWidth, inscribedSizeAndScale.first.height);
        }

        if (hasLandscapeOrientationOnly && !is2ppsMode) {
            imageSize = new Size(inscribedSizeAndScale.first.width, screenHeight);
        }

        // In landscape two-page mode each half of the image is one page, so the transformation
        // uses half the width.
        if(isShowTwoPagesPerScreenEnabled && DeviceUtils.getOrientation() !=Configuration.ORIENTATION_PORTRAIT){
            imageSize.width = imageSize.width/2;
        }

        visualPage.setIPadInformation(IPadTransformationUtil.getIPadInformation(imageSize, pageOrientation));
        // Returns the scale from the page's image size to its displayed size, computed by
        // IPadTransformationUtil.
        return IPadTransformationUtil.calculateScale(imageSize, pageOrientation);
    }


    public void setMagazinePath(String magazinePath) {
        visualMagazine.setPath(magazinePath);
    }


    /**
     * Maps the element's corner coordinates into page pixels with the page's stored transformation
     * info, records the unscaled rect on the element and registers it with the page. It then
     * places the element through the current background scale and offset, so elements added to a
     * zoomed page land correctly.
     */
    public void addView(ViewGroup parent,
                        PageElementView actionView,
                        int x1,
                        int y1,
                        int x2,
                        int y2,
                        int pageNumber,
                        boolean isFromNextPage,
                        boolean isShowTwoPagesPerScreenEnabled) {

        RelativeLayout.LayoutParams layoutParams;

        VisualPage visualPage = visualMagazine.getVisualPage(pageNumber);
        Rect startRect = visualPage.getBackground().getStartParams();
        int pageWidth = visualPage.getBackground().getCurrentParams().width;
        int pageHeight = visualPage.getBackground().getCurrentParams().height;
        // In two-page mode each page occupies half of the background width.
        if(isShowTwoPagesPerScreenEnabled){
            pageWidth = visualPage.getBackground().getCurrentParams().width/2;
        }

        IPadInformation iPadInformation = visualPage.getIPadInformation();
        int scaledX1 = IPadTransformationUtil.getXCoordinate(x1, pageWidth, iPadInformation);
        int scaledY1 = IPadTransformationUtil.getYCoordinate(y1, pageHeight, iPadInformation);
        int scaledX2 = IPadTransformationUtil.getXCoordinate(x2, pageWidth, iPadInformation);
        int scaledY2 = IPadTransformationUtil.getYCoordinate(y2, pageHeight, iPadInformation);

        // Width and height come from the mapped corners; reversed corners give negative sizes.
        int newWidth = scaledX2 - scaledX1;
        int newHeight = scaledY2 - scaledY1;

        int leftMargin = Math.round(startRect.x + scaledX1);
        if (isFromNextPage) {
            leftMargin += pageWidth;
        }
        int topMargin = Math.round(startRect.y + scaledY1);

        layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        // The right and bottom margins are derived from these unzoomed margins before the left and
        // top are replaced below.
        layoutParams.rightMargin = -(layoutParams.leftMargin * 3);
        layoutParams.bottomMargin = -(layoutParams.topMargin * 3);

        // Stores the unscaled rect that pan and zoom later scale from.
        actionView.getViewSize().set(scaledX1, scaledY1, newWidth, newHeight);

        if (isFromNextPage) {
            actionView.setFromNextPage(true);
        }
        // add view on page to manage it
        visualPage.getPageViews().add(actionView);

        // on first creating, we need to take all displayed view parameter
        // for correct visualization and move them if need
        // Example: if we are hiding right pages, but on some view are in this side than we
        // need to move it. It might happen cause we can open page displayed not only from his first hided page
        Scale scale = visualPage.getBackground().getScale();
        Rect backgroundRect = visualPage.getBackground().getCurrentParams();

        layoutParams.leftMargin = Math.round(actionView.getViewSize().x * scale.x + backgroundRect.x);
        if (actionView.isFromNextPage()) {
            // left offset for next page views
            layoutParams.leftMargin += (backgroundRect.width/2) * scale.x;
        }

        layoutParams.topMargin = Math.round(actionView.getViewSize().y * scale.y + backgroundRect.y);

        actionView.setLayoutParams(layoutParams);
        parent.addView(actionView);
    }

    /**
     * Sets the listener notified when a page is selected and when it is shown
     *
     * @param customOnPageChangeListener listener
     */
    public void setCustomOnPageChangeListener(CustomOnPageChangeListener customOnPageChangeListener) {
        // The base pager gets an internal adapter listener, replacing any one set before; the
        // custom listener receives callbacks from it.
        super.setOnPageChangeListener(createPageChangeListener());
        pageChangeListener = customOnPageChangeListener;
    }

    /**
     * Does nothing unless the magazine enables highlighting and the page exists with an element
     * list.
     */
    public void highlightInteractiveElements(int position) {
        if (!visualMagazine.isHighLightElements()) {
            return;
        }

        String backLightColor = visualMagazine.getBackLightColor();

        VisualPage visualPage = visualMagazine.getVisualPageNullable(position);
        if (visualPage == null || visualPage.getPageViews() == null) {
            return;
        }
        highlightLinksStartTimer(visualPage.getPageViews(), backLightColor);
    }

    /**
     * Each element gets its own animation instance; info blocks start theirs themselves, and other
     * views take it as their background and start it here.
     */
    private void highlightLinksStartTimer(List<PageElementView> pageElementViews, String backLightColor) {
        for (PageElementView view : pageElementViews) {

            AnimationDrawable backGroundColorAnimation = AnimationUtils.getColorDrawablesAnimation(backLightColor, BACKUP_COLOR, 0);

            if (view instanceof InfoBlockView) {
                ((InfoBlockView) view).startHighLighting(backGroundColorAnimation);
            } else {
                //noinspection deprecation
                view.setBackgroundDrawable(backGroundColorAnimation);
                backGroundColorAnimation.start();
            }
        }
    }

    /**
     * Set current magazine
     *
     * @param magazine current magazine
     */
    public void setMagazine(Magazine magazine) {
        visualMagazine.setMagazine(magazine);
    }

    /**
     * delete page from memory
     *
     * @param pageNumber page number for delete
     */
    public void delete(int pageNumber) {
        // Drops the stored state of one page from the visual magazine.
        visualMagazine.delete(pageNumber);
    }

    /**
     * Only the element views of the last selected page write their state into the bundle; other
     * pages are not saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        VisualPage visualPage = visualMagazine.getVisualPageNullable(lastPage);
        if(visualPage !=null){
            for (PageElementView view : visualPage.getPageViews()) {
                view.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The saved pager state is not used; the base receives null, so the current item is not
        // restored from it.
        super.onRestoreInstanceState(null);
    }

    /**
     * Restores page to its initial position and scale
     *
     * @param position page position
     */
    public void restorePageToDefault(int position) {

        VisualPage visualPage = visualMagazine.getVisualPageNullable(position);
        if (visualPage == null) {
            return;
        }

        VisualBackground background = visualPage.getBackground();
        Rect currentRect = background.getCurrentParams();
        Rect startParams = background.getStartParams();
        currentRect.set(startParams.x, startParams.y, startParams.width, startParams.height);

        Scale scale = background.getScale();
        scale.set(1, 1);
        View backgroundView = background.getView();

        ViewGroup.MarginLayoutParams backgroundLayoutParams = (ViewGroup.MarginLayoutParams) backgroundView.getLayoutParams();

        backgroundLayoutParams.leftMargin = background.getStartParams().x;
        backgroundLayoutParams.topMargin = background.getStartParams().y;
        backgroundLayoutParams.width = background.getStartParams().width;
        backgroundLayoutParams.height = background.getStartParams().height;

        backgroundView.setLayoutParams(backgroundLayoutParams);


        Scale currentScale = visualPage.getBackground().getScale();
        for (PageElementView view : visualPage.getPageViews()) {
            zoomElement(view, scale, currentRect);
            if (view instanceof InfoBlockView) {
                ((InfoBlockView) view).setImgLayoutParams(currentScale);
            }
        }
    }

    /**
     * Bound to the page position it was created with; the pager replaces it on each page change.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private int position;

        GestureListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Reports the down as handled for every touch.
            return true;
        }

        /**
         * Hit-tests the tap in screen coordinates against each element's on-screen bounds; only
         * the first match receives the tap and the event. Returns false only when the page has no
         * stored state.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            VisualPage visualPage = visualMagazine.getVisualPageNullable(position);
            if (visualPage == null) {
                return false;
            }
            List<PageElementView> pageElementViews = visualPage.getPageViews();
            for (PageElementView pageElementView : pageElementViews) {

                if (isViewContains(pageElementView, (int) e.getRawX(), (int) e.getRawY())) {
                    pageElementView.onSingleTapConfirmed();
                    pageElementView.onTouchEvent(e);
                    break;
                }
            }
            return true;
        }

        /**
         * Toggles between start size and maximum scale. Zooming in keeps the tapped point near the
         * centre; zooming out restores start size and position.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            VisualPage visualPage = visualMagazine.getVisualPage(position);
            VisualBackground background = visualPage.getBackground();


            Rect startParams = background.getStartParams();
            Rect currentRect = background.getCurrentParams();


            Scale scale = background.getScale();
            View backgroundView = background.getView();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backgroundView.getLayoutParams();

            int left = startParams.x;
            int top = startParams.y;

            float scaleX;
            float scaleY;

            // Any scale above 1, from pinch or double tap, counts as zoomed and is reset to the
            // start size.
            if (scale.x > 1) {
                isInZoomMode = false;
                scaleX = 1;
                scaleY = 1;

                left = startParams.x;
                top = startParams.y;

                int width = startParams.width;
                int height = startParams.height;

                // When the start page is taller than the screen, the vertical position is kept
                // proportionally by dividing the top margin by the scale, clamped so the bottom
                // does not rise above the screen.
                if (deviceHeight < startParams.height) {

                    top = (int) (layoutParams.topMargin / scale.y);
                    // check scroll boundaries
                    if (top < deviceHeight - startParams.height) {
                        top = (deviceHeight - startParams.height);
                    }

                }

                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                layoutParams.width = width;
                layoutParams.height = height;


            } else {
                isInZoomMode = true;
                scaleX = (float) getMaxScale();
                scaleY = (float) getMaxScale();

                int width = (int) (startParams.width * scaleX);
                int height = (int) (startParams.height * scaleY);

                // Horizontal anchoring at maximum scale s: a tap within width/(2s) of the left
                // edge pins the left edge, one within that distance of the right pins the right,
                // and otherwise the tap is centred. With width 1000 and s = 2, the thresholds are
                // 250 and 750, and a tap at 400 gives left -300.
                if (e.getX() < ((startParams.width / (2 * getMaxScale())))) {
                    left = startParams.x;
                } else if (e.getX() > ((startParams.width * (2 * getMaxScale() - 1) / (2 * getMaxScale())))) {
                    left = (int) (-(getMaxScale() - 1) * startParams.width);
                } else {
                    left = (int) (-Math.round(e.getX() * getMaxScale()) + startParams.width / 2);
                }

                int supposedHeight;
                boolean checkScroll;
                // The vertical reference is the screen height when the page reaches past the
                // bottom of the screen, otherwise the page height.
                if (deviceHeight <= startParams.height + startParams.y) {
                    supposedHeight = deviceHeight;
                    checkScroll = false;
                } else {
                    supposedHeight = startParams.height;
                    checkScroll = true;
                }

                // Vertical anchoring uses the same three bands as horizontal, measured from the
                // page's top offset.
                if (e.getY() < (supposedHeight / (2 * getMaxScale()))) {
                    top = startParams.y;
                } else if (e.getY() > (supposedHeight * (2 * getMaxScale() - 1) / (2 * getMaxScale()))) {
                    top = (int) (-(getMaxScale() - 1) * supposedHeight);
                } else {
                    top = (int) (-Math.round((e.getY() - (startParams.y)) * getMaxScale()) + supposedHeight / 2);
                }

                // When the page reaches past the bottom of the screen, the existing top margin,
                // scaled by s, is added so the current vertical scroll carries into the zoom.
                if (!checkScroll) {
                    top += (layoutParams.topMargin * getMaxScale());
                }

                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                layoutParams.width = width;
                layoutParams.height = height;
            }
            // Scale, layout and current rect are updated together before elements are placed from
            // them.
            scale.set(scaleX, scaleY);
            backgroundView.setLayoutParams(layoutParams);
            background.getCurrentParams().set(left, top, layoutParams.width, layoutParams.height);

            Scale currentScale = visualPage.getBackground().getScale();
            for (PageElementView view : visualPage.getPageViews()) {
                zoomElement(view, scale, currentRect);
                if (view instanceof InfoBlockView) {
                    ((InfoBlockView) view).setImgLayoutParams(currentScale);
                }
            }
            // Returns the base listener's result.
            return super.onDoubleTap(e);
        }

        /**
         * Bounds are inclusive on all four edges and use the view's on-screen location, matching
         * raw event coordinates.
         */
        private boolean isViewContains(View view, int rawX, int rawY) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            int w = view.getWidth();
            int h = view.getHeight();

            return !(rawX < x || rawX > x + w || rawY < y || rawY > y + h);
        }

        /**
         * Only vertical speed counts. The first fling above the threshold unlocks paging and stops
         * further checks until the next page selection, while slower flings before that keep
         * paging locked.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isPageChangedForVelocity) {
                float yVelocity = Math.abs(velocityY);

                final float maxVel = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();

                if((yVelocity/maxVel) > NEXT_PAGE_VELOCITY) {
                    isScrollingToNextPageAvailable = true;
                    isPageChangedForVelocity = false;
                }else{
                    isScrollingToNextPageAvailable = false;
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }



    /**
     * Orientation and two-page support are read on every call, so the limit follows the current
     * state; this limit is shared by pinch zoom and double tap.
     */
    private double getMaxScale(){
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            return MagazineApplication.getInstance().isTwoPagesPerScreenSupported() ? MAX_SCALE_LANDSCAPE_2PPS : MAX_SCALE;
        }
        return MAX_SCALE_PORTRAIT;
    }
}
