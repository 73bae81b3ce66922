/*
 * Checks the video element on the reader at item 1. The play button starts the inline VideoView on
 * a path ending in video.mp4. The full-screen button starts FullScreenVideoActivity, whose own
 * full-screen button closes it again.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.customviews.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {

    @Test
    public void playStartsTheVideoAndFullScreenOpensIt() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReaderAt(1);
        VideoPlayerView video = TestSupport.views(reader.getWindow().getDecorView(), VideoPlayerView.class).get(0);

        video.findViewById(R.id.video_player_button_play).performClick();
        VideoView inline = video.findViewById(R.id.video_player_view_video_view);
        assertTrue(inline.isPlaying());
        // The shadow records the path handed to the view, so this checks which file was chosen
        // without decoding any video.
        assertTrue(shadowOf(inline).getVideoPath().endsWith("video.mp4"));

        video.findViewById(R.id.video_player_button_fullscreen).performClick();
        Intent fullScreenIntent = shadowOf(reader).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), fullScreenIntent.getComponent().getClassName());
        ActivityController<FullScreenVideoActivity> fullScreen = Robolectric.buildActivity(FullScreenVideoActivity.class, fullScreenIntent).setup();
        fullScreen.get().findViewById(R.id.video_player_button_fullscreen).performClick();
        // Finishing is awaited with idleUntil rather than asserted at once, so that work the click
        // posts to the looper can run first.
        TestSupport.idleUntil(() -> fullScreen.get().isFinishing());
    }
}
