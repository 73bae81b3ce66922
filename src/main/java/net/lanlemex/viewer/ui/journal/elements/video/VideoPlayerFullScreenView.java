/*
 * Player view shown inside the full-screen activity. It reuses the base player with a return
 * button, chooses stretching from the passed hints and the current orientation, and stops at the
 * end of playback. Its full-screen button and double tap send a local finish broadcast instead of
 * opening anything.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;
import net.lanlemex.viewer.utils.DeviceUtils;

@SuppressLint("ViewConstructor")
class VideoPlayerFullScreenView extends VideoPlayerBaseView {

    public VideoPlayerFullScreenView(Context context, String videoPath, int videoPosition,
            boolean useThumbnail, String imagePath, boolean isShowStartButtonInternalVideoView,
            boolean isShowStartButton, VideoStretchInfo stretchInfo, Bundle savedInstanceState, long videoObjectId) {
        super(context, useThumbnail, videoPath, imagePath, savedInstanceState, videoObjectId);
        
        boolean isStretch = false;
        
        // With no hints the video is not stretched. Any orientation other than portrait uses the
        // landscape flag, e.g. a wide video on a landscape device gets stretched.
        if (stretchInfo != null) {
            if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                isStretch = stretchInfo.isStretchLandscape();
            } else {
                isStretch = stretchInfo.isStretchPortrait();
            }
        }

        videoView.setStretch(isStretch);
        
        // Assigned after the base constructor, so the intent's value replaces any position
        // restored from saved state in this field, although the restored seek has already run.
        this.videoPosition = videoPosition;
        this.isShowStartButtonInternalVideoView = isShowStartButtonInternalVideoView;
        this.isShowStartButton = isShowStartButton;
        // The panel is shown when the view opens and hides after three seconds.
        showButtonsPanelAndCloseAfterDelay(CLOSE_BUTTONS_DELAY);
    }

    @Override
    void initializeSpecificViews(ViewGroup viewLayout) {
        buttonFullScreen.setBackgroundResource(R.drawable.video_view_button_return_full_screen_background);
    }

    @Override
    protected void initSpecificParams() {
    }

    @Override
    void onViewClicked(int id) {
    }

    @Override
    void onFullScreenButtonClicked() {
        closeFullScreen();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        // Stopping resets the position to zero and shows the stored frame.
        stopVideo();
    }
    
    private void closeFullScreen() {
        // Ends full screen by sending BaseFullScreenActivity's finish action through the local
        // broadcast manager.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BaseFullScreenActivity.ACTION_FINISH_ACTIVITY));
    }

}
