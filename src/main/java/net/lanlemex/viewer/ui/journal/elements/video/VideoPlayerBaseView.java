/*
 * Shared player view for an embedded video. It inflates a layout with a VideoView, play, pause and
 * full-screen buttons and two overlay start buttons, and switches between playing, paused and
 * stopped looks. The constructor sets the video path, restores a saved position and starts a
 * background task that picks the stopped-state background; when the task ends it calls the
 * subclass hook initSpecificParams. Touches on the video go through a gesture detector: a down
 * toggles the button panel, a single tap toggles playback and a double tap asks the subclass for
 * full screen.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.customviews.VideoView;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.StringUtilities;
import net.lanlemex.viewer.utils.VideoUtils;

abstract class VideoPlayerBaseView extends PageElementView
        implements View.OnClickListener, MediaPlayer.OnCompletionListener, View.OnTouchListener,
        MediaPlayer.OnPreparedListener {

    /**
     * The object id is appended to this key so several players can save into one Bundle, e.g. id
     * 42 gives "bundle_extra_video_position42".
     */
    private static final String BUNDLE_EXTRA_VIDEO_POSITION = "bundle_extra_video_position";

    /**
     * Holds the view weakly so a pending delayed message does not keep a discarded view alive.
     * Every message it receives hides the button panel.
     */
    private static class VideoPlayerBaseViewHandler extends Handler{

        private final WeakReference<VideoPlayerBaseView> viewRef;

        VideoPlayerBaseViewHandler(VideoPlayerBaseView view){
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            VideoPlayerBaseView view = viewRef.get();
            if (view != null){
                view.closeButtons();
            }
        }
    }

    /**
     * Delay in milliseconds before the button panel hides itself.
     */
    protected static final int CLOSE_BUTTONS_DELAY = 3000;
    private static final int MSG_CLOSE_BUTTON = 1;

    private VideoPlayerBaseViewHandler handler;

    private GestureDetector gestureDetector;

    private LinearLayout layoutButtons;
    private LinearLayout layoutVideoView;

    private ImageButton buttonPlay;
    private ImageButton buttonPause;
    protected ImageButton buttonFullScreen;
    protected ImageButton buttonPlayOver;
    protected ImageButton buttonPlayOverInternalVideoView;

    protected VideoView videoView;

    /**
     * Background image shown while stopped. It is set by LoadImageTask and recycled in clear().
     */
    protected Bitmap bitmapVideoFrame = null;

    protected int videoWidth;
    protected int videoHeight;

    /**
     * Playback position in milliseconds. Zero means start from the beginning, and only a start
     * from zero makes resumeVideo show the button panel.
     */
    protected int videoPosition = 0;
    protected boolean isShowStartButtonInternalVideoView = false;
    protected boolean isShowStartButton = false;
    /**
     * These two fields are filled by LoadImageTask so that VideoPlayerView can forward them to the
     * full-screen activity.
     */
    protected boolean fullScreenUseThumbnail = false;
    protected String fullScreenStoppedVideoPath = null;

    /**
     * Set by clear() so that an already queued hide message no longer animates the panel.
     */
    private boolean ignoreCloseButtons = false;

    protected long videoObjectId;
    
    public VideoPlayerBaseView(Context context, boolean useVideoStoppedFrame, String videoPath,
            String imagePath, Bundle savedInstanceState, long objectId) {
        super(context);
        this.videoObjectId = objectId;
        // init() runs before anything touches videoView. It also calls initializeSpecificViews
        // before the subclass constructor body has run, so subclass overrides can only rely on
        // fields they set there.
        init();

        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(this);
        // The handler is created here, after the views exist; every delayed panel hide goes
        // through it.
        handler = new VideoPlayerBaseViewHandler(this);

        if (savedInstanceState != null) {
            // onSaveInstanceState never writes zero, so an absent key reads as 0 and no automatic
            // resume happens.
            videoPosition = savedInstanceState.getInt(BUNDLE_EXTRA_VIDEO_POSITION + objectId, 0);
            if (videoPosition != 0) {
                // This is a virtual call from the constructor, so subclass overrides of
                // resumeVideo and setPlayingState run before the subclass constructor body.
                resumeVideo(true);
            }
        }
        // The argument order must match the PARAM_ indices in LoadImageTask. Its result arrives on
        // the UI thread after construction has finished.
        new LoadImageTask().execute(useVideoStoppedFrame, videoPath, imagePath);
    }

    private void init() {
        initializeAndAddViews();
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    private void initializeAndAddViews() {
        // The layout is inflated unattached and added at the end of initializeAndAddViews, after
        // the subclass hook has adjusted it.
        FrameLayout viewLayout = (FrameLayout) layoutInflater.inflate(R.layout.video, this, false);

        layoutVideoView = (LinearLayout) viewLayout.findViewById(R.id.video_player_layout_video_view);
        layoutButtons = (LinearLayout) viewLayout.findViewById(R.id.video_player_layout_buttons);

        videoView = (VideoView) viewLayout.findViewById(R.id.video_player_view_video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnTouchListener(this);

        buttonPlay = (ImageButton) viewLayout.findViewById(R.id.video_player_button_play);
        buttonPlay.setOnClickListener(this);
        buttonPause = (ImageButton) viewLayout.findViewById(R.id.video_player_button_pause);
        buttonPause.setOnClickListener(this);
        buttonFullScreen = (ImageButton) viewLayout.findViewById(R.id.video_player_button_fullscreen);
        buttonFullScreen.setOnClickListener(this);
        buttonPlayOver = (ImageButton) viewLayout.findViewById(R.id.video_player_button_over_play);
        buttonPlayOver.setOnClickListener(this);
        buttonPlayOverInternalVideoView = (ImageButton) viewLayout
                .findViewById(R.id.video_player_button_over_play_internal_video_view);
        buttonPlayOverInternalVideoView.setOnClickListener(this);

        initializeSpecificViews(viewLayout);
        addView(viewLayout);
    }

    abstract void initializeSpecificViews(ViewGroup viewLayout);

    @Override
    public void scaleInternalElements(Scale scale) {
        // The base dimension is scaled per axis and truncated, e.g. 48 px with scale.x 1.5 gives a
        // width of 72.
        if (buttonPlayOverInternalVideoView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttonPlayOverInternalVideoView
                    .getLayoutParams();
            int sizeX = getResources().getDimensionPixelSize(R.dimen.video_player_button_over_play_size);
            int sizeY = getResources().getDimensionPixelSize(R.dimen.video_player_button_over_play_size);
            sizeX = (int) ((float) sizeX * scale.x);
            sizeY = (int) ((float) sizeY * scale.y);
            params.width = sizeX;
            params.height = sizeY;
            buttonPlayOverInternalVideoView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // All three start buttons resume with false, so the screen is kept on; ids not handled
        // here go to the subclass.
        switch (v.getId()) {
            case R.id.video_player_button_play:
            case R.id.video_player_button_over_play:
            case R.id.video_player_button_over_play_internal_video_view:
                resumeVideo(false);
                break;
            case R.id.video_player_button_pause:
                pauseVideo();
                break;
            case R.id.video_player_button_fullscreen:
                onFullScreenButtonClicked();
                break;
            default:
                onViewClicked(v.getId());
                break;
        }
    }

    abstract void onViewClicked(int id);

    abstract void onFullScreenButtonClicked();

    public void resumeVideo(boolean startFullScreen) {
        // Only a false argument keeps the screen on; starts passing true (auto-play, restore,
        // repeat) leave that setting as it is.
        if (!startFullScreen) {
            setKeepScreenOn(true);
        }
        if (videoPosition == 0) {
            showButtonsPanelAndCloseAfterDelay(CLOSE_BUTTONS_DELAY);
        }

        LanlemexAnalytics.interactiveVideo();

        // Seeking to the stored position first makes a resume after pauseVideo continue where
        // playback stopped.
        videoView.seekTo(videoPosition);
        videoView.start();
        setPlayingState();
    }

    /**
     * Unlike pauseVideo, this keeps videoPosition as the caller set it rather than reading the
     * player's position.
     */
    public void pauseVideoForGettingPauseImage() {
        setKeepScreenOn(false);
        videoView.pause();
        setPausedState();
    }

    protected void pauseVideo() {
        setKeepScreenOn(false);
        videoView.pause();
        videoPosition = videoView.getCurrentPosition();
        setPausedState();
    }

    protected void stopVideo() {
        setKeepScreenOn(false);
        // The position is reset so the next resume starts from zero and shows the panel again.
        videoPosition = 0;
        videoView.pause();
        setStoppedState();
    }

    protected void setPlayingState() {
        buttonPlay.setVisibility(GONE);
        buttonPause.setVisibility(VISIBLE);
        videoView.setVisibility(VISIBLE);
        buttonPlayOver.setVisibility(GONE);

        buttonPlayOverInternalVideoView.setVisibility(GONE);

        // The frame background is removed so it cannot show behind the playing video.
        layoutVideoView.setBackgroundDrawable(null);
    }

    /**
     * The VideoView stays visible, so the paused picture remains on screen. Overlay buttons are
     * only shown here, never hidden, so a false flag leaves them as the playing state left them.
     */
    protected void setPausedState() {
        buttonPlay.setVisibility(VISIBLE);
        buttonPause.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);

        if (isShowStartButtonInternalVideoView) {
            buttonPlayOverInternalVideoView.setVisibility(VISIBLE);
        }

        if (isShowStartButton) {
            buttonPlayOver.setVisibility(VISIBLE);
        }

        layoutVideoView.setBackgroundDrawable(null);
    }

    protected void setStoppedState() {
        buttonPlay.setVisibility(VISIBLE);
        buttonPause.setVisibility(GONE);
        // The VideoView is made invisible so the stored frame drawn as the layout background
        // becomes visible.
        videoView.setVisibility(INVISIBLE);

        if (isShowStartButtonInternalVideoView) {
            buttonPlayOverInternalVideoView.setVisibility(VISIBLE);
        }
        
        if (isShowStartButton) {
            buttonPlayOver.setVisibility(VISIBLE);
        }

        if (bitmapVideoFrame != null) {
            layoutVideoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapVideoFrame));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The base class only releases the screen; each subclass decides whether to stop or
        // repeat.
        setKeepScreenOn(false);
    }

    @Override
    public void clear() {
        // The flag is set first so a queued hide message is ignored. The background is then
        // removed before the bitmap is recycled, so nothing draws the recycled bitmap.
        ignoreCloseButtons = true;
        stopVideo();
        videoView.postInvalidate();
        layoutVideoView.setBackgroundDrawable(null);
        if (bitmapVideoFrame != null) {
            bitmapVideoFrame.recycle();
            bitmapVideoFrame = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.video_player_view_video_view:
                return gestureDetector.onTouchEvent(event);
            default:
                // Touches on any other view are consumed without further handling.
                return true;

        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from down is what lets the detector go on to report taps and double
            // taps. Hiding the panel also cancels the pending hide message.
            if (layoutButtons.getVisibility() == GONE) {
                showButtonsPanelAndCloseAfterDelay(CLOSE_BUTTONS_DELAY);
            } else {
                handler.removeMessages(MSG_CLOSE_BUTTON);
                VideoUtils.goneViewWithBottomAnimation(layoutButtons);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (videoView.isPlaying()) {
                pauseVideo();
            } else {
                resumeVideo(false);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onFullScreenButtonClicked();
            return true;
        }
    }

    protected void showButtonsPanelAndCloseAfterDelay(int delay) {
        VideoUtils.showTopAnimation(layoutButtons);
        // Removing the old message before queuing a new one keeps at most one pending hide, so
        // repeated calls restart the 3 s timer.
        handler.removeMessages(MSG_CLOSE_BUTTON);
        handler.sendEmptyMessageDelayed(MSG_CLOSE_BUTTON, delay);
    }

    public void closeButtons() {
        if (!ignoreCloseButtons) {
            VideoUtils.goneViewWithBottomAnimation(layoutButtons);
        }
    }

    private class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

        private static final int PARAM_SHOW_VIDEO_FRAME = 0;
        private static final int PARAM_VIDEO_PATH = 1;
        private static final int PARAM_IMAGE_FULL_PATH = 2;

        private boolean showVideoFrame;
        private String videoPath;
        private String imageFullPath;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // These fields and fullScreenStoppedVideoPath are written on the background thread.
            showVideoFrame = (Boolean) params[PARAM_SHOW_VIDEO_FRAME];
            videoPath = (String) params[PARAM_VIDEO_PATH];
            imageFullPath = (String) params[PARAM_IMAGE_FULL_PATH];
            // If no thumbnail needed
            if (!showVideoFrame) {
                // With no frame requested and no image path, the method falls through and returns
                // null, so no background is set.
                if (!StringUtilities.isNullOrEmpty(imageFullPath)) {
                    fullScreenStoppedVideoPath = imageFullPath;
                    return FileManager.getInstance().getFromSDCard(imageFullPath);
                }
                // Else use a black placeholder frame
            } else {
                // Only for API 8 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // The frame is a 100×100 black bitmap that is stretched as the background. The
                    // flag tells the full-screen view to request the same frame instead of passing
                    // an image path.
                    fullScreenUseThumbnail = true;
                    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.BLACK);
                    return bitmap;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // This runs on the UI thread. initSpecificParams comes after the background is
            // decided, so subclasses can test bitmapVideoFrame.
            bitmapVideoFrame = result;
            if (bitmapVideoFrame != null) {
                layoutVideoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapVideoFrame));
            }

            initSpecificParams();
        }
    }
    
    protected abstract void initSpecificParams();

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The dimensions stay 0 until the player is prepared.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
    }
    
    protected VideoStretchInfo getVideoStretchInfo() {
        // A null result means the size is still unknown. Otherwise, for example, 1920×1080 gives
        // landscape stretch, while 1080×1920 or a square size gives portrait.
        if (videoHeight == 0 || videoWidth == 0) {
            return null;
        }
        VideoStretchInfo info = new VideoStretchInfo();
        if (videoWidth > videoHeight) {
            info.setStretchLandscape(true);
        } else {
            info.setStretchPortrait(true);
        }
        return info;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is saved only when non-zero, which matches the restore step in the
        // constructor.
        videoPosition = videoView.getCurrentPosition();
        if(videoPosition != 0) {
            outState.putInt(BUNDLE_EXTRA_VIDEO_POSITION + videoObjectId, videoPosition);
        }
        super.onSaveInstanceState(outState);
    }

}
