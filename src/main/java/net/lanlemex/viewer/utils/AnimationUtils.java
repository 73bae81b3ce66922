package net.lanlemex.viewer.utils;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationUtils {

    private static final int DEFAULT_MOVE_DURATION = 500;
    private static final int BLINK_FRAME_DURATION = 500;

    /**
     * Moves the view to the translation (translationX, translationY) relative to its layout position,
     * during the default duration. (0, 0) moves it back to its layout position.
     */
    public static AnimatorSet getObjectsAnimatorSet(View view, int translationX, int translationY) {
        return getObjectsAnimatorSet(view, translationX, translationY, DEFAULT_MOVE_DURATION);
    }

    /**
     * Moves the view to the translation (translationX, translationY) relative to its layout position.
     * (0, 0) moves it back to its layout position.
     *
     * @param duration duration in milliseconds
     */
    public static AnimatorSet getObjectsAnimatorSet(View view, int translationX, int translationY, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", translationX),
                ObjectAnimator.ofFloat(view, "translationY", translationY));
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    /**
     * Blinking background: the color, then transparent, played once and repeated repeatCount more times.
     * Ends transparent.
     *
     * @param color       color as "#RRGGBB", "#AARRGGBB" or without '#'
     * @param backupColor color used when color is empty or cannot be parsed
     * @param repeatCount how many times the blink is repeated after the first one
     */
    public static AnimationDrawable getColorDrawablesAnimation(String color, String backupColor, int repeatCount) {
        int highlightColor;
        if (StringUtilities.isNullOrEmpty(color)) {
            highlightColor = parseColor(backupColor);
        } else {
            try {
                highlightColor = parseColor(color);
            } catch (IllegalArgumentException e) {
                Log.w("Wrong color: " + color);
                highlightColor = parseColor(backupColor);
            }
        }

        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (int i = 0; i <= repeatCount; i++) {
            animationDrawable.addFrame(new ColorDrawable(highlightColor), BLINK_FRAME_DURATION);
            animationDrawable.addFrame(new ColorDrawable(Color.TRANSPARENT), BLINK_FRAME_DURATION);
        }
        animationDrawable.setOneShot(true);
        return animationDrawable;
    }

    private static int parseColor(String color) {
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
