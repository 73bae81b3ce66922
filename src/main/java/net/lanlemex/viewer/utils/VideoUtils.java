/*
 * Gives small view helpers for video playback: a mini-size video thumbnail, and slide animations
 * that hide a view downward or bring it in from below. Each animation has a listener that clears
 * the animation when it ends and then sets the view's final visibility.
 */
package net.lanlemex.viewer.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class VideoUtils {

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static Bitmap getVideoThumbnail(String path) {
        return android.media.ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }


    public static void goneViewWithBottomAnimation(final View v) {
        // Slides the view down by its own height over one second. fillAfter keeps it drawn at the
        // end position until the listener clears it and sets GONE.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, v.getHeight());
        anim.setDuration(1000);
        anim.setFillAfter(true);
        anim.setAnimationListener(new GoneViewAnimationListener(v));
        v.startAnimation(anim);
    }

    public static void showTopAnimation(final View v) {
        // Starts the view one height below its place and moves it back up, then the listener makes
        // it VISIBLE.
        TranslateAnimation anim = new TranslateAnimation(0, 0,  v.getHeight(), 0);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        anim.setAnimationListener(new VisibleViewAnimationListener(v));
        v.startAnimation(anim);
    }


    /**
     * Shared end handling for both animations. Subclasses only choose which visibility is applied
     * after the animation is cleared.
     */
    abstract static class ViewAnimationListener implements Animation.AnimationListener {
        private View view;

        ViewAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // reset animation
            view.clearAnimation();
            // The animation is cleared first so the kept fillAfter offset is dropped before the
            // visibility changes.
            setProperVisibility(view);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        protected abstract void setProperVisibility(View v);
    }

    static class VisibleViewAnimationListener extends ViewAnimationListener {


        VisibleViewAnimationListener(View view) {
            super(view);
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void setProperVisibility(View v) {
            v.setVisibility(View.VISIBLE);
        }
    }

    static class GoneViewAnimationListener extends ViewAnimationListener {


        GoneViewAnimationListener(View view) {
            super(view);
        }

        @Override
        protected void setProperVisibility(View v) {
            v.setVisibility(View.GONE);
        }
    }
}
