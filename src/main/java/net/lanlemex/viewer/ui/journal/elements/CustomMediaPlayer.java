package net.lanlemex.viewer.ui.journal.elements;

import android.media.MediaPlayer;

import java.io.IOException;

import net.lanlemex.viewer.utils.Log;

/**
 * The class represents MediaPlayer wrapper
 * Main aim of this class to encompass MediaPlayer internal state
 * cache last played audio
 */
public class CustomMediaPlayer {
	/**
	 * MediaPlayerState enumeration
	 * Highlight the different states of MediaPlayer 
	 * STATE_ERROR			- used when an error occurred
	 * STATE_NOT_STARTED	- used then MediaPlayer ready for playing
	 * STATE_PLAYING		- used when audio present in real-time
	 * STATE_PAUSING		- used when audio paused	
	 */
	public static enum MediaPlayerState {
		STATE_ERROR,
		STATE_NOT_STARTED,
		STATE_PLAYING,
		STATE_PAUSING;
	}
	
	/**
	 * One shared player for the process, created on first getInstance() call.
	 */
	private static CustomMediaPlayer instance = null;
	private MediaPlayer mediaPlayer = null;
	private MediaPlayerState state;
	private String path = null;
	
	public static CustomMediaPlayer getInstance() {
		if (instance == null) {
			synchronized (CustomMediaPlayer.class) {
				if (instance == null) {
					instance = new CustomMediaPlayer();
				}
			}
		}
		return instance;
	}

	private CustomMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}
	
	/**
	 * Method runs playing
	 * Can throw IllegalsStateException in case MediaPlayer Hardware is already in use
	 */
	public void play() throws IllegalStateException, IOException {
		Log.v("Play");
		// A player left in STATE_ERROR is rebuilt from the last path before starting. A failed
		// setup throws here.
		if (state == MediaPlayerState.STATE_ERROR)
			setup(this.path);
		
		mediaPlayer.start();
		state = MediaPlayerState.STATE_PLAYING;
	}
	
	/**
	 * Method runs pausing
	 */
	public void pause() {
		Log.v("Pause");
		mediaPlayer.pause();
		state = MediaPlayerState.STATE_PAUSING;
	}
	
	/**
	 * Method runs stopping
	 */
	public void stop() {
		Log.v("Stop");
		if (state == MediaPlayerState.STATE_PAUSING || state == MediaPlayerState.STATE_PLAYING) {
			mediaPlayer.stop();
			// After stop() the player must be prepared again before it can start. The state stays
			// STATE_ERROR if prepare fails, so the next play() reruns setup.
			state = MediaPlayerState.STATE_ERROR;
			try {
				mediaPlayer.prepare();
				state = MediaPlayerState.STATE_NOT_STARTED;
			} catch (IOException e) {
				Log.e(e);
			}
		}
	}
	
	/**
	 * Method for audio preparing
	 * Can throw IllegalsStateException in case MediaPlayer Hardware is already in use
	 * and IOException in case there was an error in the uriString
	 */
	public void setup(String path) throws IllegalStateException, IOException {
		// Calling setup again with the same path keeps the current playback and position. path
		// must not be null.
		if (path.equals(this.path) && state != MediaPlayerState.STATE_ERROR) {
			return;
		}

		Log.v("Setup");
		
		if (state == MediaPlayerState.STATE_PAUSING || state == MediaPlayerState.STATE_PLAYING) {
			mediaPlayer.stop();
		}
		this.path = path;
		// Marked STATE_ERROR before reset, so an exception from setDataSource or prepare leaves it
		// there and a later call retries.
		state = MediaPlayerState.STATE_ERROR;
		mediaPlayer.reset();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		state = MediaPlayerState.STATE_NOT_STARTED; 
	}

	public void release() {
		Log.d("Release");
	}
	
	/**
	 * The changePlayState() method changes state of Audio
	 * Implements logic: play / pause  
	 */
	public MediaPlayerState changePlayState() throws IllegalStateException, IOException {
		// Any state other than STATE_PLAYING, including no state yet, leads to play().
		if (state != MediaPlayerState.STATE_PLAYING) {
			play();
		} else {
			pause();
		}
		return state;
	}
	
	public MediaPlayerState changePlayState(String path) throws IllegalStateException, IOException {
		// The same path toggles play and pause. A new path restarts from the beginning and then
		// plays.
		setup(path);
		return changePlayState();
	}
}
