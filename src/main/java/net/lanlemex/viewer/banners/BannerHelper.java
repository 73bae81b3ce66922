/*
 * Decides whether a server-supplied banner may appear on this device and orientation, then builds
 * its view tree: a background with image elements and tappable links, plus a drag handle. Margins
 * push the background off-screen so only the handle shows. Tapping the handle runs a show or hide
 * animator set on the root. A BannerAnimationListener relayouts and animates each element when
 * that set starts, and swaps the handle's images when it ends. Images are loaded from the banner's
 * own directory, and show, hide and link clicks are reported through BannerEventsSender.
 */
package net.lanlemex.viewer.banners;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.banner.Banner;
import net.lanlemex.viewer.data.model.server.banner.BannerAnimation;
import net.lanlemex.viewer.data.model.server.banner.BannerAnimations;
import net.lanlemex.viewer.data.model.server.banner.BannerParams;
import net.lanlemex.viewer.data.model.server.banner.DragElement;
import net.lanlemex.viewer.data.model.server.banner.DragVisualElement;
import net.lanlemex.viewer.data.model.server.banner.LinkElement;
import net.lanlemex.viewer.data.model.server.banner.VisualElement;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.AnimationUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.UriUtils;
import net.lanlemex.viewer.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one visibility flag per instance, so each view built by the same helper toggles against
 * that shared flag rather than its own.
 */
public class BannerHelper {

    /**
     * Pixel margins kept free around an enlarged banner. shouldApplySizeModifier reads only the
     * two PORTRAIT values, for both orientations, and those equal their LANDSCAPE twins.
     */
    private static final int ALTERNATIVE_SIZE_MODIFIER_HEIGHT_POSSIBLE_PADDING_LANDSCAPE = 200;
    private static final int ALTERNATIVE_SIZE_MODIFIER_HEIGHT_POSSIBLE_PADDING_PORTRAIT = 200;
    private static final int ALTERNATIVE_SIZE_MODIFIER_WIDTH_POSSIBLE_PADDING_LANDSCAPE = 100;
    private static final int ALTERNATIVE_SIZE_MODIFIER_WIDTH_POSSIBLE_PADDING_PORTRAIT = 100;

    //showTime and hideTime are in sec.

    private static final String ELEMENT_TYPE_SHOW_HIDE = "root";

    /**
     * Set by the drag handle's click listener before each animation starts, so a second tap during
     * a running animation already takes the opposite branch.
     */
    private boolean isBannerVisible = false;

    /**
     * We have to be sure banner is shown only on appropriate devices, so we are filtering it
     *
     * @param bannerResponse banner itself
     * @return should be banner shown or not
     */
    public boolean shouldDisplayBanner(final LanlemexService.BannerResponse bannerResponse, boolean displayOnContent) {
        // The server feature switch is checked first; when it is off, nothing else about the
        // banner is read.
        boolean bannerAllowedToShow = ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.SHOW_BANNERS);
        if (!bannerAllowedToShow) {
            return false;
        }

        if (!displayOnContent) {
            return false;
        }

        // The banner's device flags must match the device class reported by the application: pad
        // for tablets, phone otherwise.
        boolean tablet = MagazineApplication.getInstance().isTablet();

        boolean tabletAndSuccess = false;
        boolean phoneAndSuccess = false;


        // These read bannerResponse, its banner and params without null checks, so a response
        // lacking them throws here instead of returning false.
        tabletAndSuccess = tablet && bannerResponse.getBanner().getBannerParams().getDevices().isPad();
        phoneAndSuccess = !tablet && bannerResponse.getBanner().getBannerParams().getDevices().isPhone();
        boolean shouldShow = true;
        // Any orientation other than portrait is treated as landscape, so the banner must allow
        // landscape there.
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            shouldShow = shouldShow && bannerResponse.getBanner().getBannerParams().getOrientation().isLandscape();
        } else {
            shouldShow = shouldShow && bannerResponse.getBanner().getBannerParams().getOrientation().isPortrait();
        }

        // checking only for same device type and orientation
        if (!(tabletAndSuccess || phoneAndSuccess) || !shouldShow) {
            // Reached when either the device type or the orientation does not match; only both
            // together return true.
            return false;
        }

        return true;

    }

    /**
     * Returns the root layout, sized to hold the background and the drag handle side by side.
     * Margins shift the background off the screen edge given by the banner position. Image
     * elements and links are placed inside the background by scaled offsets. A click on the handle
     * slides the root in or out. Images come from the banner directory as files, and the method
     * builds views, so it must run where views may be created.
     */
    public View getBannerView(final Context context, final LanlemexService.BannerResponse bannerResponse) {

        final Banner banner = bannerResponse.getBanner();

        final DragElement dragElement = banner.getDragElement();

        int openElementWidth = dragElement.getOpenElement().getSize().getWidth();
        int openElementHeight = dragElement.getOpenElement().getSize().getHeight();

        int bannerWidth = banner.getBannerParams().getSize().getWidth();
        int bannerHeight = banner.getBannerParams().getSize().getHeight();

        // The modifiers stay 1 unless the enlarged banner fits the screen. Every size, offset and
        // move distance below is multiplied by them, e.g. a 300x100 banner with modifiers 2 and 2
        // becomes 600x200.
        int widthSizeModifier = 1, heightSizeModifier = 1;
        if (shouldApplySizeModifier(banner.getBannerParams())) {
            widthSizeModifier = banner.getBannerParams().getAlternativeSizeModifier().getWidthModifier();
            heightSizeModifier = banner.getBannerParams().getAlternativeSizeModifier().getHeightModifier();
        }

        bannerWidth *= widthSizeModifier;
        bannerHeight *= heightSizeModifier;
        openElementWidth *= widthSizeModifier;
        openElementHeight *= heightSizeModifier;

        RelativeLayout relativeLayout = new RelativeLayout(context);

        // The root starts as wide as background plus handle and as tall as the taller of the two.
        // TOP and BOTTOM replace the height with the sum but keep this width.
        FrameLayout.LayoutParams layoutParamsRelative = new FrameLayout.LayoutParams(bannerWidth + openElementWidth,
                Math.max(openElementHeight, bannerHeight));

        FrameLayout bannerBackground = new FrameLayout(context);

        RelativeLayout.LayoutParams layoutParamsBannerBackground = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);

        // Asset names from the server are relative file names, resolved against the per-banner
        // directory prefix.
        BitmapDrawable bitmapDrawableBackground = new BitmapDrawable(context.getResources(),
                getCurrentBannerDirectoryPrefix(bannerResponse) + banner.getBannerParams().getBackground());
        bannerBackground.setBackgroundDrawable(bitmapDrawableBackground);

        RelativeLayout bannerDragElement = new RelativeLayout(context);

        RelativeLayout.LayoutParams elementParamsBannerDragElement = new RelativeLayout.LayoutParams(openElementWidth,
                openElementHeight);

        int translationX = 0;
        int translationY = 0;

        BannerParams.Position position = banner.getBannerParams().getPosition();

        // For each edge, a negative margin equal to the banner's extent hides the background
        // beyond that edge while the handle stays on screen. The translation sign records that
        // direction, e.g. TOP with bannerHeight 300 and handle height 60 gives a 360-high root
        // with top margin -300 and translationY -300. Any other position keeps the centred-free
        // defaults and zero translation.
        switch (position) {
            case TOP:
                layoutParamsRelative.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParamsRelative.setMargins(0, -bannerHeight, 0, 0);
                layoutParamsRelative.height = bannerHeight + openElementHeight;
                // Background at the top, handle at the bottom, so the on-screen 60 px of a TOP
                // banner are the handle.
                layoutParamsBannerBackground.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                translationY = -bannerHeight;
                break;
            // The BOTTOM case mirrors TOP: the handle sits at the root's top edge and the
            // background's bottom part lies below the screen.
            case BOTTOM:
                layoutParamsRelative.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParamsRelative.setMargins(0, 0, 0, -bannerHeight);
                layoutParamsRelative.height = bannerHeight + openElementHeight;
                layoutParamsBannerBackground.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                translationY = bannerHeight;
                break;
            // For the side positions the root height stays max(handle height, banner height), and
            // the margin moves it sideways by the banner width.
            case LEFT:
                layoutParamsRelative.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutParamsRelative.setMargins(-bannerWidth, 0, 0, 0);
                layoutParamsBannerBackground.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                translationX = -bannerWidth;
                break;
            case RIGHT:
                layoutParamsRelative.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                layoutParamsRelative.setMargins(0, 0, -bannerWidth, 0);
                layoutParamsBannerBackground.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                elementParamsBannerDragElement.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                translationX = bannerWidth;
                break;
            default:
                break;
        }

        relativeLayout.setLayoutParams(layoutParamsRelative);
        bannerBackground.setLayoutParams(layoutParamsBannerBackground);

        bannerDragElement.setLayoutParams(elementParamsBannerDragElement);


        // The handle first shows the open element's images at the open element's size. The
        // animation listener later swaps them for close or open images.
        drawDragElements(context, bannerDragElement, dragElement.getOpenElement().getVisualElements(), openElementWidth,
                openElementHeight, bannerResponse, widthSizeModifier, heightSizeModifier);


        // Each element view is paired with its model so the animation listener can later relayout
        // and animate it without looking it up again.
        List<VisualElement> allVisualElements = banner.getVisualElements();
        List<VisualElementsStruct> visualElementsStructs = new ArrayList<VisualElementsStruct>(allVisualElements.size());
        for (VisualElement visualElement : allVisualElements) {

            int elementWidth = visualElement.getInitialOptions().getPosition().getWidth();
            int elementHeight = visualElement.getInitialOptions().getPosition().getHeight();
            int xOffset = visualElement.getInitialOptions().getPosition().getxOffset();
            int yOffset = visualElement.getInitialOptions().getPosition().getyOffset();

            RelativeLayout relativeLayoutVisualElement = new RelativeLayout(context);

            RelativeLayout.LayoutParams layoutParamsRelativeElement = new RelativeLayout.LayoutParams(
                    elementWidth * widthSizeModifier, elementHeight * heightSizeModifier
            );
            // Offsets become top and left margins inside the background, scaled like the size,
            // e.g. xOffset 15 with modifier 2 gives a 30 px left margin.
            layoutParamsRelativeElement.setMargins(xOffset * widthSizeModifier, yOffset * heightSizeModifier, 0, 0);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
                    getCurrentBannerDirectoryPrefix(bannerResponse) + visualElement.getBackground());
            relativeLayoutVisualElement.setBackgroundDrawable(bitmapDrawable);

            relativeLayoutVisualElement.setLayoutParams(layoutParamsRelativeElement);

            // Elements flagged invisible are GONE, so they take no space until a SHOW, HIDE or
            // DID_SHOW option makes them visible.
            relativeLayoutVisualElement.setVisibility(
                visualElement.getInitialOptions().isVisible() ? View.VISIBLE : View.GONE
            );
            bannerBackground.addView(relativeLayoutVisualElement);

            VisualElementsStruct visualElementsStruct = new VisualElementsStruct();
            visualElementsStruct.setRelativeLayout(relativeLayoutVisualElement);
            visualElementsStruct.setVisualElement(visualElement);

            visualElementsStructs.add(visualElementsStruct);
        }

        // Link elements are added after the image elements, so they are drawn above them and
        // receive taps first where they overlap.
        for (final LinkElement linkElement : banner.getLinkElements()) {

            int elementWidth = linkElement.getPosition().getWidth();
            int elementHeight = linkElement.getPosition().getHeight();
            int xOffset = linkElement.getPosition().getxOffset();
            int yOffset = linkElement.getPosition().getyOffset();

            RelativeLayout relativeLayoutVisualElement = new RelativeLayout(context);

            FrameLayout.LayoutParams layoutParamsRelativeElement = new FrameLayout.LayoutParams(
                    elementWidth * widthSizeModifier, elementHeight * heightSizeModifier
            );
            layoutParamsRelativeElement.setMargins(xOffset * widthSizeModifier, yOffset * heightSizeModifier, 0, 0);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
                    getCurrentBannerDirectoryPrefix(bannerResponse) + linkElement.getBackground());
            relativeLayoutVisualElement.setBackgroundDrawable(bitmapDrawable);

            relativeLayoutVisualElement.setLayoutParams(layoutParamsRelativeElement);

            switch (linkElement.getType()) {
                default:
                    break;
            }

            relativeLayoutVisualElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Android URL is opened with an ACTION_VIEW intent. startActivity throws
                    // if no installed activity handles it, and then the CLICK event below is not
                    // sent.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                        UriUtils.convertStringToUri(linkElement.getUrl().getAndroidUrl()));
                    LanlemexAnalytics.internalLinkUrl(linkElement.getUrl().getAndroidUrl());

                    context.startActivity(intent);
                    // The element type is sent in lower case, with the link's guid and URL, so one
                    // click yields one analytics call and one banner event.
                    sendBannerEvent(bannerResponse, banner, BannerEvent.BannerEventType.CLICK,
                            linkElement.getType().toString().toLowerCase(), linkElement.getGuid(), linkElement.getUrl().getAndroidUrl());

                }
            });

            bannerBackground.addView(relativeLayoutVisualElement);

        }

        // Show and hide times are in seconds and become whole milliseconds for the animator sets,
        // e.g. 0.75 s gives 750 ms.
        float showTime = banner.getBannerParams().getShowTime();
        float hideTime = banner.getBannerParams().getHideTime();

        // The show set is built with the negated edge offset, e.g. 0 and 300 for a TOP banner 300
        // high. The hide set below is built with 0 and 0.
        final AnimatorSet animatorSetShow = AnimationUtils.getObjectsAnimatorSet(relativeLayout, -translationX, -translationY, (int) (showTime * 1000));

        final AnimatorSet animatorSetHide = AnimationUtils.getObjectsAnimatorSet(relativeLayout, 0, 0, (int) (hideTime * 1000));

        // Two listeners share the same handle layout and element list; the boolean picks opening
        // or closing behaviour.
        final Animator.AnimatorListener bannerAnimationListenerOpen = new BannerAnimationListener(
                bannerDragElement, dragElement, bannerResponse, false, visualElementsStructs, position, widthSizeModifier, heightSizeModifier);
        final Animator.AnimatorListener bannerAnimationListenerClose = new BannerAnimationListener(
                bannerDragElement, dragElement, bannerResponse, true, visualElementsStructs, position, widthSizeModifier, heightSizeModifier);

        bannerDragElement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag is flipped before the animation starts, so the branch chosen always
                // alternates with each tap.
                if (isBannerVisible) {
                    isBannerVisible = false;
                    // Removing before adding keeps exactly one copy of the listener on the reused
                    // set, however often the handle is tapped.
                    animatorSetHide.removeListener(bannerAnimationListenerClose);

                    animatorSetHide.addListener(bannerAnimationListenerClose);
                    animatorSetHide.start();
                    sendBannerEvent(bannerResponse, banner, BannerEvent.BannerEventType.HIDE, ELEMENT_TYPE_SHOW_HIDE, banner.getGuid(), "");
                } else {
                    isBannerVisible = true;
                    // Show mirrors hide: one listener, then the animation, then a SHOW event
                    // tagged as the root element with the banner's own guid and an empty URL.
                    animatorSetShow.removeListener(bannerAnimationListenerOpen);

                    animatorSetShow.addListener(bannerAnimationListenerOpen);
                    animatorSetShow.start();
                    sendBannerEvent(bannerResponse, banner, BannerEvent.BannerEventType.SHOW, ELEMENT_TYPE_SHOW_HIDE, banner.getGuid(), "");
                }
            }
        });

        // The background is added before the handle so the handle is drawn above it where they
        // overlap.
        relativeLayout.addView(bannerBackground);
        relativeLayout.addView(bannerDragElement);

        return relativeLayout;

    }

    /**
     * Builds the directory as banners directory + banner id + separator + unzip folder name +
     * separator. Callers append a bare file name, so the trailing separator is required.
     */
    private static String getCurrentBannerDirectoryPrefix(LanlemexService.BannerResponse bannerResponse) {
        return FileManager.getInstance().getBannersDirectory() +
                bannerResponse.getBannerInfo().getBannerId() + File.separator +
                bannerResponse.getBannerInfo().getBannerUnzipFileName() + File.separator;
    }

    /**
     * Rebuilds the handle's contents: each drag image becomes a layer filling the whole handle,
     * stacked in list order, and starts its own animations if it has any. It is also called after
     * each show or hide ends to swap images.
     */
    private static void drawDragElements(Context pContext, RelativeLayout pDragElement, List<DragVisualElement> pVisualElements,
                                         int pWidth, int pHeight, LanlemexService.BannerResponse pBannerResponse,
                                         int widthSizeModifier, int heightSizeModifier) {
        // Earlier layers are removed first, so repeated redraws replace the handle's images
        // instead of piling them up.
        ViewUtil.removeAllChildViewsExceptId(pDragElement, 0);
        for (DragVisualElement dragVisualElement : pVisualElements) {
            RelativeLayout relativeLayoutVisualElement = new RelativeLayout(pContext);
            RelativeLayout.LayoutParams layoutParamsRelativeElement = new RelativeLayout.LayoutParams(pWidth, pHeight);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(pContext.getResources(),
                    getCurrentBannerDirectoryPrefix(pBannerResponse) +
                            dragVisualElement.getBackground());
            relativeLayoutVisualElement.setBackgroundDrawable(bitmapDrawable);

            relativeLayoutVisualElement.setLayoutParams(layoutParamsRelativeElement);
            relativeLayoutVisualElement.clearAnimation();

            pDragElement.addView(relativeLayoutVisualElement);
            List<BannerAnimation> animations = dragVisualElement.getAnimations();
            if (animations == null) {
                continue;
            }
            // Handle images move relative to their own top: y base 0 and the handle height as the
            // size used by Y_MOVE.
            setupAnimation(animations, relativeLayoutVisualElement,
                    pBannerResponse.getBanner().getBannerParams().getPosition(), widthSizeModifier, heightSizeModifier, 0, pHeight);
        }
    }

    /**
     * Turns the server animation list into ObjectAnimators on one view and starts them all at
     * once. Start and end values arrive as strings and are parsed per type. A non-String value
     * throws ClassCastException, and unparsable numbers throw NumberFormatException, which stops
     * the whole setup.
     */
    private static void setupAnimation(
            List<BannerAnimation> animations, RelativeLayout viewToAnimate,
            BannerParams.Position position, int widthSizeModifier, int heightSizeModifier, int yOffsetBase, int heightSize) {
        List<Animator> animatorList = new ArrayList<Animator>();
        for (BannerAnimation bannerAnimation : animations) {
            // Null entries and entries without a type are skipped, not treated as errors.
            if (bannerAnimation == null) {
                continue;
            }
            if (bannerAnimation.getAnimationType() == null) {
                continue;
            }
            // Delay and iteration time are seconds, e.g. delay 0.5 and iteration 1.2 become 500 ms
            // and 1200 ms. The server repeat count is passed on unchanged as the animator repeat
            // count.
            long delay = (long) (bannerAnimation.getDelay() * 1000);
            long duration = (long) (bannerAnimation.getIterationTime() * 1000);
            int loopCount = bannerAnimation.getRepeatCount();
            int repeatMode = bannerAnimation.isReverse() ? ObjectAnimator.REVERSE : ObjectAnimator.RESTART;
            switch (bannerAnimation.getAnimationType()) {
                case VISIBLE:
                    viewToAnimate.setVisibility(View.VISIBLE);
                    // Boolean.valueOf is true only for the text true, ignoring case, so any other
                    // value counts as hidden. The view is made VISIBLE first so the alpha fade
                    // from 0 to 1 or 1 to 0 can be seen.
                    boolean initialValueBoolean = Boolean.valueOf((String) bannerAnimation.getStartValue());
                    boolean endValueBoolean = Boolean.valueOf((String) bannerAnimation.getEndValue());

                    ObjectAnimator visibilityObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "alpha",
                            initialValueBoolean ? 1 : 0, endValueBoolean ? 1 : 0);
                    visibilityObjectAnimator.setStartDelay(delay);
                    visibilityObjectAnimator.setDuration(duration);
                    visibilityObjectAnimator.setRepeatCount(loopCount);
                    visibilityObjectAnimator.setRepeatMode(repeatMode);
                    animatorList.add(visibilityObjectAnimator);
                    break;
                // One scale value drives both axes equally, so the element keeps its aspect ratio.
                case SCALE:
                    float initialValueFloat = Float.valueOf((String) bannerAnimation.getStartValue());
                    float endValueFloat = Float.valueOf((String) bannerAnimation.getEndValue());

                    ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "scaleX", initialValueFloat, endValueFloat);
                    ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "scaleY", initialValueFloat, endValueFloat);


                    scaleXObjectAnimator.setStartDelay(delay);
                    scaleYObjectAnimator.setStartDelay(delay);
                    scaleXObjectAnimator.setDuration(duration);
                    scaleYObjectAnimator.setDuration(duration);
                    scaleXObjectAnimator.setRepeatCount(loopCount);
                    scaleYObjectAnimator.setRepeatCount(loopCount);
                    scaleXObjectAnimator.setRepeatMode(repeatMode);
                    scaleYObjectAnimator.setRepeatMode(repeatMode);

                    animatorList.add(scaleXObjectAnimator);
                    animatorList.add(scaleYObjectAnimator);
                    break;
                case ROTATE:
                    // Rotation values must be whole numbers of degrees, because they are parsed as
                    // integers before becoming floats.
                    int initialValueInt = Integer.valueOf((String) bannerAnimation.getStartValue());
                    int endValueInt = Integer.valueOf((String) bannerAnimation.getEndValue());

                    ObjectAnimator rotateObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "rotation",
                            initialValueInt, endValueInt);
                    rotateObjectAnimator.setStartDelay(delay);
                    rotateObjectAnimator.setDuration(duration);
                    rotateObjectAnimator.setRepeatCount(loopCount);
                    rotateObjectAnimator.setRepeatMode(repeatMode);

                    animatorList.add(rotateObjectAnimator);
                    break;
                // Blink is an alpha animation with free float bounds, e.g. 1.0 to 0.2 with reverse
                // mode pulses the element.
                case BLINK:
                    float startValueFloat = Float.valueOf((String) bannerAnimation.getStartValue());
                    float endValueFloatBlink = Float.valueOf((String) bannerAnimation.getEndValue());

                    ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "alpha",
                            startValueFloat, endValueFloatBlink);
                    alphaObjectAnimator.setStartDelay(delay);
                    alphaObjectAnimator.setDuration(duration);
                    alphaObjectAnimator.setRepeatCount(loopCount);
                    alphaObjectAnimator.setRepeatMode(repeatMode);

                    animatorList.add(alphaObjectAnimator);
                    break;
                // Move distances are scaled by the width modifier, e.g. start 10 and end 40 with
                // modifier 2 give 20 to 80 px.
                case X_MOVE:
                    int startXMove = Integer.valueOf((String) bannerAnimation.getStartValue());
                    int endXMove = Integer.valueOf((String) bannerAnimation.getEndValue());

                    int startX = startXMove * widthSizeModifier;
                    int endX = endXMove * widthSizeModifier;

                    ObjectAnimator xMoveObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "translationX",
                            startX, endX);

                    // For a RIGHT banner the move runs from endX to -startX, so the example above
                    // becomes 80 to -20. Every other position keeps 20 to 80.
                    switch (position) {
                        case RIGHT:
                            xMoveObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "translationX",
                                    endX, -startX);
                            break;
                    }



                    xMoveObjectAnimator.setStartDelay(delay);
                    xMoveObjectAnimator.setDuration(duration);
                    xMoveObjectAnimator.setRepeatCount(loopCount);
                    xMoveObjectAnimator.setRepeatMode(repeatMode);

                    animatorList.add(xMoveObjectAnimator);
                    break;
                case Y_MOVE:
                    int startYMove = Integer.valueOf((String) bannerAnimation.getStartValue());
                    int endYMove = Integer.valueOf((String) bannerAnimation.getEndValue());

                    startYMove *= heightSizeModifier;
                    endYMove *= heightSizeModifier;

                    // The start is measured up from the y base and the end is taken relative to
                    // the view height. With base 0, height 60, start 0 and end 20, the move goes
                    // from 0 to -40.
                    startYMove = yOffsetBase - startYMove;
                    endYMove = endYMove - heightSize;

                    ObjectAnimator yMoveObjectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "translationY",
                            startYMove, endYMove);
                    yMoveObjectAnimator.setStartDelay(delay);
                    yMoveObjectAnimator.setDuration(duration);
                    yMoveObjectAnimator.setRepeatCount(loopCount);
                    yMoveObjectAnimator.setRepeatMode(repeatMode);

                    animatorList.add(yMoveObjectAnimator);
                    break;
            }
        }

        // All animators of the view run together; ordering comes only from each animator's start
        // delay.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    /**
     * Sends one event with the banner id, its events URL, the device id and the lower-case event
     * type. The URL is wrapped as JSON element data.
     */
    private void sendBannerEvent(LanlemexService.BannerResponse bannerResponse, Banner banner, BannerEvent.BannerEventType bannerEventType,
                                 String elementType, String elementGuid, String url) {
        BannerEvent bannerEvent = new BannerEvent();
        bannerEvent.setEventUrl(bannerResponse.getBannerInfo().getEventsUrl());
        bannerEvent.setBannerId(bannerResponse.getBannerInfo().getBannerId());
        bannerEvent.setEventType(bannerEventType.toString().toLowerCase());
        bannerEvent.setElementGuid(elementGuid);
        bannerEvent.setElementType(elementType);
        bannerEvent.setDeviceId(DeviceUtils.getId());
        JSONObject jsonObject = new JSONObject();
        // If the put fails, the event is still sent with an empty JSON object as its data.
        try {
            jsonObject.put(BannerEvent.ELEMENT_DATA_URL, url);
        } catch (JSONException e) {
            // do nothing
        }
        bannerEvent.setElementData(jsonObject.toString());
        // Event time is whole seconds since the Unix epoch, as a string.
        bannerEvent.setEventTime(String.valueOf(System.currentTimeMillis() / 1000));

        BannerEventsSender.getInstance().sendBannerEvent(bannerEvent);
    }

    /**
     * True only when the enlarged banner plus 100 px fits strictly inside the screen width, and
     * plus 200 px inside the screen height, for the current orientation. E.g. width 300 times 2
     * plus 100 gives 700, which passes on an 800 px wide screen and fails on a 700 px one. The
     * handle's size is not part of the check.
     */
    private boolean shouldApplySizeModifier(BannerParams bannerParams) {
        int bannerWidth = bannerParams.getSize().getWidth() *
                bannerParams.getAlternativeSizeModifier().getWidthModifier();

        // Non-portrait orientations use the stored landscape dimensions, matching how
        // shouldDisplayBanner treats orientation.
        int deviceWidth = Settings.getDeviceWidthPortrait();

        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = Settings.getDeviceWidthLandscape();
        }

        boolean canAffordWidth = (bannerWidth + ALTERNATIVE_SIZE_MODIFIER_WIDTH_POSSIBLE_PADDING_PORTRAIT) < deviceWidth;

        int bannerHeight = bannerParams.getSize().getHeight() *
                bannerParams.getAlternativeSizeModifier().getHeightModifier();
        int deviceHeight = Settings.getDeviceHeightPortrait();

        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            deviceHeight = Settings.getDeviceHeightLandscape();
        }

        boolean canAffordHeight = (bannerHeight + ALTERNATIVE_SIZE_MODIFIER_HEIGHT_POSSIBLE_PADDING_PORTRAIT) < deviceHeight;

        return canAffordWidth && canAffordHeight;
    }

    /**
     * Links one server element model to the view made for it, so the listener can apply per-phase
     * options to the right view.
     */
    private static class VisualElementsStruct {

        private VisualElement visualElement;

        private RelativeLayout relativeLayout;

        public void setVisualElement(VisualElement pVisualElement) {
            this.visualElement = pVisualElement;
        }

        public void setRelativeLayout(RelativeLayout pRelativeLayout) {
            this.relativeLayout = pRelativeLayout;
        }

        public VisualElement getVisualElement() {
            return visualElement;
        }

        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }

        /**
         * Every constant of AnimationType has a case, so the final return only completes the
         * method for the compiler.
         */
        public BannerAnimations getAnimationByType(AnimationType pAnimationType) {
            switch (pAnimationType) {
                case SHOW:
                    return visualElement.getShowAnimations();
                case HIDE:
                    return visualElement.getHideAnimations();
                case DID_SHOW:
                    return visualElement.getDidShowAnimations();
            }
            return visualElement.getShowAnimations();
        }

        public static enum AnimationType {
            SHOW,
            HIDE,
            DID_SHOW
        }

    }

    /**
     * Reacts to the root's show or hide set. At start it applies SHOW or HIDE options and
     * animations to each element; at end it redraws the handle. When opening it also runs DID_SHOW
     * first.
     */
    private static class BannerAnimationListener implements Animator.AnimatorListener {
        private RelativeLayout layoutDragElement;
        private List<DragVisualElement> dragVisualElements;
        private DragElement dragElement;
        private LanlemexService.BannerResponse bannerResponse;
        private boolean isClosing;
        private List<VisualElementsStruct> visualElementsStructs;
        private BannerParams.Position bannerPosition;
        private int heightSizeModifier;
        private int widthSizeModifier;

        /**
         * Each instance is fixed to one direction at construction; the handle click listener picks
         * which one to attach.
         */
        private BannerAnimationListener(RelativeLayout layoutDragElement,
                                        DragElement pDragElement, LanlemexService.BannerResponse pBannerResponse,
                                        boolean isClosing, List<VisualElementsStruct> visualElementsStructs,
                                        BannerParams.Position pPosition,
                                        int pWidthSizeModifier, int pHeightSizeModifier
        ) {
            this.layoutDragElement = layoutDragElement;
            this.dragElement = pDragElement;
            // The images drawn at the end are the opposite of the direction: opening ends with the
            // close images, and closing ends with the open images again.
            this.dragVisualElements = pDragElement.getCloseElement().getVisualElements();
            if(isClosing)
            {
                this.dragVisualElements = pDragElement.getOpenElement().getVisualElements();
            }
            this.bannerResponse = pBannerResponse;
            this.isClosing = isClosing;
            this.visualElementsStructs = visualElementsStructs;
            bannerPosition = pPosition;
            heightSizeModifier = pHeightSizeModifier;
            widthSizeModifier = pWidthSizeModifier;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The handle is resized to the element it now shows, scaled by the same modifiers,
            // e.g. a 40x40 close element with modifier 2 draws at 80x80.
            if (isClosing) {
                Context context = layoutDragElement.getContext();
                int openElWidth = dragElement.getOpenElement().getSize().getWidth() * widthSizeModifier;
                int openElHeight = dragElement.getOpenElement().getSize().getHeight() * heightSizeModifier;
                drawDragElements(context, layoutDragElement, dragVisualElements,
                        openElWidth, openElHeight, bannerResponse, widthSizeModifier, heightSizeModifier);
            } else {
                // DID_SHOW options and animations are applied before the handle redraw, once the
                // banner has fully slid in.
                setupElementsAndAnimation(VisualElementsStruct.AnimationType.DID_SHOW, heightSizeModifier, widthSizeModifier);
                Context context = layoutDragElement.getContext();
                int closeElWidth = dragElement.getCloseElement().getSize().getWidth() * widthSizeModifier;
                int closeElHeight = dragElement.getCloseElement().getSize().getHeight() * heightSizeModifier;
                drawDragElements(context, layoutDragElement, dragVisualElements,
                        closeElWidth, closeElHeight, bannerResponse, widthSizeModifier, heightSizeModifier);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Element layouts change as the slide begins, so they move along with the root instead
            // of jumping after it stops.
            if (isClosing) {
                setupElementsAndAnimation(VisualElementsStruct.AnimationType.HIDE, heightSizeModifier, widthSizeModifier);
            } else {
                setupElementsAndAnimation(VisualElementsStruct.AnimationType.SHOW, heightSizeModifier, widthSizeModifier);
            }
        }

        /**
         * For each element, size, offset and visibility come from the phase's initial options when
         * the phase has them, otherwise from the element's own initial options. All are scaled by
         * the modifiers before being applied.
         */
        private void setupElementsAndAnimation(VisualElementsStruct.AnimationType pAnimationType, int pHeightSizeModifier, int pWidthSizeModifier) {
            for (VisualElementsStruct visualElementsStruct : visualElementsStructs) {

                int elementWidth = visualElementsStruct.getVisualElement().getInitialOptions().getPosition().getWidth();
                if (visualElementsStruct.getAnimationByType(pAnimationType) != null &&
                        visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions() != null) {
                    elementWidth = visualElementsStruct.getAnimationByType(pAnimationType).
                            getInitialOptions().getPosition().getWidth();
                }

                int elementHeight = visualElementsStruct.getVisualElement().getInitialOptions().getPosition().getHeight();
                if (visualElementsStruct.getAnimationByType(pAnimationType) != null &&
                        visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions() != null) {
                    elementHeight = visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions().
                            getPosition().getHeight();
                }

                int xOffset = visualElementsStruct.getVisualElement().getInitialOptions().getPosition().getxOffset();
                if (visualElementsStruct.getAnimationByType(pAnimationType) != null &&
                        visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions() != null) {
                    xOffset = visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions().
                            getPosition().getxOffset();
                }

                int yOffset = visualElementsStruct.getVisualElement().getInitialOptions().getPosition().getyOffset();
                if (visualElementsStruct.getAnimationByType(pAnimationType) != null &&
                        visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions() != null) {
                    yOffset = visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions().
                            getPosition().getyOffset();
                }

                int elWidth = elementWidth * pWidthSizeModifier;
                int esHeight = elementHeight * pHeightSizeModifier;

                int xOff = xOffset * pWidthSizeModifier;
                int yOff = yOffset * pHeightSizeModifier;

                // Visibility follows the same fallback as size and offset, so a phase without
                // initial options restores the element's original visibility.
                int visibility = View.GONE;
                visibility = visualElementsStruct.getVisualElement().getInitialOptions().isVisible() ? View.VISIBLE : View.GONE;
                if (visualElementsStruct.getAnimationByType(pAnimationType) != null &&
                        visualElementsStruct.getAnimationByType(pAnimationType).getInitialOptions() != null) {
                    visibility = visualElementsStruct.getAnimationByType(pAnimationType).
                            getInitialOptions().isVisible() ? View.VISIBLE : View.GONE;
                }

                // The same params object that was set at creation is changed in place and set
                // again, so the new size takes effect.
                FrameLayout.LayoutParams layoutParamsRelativeElement = (FrameLayout.LayoutParams) visualElementsStruct.getRelativeLayout().getLayoutParams();
                layoutParamsRelativeElement.width = elWidth;
                layoutParamsRelativeElement.height = esHeight;
                // A phase with zero offsets keeps the previous margins, e.g. after SHOW moved an
                // element to 30,10, a HIDE option with 0,0 leaves it at 30,10.
                if (xOff != 0 || yOff != 0) {
                    layoutParamsRelativeElement.setMargins(xOff, yOff, 0, 0);
                }
                visualElementsStruct.getRelativeLayout().setLayoutParams(layoutParamsRelativeElement);

                visualElementsStruct.getRelativeLayout().setVisibility(visibility);

                // Layout and visibility changes still apply when the phase has no animation list;
                // only the animating step is skipped.
                if (visualElementsStruct.getAnimationByType(pAnimationType) == null ||
                        visualElementsStruct.getAnimationByType(pAnimationType).getBannerAnimation() == null) {
                    continue;
                }
                // The scaled top offset and height are passed as the Y_MOVE base and size, so
                // vertical moves are measured from the element's current position.
                setupAnimation(visualElementsStruct.getAnimationByType(pAnimationType).getBannerAnimation(),
                        visualElementsStruct.getRelativeLayout(), bannerPosition, pWidthSizeModifier, pHeightSizeModifier, yOff, esHeight);
            }
        }
    }
}
