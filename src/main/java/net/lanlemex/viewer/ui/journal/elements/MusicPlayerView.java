/*
 * Shows a play button for one audio track and toggles playback through the player from
 * CustomMediaPlayer.getInstance(). A click passes the track's full path to changePlayState. The
 * state it returns picks the button image and whether the screen stays on. clear() stops and
 * releases that player and recycles both icon bitmaps.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.CustomMediaPlayer.MediaPlayerState;
import net.lanlemex.viewer.utils.Log;

@SuppressLint("ViewConstructor")
public class MusicPlayerView extends PageElementView implements View.OnClickListener {
    private Button playButton;
    private CustomMediaPlayer player;
    private Bitmap iconBitmap;
    private Bitmap iconStopBitmap;
    private String audioPath;

    public MusicPlayerView(Context context, String journalPath, Audio audio) {
        super(context);
        ViewGroup playerLayout = (ViewGroup) layoutInflater.inflate(R.layout.music_player, this, false);

        this.playButton = (Button) playerLayout.findViewById(R.id.bTplay);

        // Must come after playButton is found, since loadIcons sets its background. When the audio
        // has no image path, the layout's own background stays until the first click.
        loadIcons(journalPath, audio);

        this.audioPath = journalPath + audio.getAudioPath();
        this.player = CustomMediaPlayer.getInstance();

        playButton.setOnClickListener(this);
        addView(playerLayout);
    }

    private void loadIcons(String journalPath, Audio audio) {
        if (audio.hasImagePath()) {
            FileManager fileManager = FileManager.getInstance();
            iconBitmap = fileManager.getFromSDCard(journalPath + audio.getImagePath());
            playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
        }

        if (audio.hasStopImagePath()) {
            iconStopBitmap = FileManager.getInstance().getFromSDCard(journalPath + audio.getStopImagePath());
        }
    }

    @Override
    public void onClick(View v) {
        // This default is kept when changePlayState throws, so a failed call shows the play image
        // again and lets the screen turn off. The analytics event is sent before the call, so a
        // click is counted even when it fails.
        MediaPlayerState state = CustomMediaPlayer.MediaPlayerState.STATE_NOT_STARTED;
        try {
            LanlemexAnalytics.interactiveAudio();
            state = player.changePlayState(audioPath);
        } catch (IllegalStateException e) {
            Log.e(e);
        } catch (IOException e) {
            Log.e(e);
        }
        updatePlayBtn(state);
    }

    /**
     * Playing shows the stop image, or the system pause icon when none was loaded. Any other state
     * shows the play image, or the app's play icon.
     */
    private void updatePlayBtn(MediaPlayerState state) {
        if (state == MediaPlayerState.STATE_PLAYING) {
            setKeepScreenOn(true);
            if (iconStopBitmap == null) {
                playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            } else {
                playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), iconStopBitmap));
            }
        } else {
            setKeepScreenOn(false);
            if (iconBitmap == null) {
                playButton.setBackgroundResource(R.drawable.ic_media_play);
            } else {
                playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
            }
        }
    }

    @Override
    public void clear() {
        try {
            player.stop();
            player.release();
        } catch (IllegalStateException e) {
            Log.e(e);
        }

        // The background is removed before the bitmaps are recycled, because drawing a recycled
        // bitmap throws.
        playButton.setBackgroundDrawable(null);

        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        if (iconStopBitmap != null) {
            iconStopBitmap.recycle();
            iconStopBitmap = null;
        }
    }
}
