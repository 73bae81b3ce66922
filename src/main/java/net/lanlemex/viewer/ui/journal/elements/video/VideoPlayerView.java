/*
 * Inline player for a journal Video. Paths are built by joining the journal path with the model's
 * paths. Once the background frame is known, the model's start-button, full-screen, auto-play and
 * repeat settings are applied, and the whole layout is hidden when there is no frame. Opening full
 * screen pauses this view, registers it with the shared observable and starts
 * FullScreenVideoActivity with its state; that activity's destruction stops this view. At
 * completion it replays while repeats remain and playback has not been paused.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.fourxfourclub.R;

@SuppressLint("ViewConstructor")
public class VideoPlayerView extends VideoPlayerBaseView implements IFullScreenObserver {

    private FrameLayout layoutMain;

    private boolean fullScreenParam = false;
    private String videoFullPath;
    /**
     * Total number of plays. For example, 3 replays at 3→2 and 2→1, then stops. A value of 0 or
     * less never reaches 1, so playback loops until paused.
     */
    private int repeatCount = 1;
    /**
     * Set by every pause and every full-screen launch. Nothing here clears it, so after one pause
     * this view no longer repeats.
     */
    private boolean stopRepeating = false;
    /**
     * True when there is no background frame; it keeps the main layout hidden in the paused and
     * stopped looks.
     */
    private boolean invisible = false;

    private Video video;

    public VideoPlayerView(Context context, String journalPath, Video video, Bundle savedInstanceState) {
        super(context, video.isShowVideoFrame(), journalPath + video.getVideoPath(), journalPath + video.getImagePath(),
                savedInstanceState, video.getObjectId());

        this.videoFullPath = journalPath + video.getVideoPath();
        this.video = video;

        videoView.setStretch(true);

    }

    @Override
    void initializeSpecificViews(ViewGroup viewLayout) {
        viewLayout.setOnClickListener(this);
        layoutMain = (FrameLayout) viewLayout.findViewById(R.id.video_player_layout_main);
        buttonFullScreen.setBackgroundResource(R.drawable.video_view_button_full_screen_background);
    }

    @Override
    protected void initSpecificParams() {
        // Called from LoadImageTask once bitmapVideoFrame is settled.
        isShowStartButtonInternalVideoView = video.isShowStartButton();

        if (isShowStartButtonInternalVideoView) {
            buttonPlayOverInternalVideoView.setVisibility(VISIBLE);
        }

        // Without a frame the layout collapses, so the internal start button is swapped for the
        // outer one to keep a visible way to start.
        if (bitmapVideoFrame == null) {
            invisible = true;
            layoutMain.setVisibility(GONE);
            if (isShowStartButtonInternalVideoView) {
                isShowStartButton = true;
                buttonPlayOver.setVisibility(VISIBLE);
                isShowStartButtonInternalVideoView = false;
                buttonPlayOverInternalVideoView.setVisibility(GONE);
            }
        }

        fullScreenParam = video.isFullScreen();

        if (fullScreenParam) {
            // A click on the main layout reaches onViewClicked and then resumeVideo, which opens
            // full screen.
            layoutMain.setOnClickListener(this);
        }

        // With forced full screen, auto-play opens the activity immediately instead of playing
        // inline.
        if (video.isAutoPlay()) {
            resumeVideo(true);
        }
        repeatCount = video.getRepeatCount();
    }

    @Override
    void onViewClicked(int id) {
        switch (id) {
            case R.id.video_player_layout_parent:
            case R.id.video_player_layout_main:
                resumeVideo(false);
                break;
        }
    }

    @Override
    void onFullScreenButtonClicked() {
        if (videoView.isPlaying()) {
            // Playback that is already running continues in full screen; otherwise full screen
            // opens paused.
            startFullScreenAndStartPlaying();
        } else {
            startFullScreen();
        }
    }

    @Override
    public void resumeVideo(boolean startFullScreen) {
        // Forced full screen sends every start, including taps and auto-play, to the activity.
        if (fullScreenParam) {
            startFullScreenAndStartPlaying();
        } else {
            super.resumeVideo(startFullScreen);
        }
    }

    @Override
    protected void pauseVideo() {
        // A pause ends any remaining repeats.
        stopRepeating = true;
        super.pauseVideo();
    }

    private void startFullScreenAndStartPlaying() {
        startFullScreenActivity(true);
    }

    private void startFullScreen() {
        startFullScreenActivity(false);
    }

    private void startFullScreenActivity(boolean startPlaying) {
        // Clearing before adding makes this view the only one notified when the activity closes.
        FullScreenObservable.getInstance().clearObservers();
        FullScreenObservable.getInstance().addObserver(this);
        stopRepeating = true;
        pauseVideo();

        Context context = getContext();
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        // This is read after pauseVideo, so the activity starts at the paused position.
        intent.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_POSITION, videoView.getCurrentPosition());
        intent.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_PATH, videoFullPath);
        intent.putExtra(FullScreenVideoActivity.EXTRA_START_PLAYING, startPlaying);
        // A black thumbnail flag and an image path are alternatives; only one of them is sent.
        if (fullScreenUseThumbnail) {
            intent.putExtra(FullScreenVideoActivity.EXTRA_USE_THUMBNAIL, true);
        } else {
            intent.putExtra(FullScreenVideoActivity.EXTRA_STOPPED_VIDEO_PATH, fullScreenStoppedVideoPath);
        }
        intent.putExtra(FullScreenVideoActivity.EXTRA_SHOW_START_BUTTON_INTERNAL, isShowStartButtonInternalVideoView);
        intent.putExtra(FullScreenVideoActivity.EXTRA_SHOW_START_BUTTON, isShowStartButton);
        // This is null until the player has been prepared, and the full-screen view then does not
        // stretch.
        intent.putExtra(FullScreenVideoActivity.EXTRA_STRETCH_INFO, getVideoStretchInfo());
        intent.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_OBJECT_ID, videoObjectId);
        context.startActivity(intent);
    }

    @Override
    protected void setPlayingState() {
        super.setPlayingState();
        // Playing always shows the layout, even when invisible is set.
        layoutMain.setVisibility(VISIBLE);
    }

    @Override
    protected void setPausedState() {
        super.setPausedState();
        if (invisible) {
            layoutMain.setVisibility(GONE);
        }
    }

    @Override
    protected void setStoppedState() {
        super.setStoppedState();
        if (invisible) {
            layoutMain.setVisibility(GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        // Replays go through resumeVideo(true), so forced full screen would open the activity
        // instead of replaying inline.
        if (repeatCount != 1 && !stopRepeating) {
            repeatCount--;
            resumeVideo(true);
        } else {
            setStoppedState();
        }
    }

    @Override
    public void onActivityClosed() {
        // Closing full screen stops the inline video at zero and shows its stopped look.
        stopVideo();
    }

}
