/*
 * Hosts the full-screen player. It reads the position, paths, start-button flags, stretch hints
 * and object id that the inline player put into the launch intent, and builds a
 * VideoPlayerFullScreenView from them. On a fresh start it either plays or leaves the video paused
 * at the passed position. When destroyed, it notifies the shared observable so the inline player
 * stops its own copy.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.content.Intent;
import android.os.Bundle;

import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

public class FullScreenVideoActivity extends BaseFullScreenActivity {

    public static final String EXTRA_VIDEO_POSITION = "EXTRA_VIDEO_POSITION";
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String EXTRA_START_PLAYING = "EXTRA_START_PLAYING";
    public static final String EXTRA_STOPPED_VIDEO_PATH = "EXTRA_STOPPED_VIDEO_PATH";
    public static final String EXTRA_USE_THUMBNAIL = "EXTRA_USE_THUMBNAIL";
    public static final String EXTRA_SHOW_START_BUTTON_INTERNAL = "EXTRA_SHOW_START_BUTTON_INTERNAL";
    /**
     * The key string differs from the constant's name, but senders and readers both use the
     * constant, so the values still match.
     */
    public static final String EXTRA_SHOW_START_BUTTON = "EXTRA_ORIENTATION";
    public static final String EXTRA_STRETCH_INFO = "EXTRA_STRETCH_INFO";
    public static final String EXTRA_VIDEO_OBJECT_ID = "EXTRA_VIDEO_OBJECT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int videoPosition = intent.getIntExtra(EXTRA_VIDEO_POSITION, 0);
        String videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
        boolean startPlaying = intent.getBooleanExtra(EXTRA_START_PLAYING, false);
        String stoppedVideoPath = intent.getStringExtra(EXTRA_STOPPED_VIDEO_PATH);
        boolean useThumbnail = intent.getBooleanExtra(EXTRA_USE_THUMBNAIL, false);
        boolean showStartButtonInternalVideoView = intent.getBooleanExtra(EXTRA_SHOW_START_BUTTON_INTERNAL, false);
        boolean showStartButton = intent.getBooleanExtra(EXTRA_SHOW_START_BUTTON, false);
        VideoStretchInfo videoStretchInfo = (VideoStretchInfo) intent.getSerializableExtra(EXTRA_STRETCH_INFO);
        // A missing id reads as -1, which then becomes part of the view's saved-state key.
        long videoObjectId = intent.getLongExtra(EXTRA_VIDEO_OBJECT_ID, -1);

        VideoPlayerFullScreenView videoPlayerFullScreenView = new VideoPlayerFullScreenView(this,
                videoPath, videoPosition, useThumbnail, stoppedVideoPath, showStartButtonInternalVideoView,
                showStartButton, videoStretchInfo, savedInstanceState, videoObjectId);
        setContentView(videoPlayerFullScreenView);

        // This runs only on first creation. On recreation the view's constructor restores the
        // saved position and resumes by itself when that position is non-zero.
        if (savedInstanceState == null) {
            if (startPlaying) {
                videoPlayerFullScreenView.resumeVideo(true);
            } else {
                // Starting and then pausing leaves the VideoView visible at the passed position in
                // the paused look. The pause variant does not overwrite videoPosition, so a later
                // resume seeks back to the passed value.
                videoPlayerFullScreenView.resumeVideo(false);
                videoPlayerFullScreenView.pauseVideoForGettingPauseImage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after the activity's own teardown, so the observer reacts once full screen is
        // gone.
        FullScreenObservable.getInstance().notifyActivityClosed();
    }

}
