/*
 * Checks with Robolectric that the audio element's play button toggles playback. setUp captures
 * the shadow of whichever MediaPlayer the app creates and gives every data source a length of one
 * minute. The test then clicks the button twice on the reader opened at item 1. After each click
 * it reads the captured player's state and the view's keep-screen-on flag.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerViewTest {

    /**
     * Set by the create listener to the shadow of the most recently created MediaPlayer, so it
     * stays null until the view makes a player.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // the host's player plays any file it is given, here a minute long
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void audioButtonPlaysThenPauses() throws Exception {
        View page = TestSupport.openReaderAt(1).getWindow().getDecorView();
        MusicPlayerView audio = TestSupport.views(page, MusicPlayerView.class).get(0);

        audio.findViewById(R.id.bTplay).performClick();
        // The first click must both start the player and hold the screen on, and the second click
        // must undo both.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(audio.getKeepScreenOn());

        audio.findViewById(R.id.bTplay).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertFalse(audio.getKeepScreenOn());
    }
}
