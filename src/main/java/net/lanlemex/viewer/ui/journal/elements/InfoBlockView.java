package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.AnimationUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

/**
 * Image that slides in and out on a tap. Position and sizes come from the model rectangle for the
 * current orientation and are rescaled when the page zoom changes.
 */
@SuppressLint("ViewConstructor")
public final class InfoBlockView extends PageElementView implements View.OnTouchListener {
    private ImageView imageView;
    private InfoBlock infoBlock;
    private RelativeLayout infoBlockView;

    /**
     * if {@link InfoBlockView#imageView} is hidden when flag set to TRUE
     */
    private boolean imageViewIsHidden = true;

    /**
     * set while show/hide animation is running, so a new one is not started
     */
    private boolean animationInProgress = false;
    /**
     * Base sizes and offsets are set once by initSizes. setImgLayoutParams scales from them and
     * never changes them.
     */
    private int imageViewWidth;
    private int imageViewHeight;
    private int infoBlockViewWidth;
    private int infoBlockViewHeight;
    private int positionCalculatedXOffset;
    private int positionCalculatedYOffset;
    /**
     * {@link InfoBlockView#positionCalculatedXOffsetForAnimation} changes while zoom changing
     */
    private int positionCalculatedXOffsetForAnimation;
    /**
     * {@link InfoBlockView#positionCalculatedYOffsetForAnimation} changes while zoom changing
     */
    private int positionCalculatedYOffsetForAnimation;


    public InfoBlockView(Context context, String journalPath, InfoBlock infoBlock, Scale currentScale, boolean needScale) {
        super(context);

        this.infoBlock = infoBlock;

        initSizes(currentScale, needScale);

        // Inflated without attaching, so its layout params are set before addView at the end.
        infoBlockView = (RelativeLayout) layoutInflater.inflate(R.layout.info_block, this, false);

        RelativeLayout.LayoutParams infoBlockLayoutParams = new RelativeLayout.LayoutParams(infoBlockViewWidth, infoBlockViewHeight);

        imageView = (ImageView) infoBlockView.findViewById(R.id.info_block_image_view_image);
        RelativeLayout.LayoutParams imgLayoutParams = getImageViewLayoutParams(infoBlock, imageViewWidth, imageViewHeight, positionCalculatedXOffset, positionCalculatedYOffset);


        infoBlockView.setLayoutParams(infoBlockLayoutParams);
        imageView.setLayoutParams(imgLayoutParams);

        imageView.setOnTouchListener(this);
        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(journalPath + infoBlock.getImagePath(), imageView);

        this.addView(infoBlockView);
    }

    /**
     * Prepare params for positioning{@link InfoBlockView#imageView} relatively to its parent{@link InfoBlockView#infoBlockView}.
     *
     * @param infoBlock target info-block
     * @param width     width of infoblock
     * @param height    height of infoblock
     * @param xOffset   offset to and from specified margin
     * @param yOffset   vertical offset to and from specified margin
     * @return corresponded layout params
     */
    private RelativeLayout.LayoutParams getImageViewLayoutParams(InfoBlock infoBlock, int width, int height, int xOffset, int yOffset) {
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(width, height);

        // The position value picks which margins carry the offset: 0 and 4 only the top, 2 and 6
        // only the left, 1, 3, 5 and 7 both. Any other value throws, and the constructor fails
        // with it.
        switch (infoBlock.getPosition()) {
            case 0:
            case 4:
                imgLayoutParams.setMargins(0, yOffset, 0, 0);
                break;
            case 1:
            case 5:
            case 3:
            case 7:
                imgLayoutParams.setMargins(xOffset, yOffset, 0, 0);
                break;
            case 2:
            case 6:
                imgLayoutParams.setMargins(xOffset, 0, 0, 0);
                break;

            default:
                throw new IllegalArgumentException("Position " + infoBlock.getPosition() + " isn't handled");
        }

        return imgLayoutParams;
    }

    @Override
    public boolean onTouch(View v, MotionEvent touchEvent) {

        if (v.getId() == R.id.info_block_image_view_image) {
            // ACTION_MASK drops the pointer index bits, so multi-touch variants compare as their
            // base action.
            int action = touchEvent.getAction() & MotionEvent.ACTION_MASK;

            // Only DOWN toggles the image, and it stops the pager from taking the gesture as a
            // swipe. Any later event hands interception back.
            if (action != MotionEvent.ACTION_DOWN) {
                // Allow parent pager to handle paging event
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                //not allow parent pager to handle paging event
                getParent().requestDisallowInterceptTouchEvent(true);

                runAnimation();
            }
        }

        // Consumes every touch on the image, so this listener keeps getting the rest of the
        // gesture.
        return true;
    }

    /**
     * {@link AnimatorSet} for showing and hiding {@link InfoBlock}'s {@link InfoBlockView#imageView}
     */
    private void runAnimation() {
        // Taps during an animation are ignored. The flag is set in onAnimationStart and cleared in
        // onAnimationEnd.
        if (!animationInProgress) {
            if (imageViewIsHidden) {
                //show imageView
                showViewAnimation();
            } else {
                //hide imageView
                hideViewAnimation();
            }
        }
    }

    private void hideViewAnimation() {
        AnimatorSet animatorSet = AnimationUtils.getObjectsAnimatorSet(imageView, 0, 0);
        animatorSet.addListener(new HideViewAnimationLister());
        animatorSet.start();
    }

    private void showViewAnimation() {
        // Passes the negated zoom-adjusted offsets; hideViewAnimation passes 0, 0.
        AnimatorSet animatorSet = AnimationUtils.getObjectsAnimatorSet(imageView, -positionCalculatedXOffsetForAnimation, -positionCalculatedYOffsetForAnimation);
        animatorSet.addListener(new ShowViewAnimationLister());
        animatorSet.start();
    }

    @Override
    public void clear() {
        // The animation listener checks for null, so an animation ending after this leaves the
        // view alone.
        imageView = null;
    }


    /**
     * Calculates proper layout params for {@link InfoBlockView#imageView} and {@link InfoBlockView#infoBlockView}
     * when zoom of this page changes
     */
    public void setImgLayoutParams(Scale scale) {
        // Always computed from the base sizes, so repeated zoom changes don't compound: a base
        // width of 360 at scale 2 gives 720. FrameLayout params because the block's parent is this
        // view.
        FrameLayout.LayoutParams infoBlockLayoutParams = new FrameLayout.LayoutParams(
                (int) (infoBlockViewWidth * scale.x), (int) (infoBlockViewHeight * scale.y));

        infoBlockView.setLayoutParams(infoBlockLayoutParams);

        // Used by showViewAnimation, so the shift matches the current zoom.
        positionCalculatedXOffsetForAnimation = (int) (positionCalculatedXOffset * scale.x);
        positionCalculatedYOffsetForAnimation = (int) (positionCalculatedYOffset * scale.y);

        RelativeLayout.LayoutParams imgLayoutParams = getImageViewLayoutParams(infoBlock,
                (int) (imageViewWidth * scale.x), (int) (imageViewHeight * scale.y),
                (int) (positionCalculatedXOffset * scale.x), (int) (positionCalculatedYOffset * scale.y));

        imageView.setLayoutParams(imgLayoutParams);

    }


    /**
     * set and start highlighting info-block's {@link #imageView} image
     *
     * @param highlightAnimation animation drawable
     */
    public void startHighLighting(AnimationDrawable highlightAnimation) {
        imageView.setBackgroundDrawable(highlightAnimation);
        highlightAnimation.start();

    }

    /**
     * set basic(initial) width and height for {@link #infoBlockView} and {@link #imageView}
     *
     * @param currentScale scale of info-block
     * @param needScale    if scale of info-block needed
     */
    private void initSizes(Scale currentScale, boolean needScale) {
        // Get info-block position depends of orientation
        int orientation = DeviceUtils.getOrientation();
        // The base size is the model rectangle for the current orientation, e.g. X1 100 and X2 300
        // give 200. When needScale is false it is multiplied by currentScale here. The compound
        // assignment truncates, so 200 at scale 1.5 becomes 300.
        imageViewWidth = infoBlock.getX2(orientation) - infoBlock.getX1(orientation);
        imageViewHeight = infoBlock.getY2(orientation) - infoBlock.getY1(orientation);

        if (!needScale) {
            imageViewWidth *= currentScale.x;
            imageViewHeight *= currentScale.y;
        }


        // The outer block adds the scaled offset to the image size, so the image has room to move:
        // 300 plus an XOffset of 40 at scale 1.5 gives 360. The offsets are scaled whether or not
        // needScale is set.
        infoBlockViewWidth = (int) (imageViewWidth + (infoBlock.getXOffset() * currentScale.x));
        infoBlockViewHeight = (int) (imageViewHeight + (infoBlock.getYOffset() * currentScale.y));

        // Distance of the image from the block edge, e.g. XOffset 40, multiplier 1 and scale 1.5
        // give 60.
        positionCalculatedXOffset = (int) (infoBlock.getXOffset() * infoBlock.getXMultiplier() * currentScale.x);
        positionCalculatedYOffset = (int) (infoBlock.getYOffset() * infoBlock.getYMultiplier() * currentScale.y);

        // Starts equal to the layout offsets; only setImgLayoutParams changes these later.
        positionCalculatedXOffsetForAnimation = positionCalculatedXOffset;
        positionCalculatedYOffsetForAnimation = positionCalculatedYOffset;
    }

    /**
     * Listener for tracking animation(show/hide) of {@link InfoBlockView#imageView}
     */
    class BaseAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            animationInProgress = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The hidden/shown flag is flipped by the subclasses only after this, so runAnimation
            // picks the direction from the last finished animation.
            animationInProgress = false;
            // clear() may have nulled imageView before the animation ends.
            if (imageView != null) {
                imageView.setOnTouchListener(InfoBlockView.this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Marks {@link InfoBlockView#imageView} as hidden when hide animation ends
     */
    class HideViewAnimationLister extends BaseAnimationListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            imageViewIsHidden = true;
        }
    }

    /**
     * Marks {@link InfoBlockView#imageView} as shown when show animation ends
     */
    class ShowViewAnimationLister extends BaseAnimationListener {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            imageViewIsHidden = false;
        }
    }

}
