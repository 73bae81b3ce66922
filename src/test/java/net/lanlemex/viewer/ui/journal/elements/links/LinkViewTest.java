/*
 * Checks where each link element sends the user. Links on the first page are tapped through the
 * tap helper, and the next started activity is read from the reader's shadow. Other targets are
 * built straight from a Link through PageElementViewFactory and clicked. Outcomes are read from
 * the started intent, from the latest toast, or from the pager's current item.
 */
package net.lanlemex.viewer.ui.journal.elements.links;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.journal.elements.InternalLinkView;
import net.lanlemex.viewer.ui.journal.elements.PageElementViewFactory;

import static net.lanlemex.viewer.TestSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class LinkViewTest {

    /**
     * Finds the first view of the given type on page 0 and taps it. It then advances the main
     * looper by 400 ms and returns the next activity the reader started, or null if none was
     * started.
     */
    private static Intent tap(ActivityDisplayJournal reader, Class<? extends View> type) {
        TestSupport.tap(reader, TestSupport.find(page(reader, 0), type));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return shadowOf(reader).getNextStartedActivity();
    }

    /**
     * Builds a link view for any target string and clicks it directly, with nothing laid out or
     * tapped, then returns the next started intent.
     */
    private static Intent click(ActivityDisplayJournal reader, String target) {
        Link link = new Link();
        link.setLink(target);
        new PageElementViewFactory(reader).create(null, "", link).performClick();
        return shadowOf(reader).getNextStartedActivity();
    }

    @Test
    public void linksOnThePageGoWhereTheyPoint() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReader();

        Intent web = tap(reader, UrlLinkView.class);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.club.example/trails", web.getDataString());

        // The started intent wraps the send intent under EXTRA_INTENT, so the mail details are
        // read from that inner intent.
        Intent mail = tap(reader, MailLinkView.class).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"club@club.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Trails", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent dial = tap(reader, TelLinkView.class);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41440000000", dial.getDataString());

        // No handler for SkypeLinkView's links is registered in this test, so no activity starts
        // and a toast with skype_not_setup is shown instead.
        assertNull(tap(reader, SkypeLinkView.class));
        assertEquals(reader.getString(R.string.skype_not_setup), ShadowToast.getTextOfLatestToast());

        // An internal link starts no activity. Instead it moves the pager to item 2.
        assertNull(tap(reader, InternalLinkView.class));
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.fragment_journal_view_pager)).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w640dp-h590dp-land")
    public void internalLinkOnALandscapePhoneYouTubeMailCopiesAndAnInstalledSkype() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReader();
        // Under the landscape phone qualifier, the internal link must still land on item 2.
        assertNull(tap(reader, InternalLinkView.class));
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.fragment_journal_view_pager)).getCurrentItem());

        for (String video : new String[] {"https://youtu.be/club4x4", "www.youtube.com/watch?v=club4x4"}) {
            Intent youTube = click(reader, video);
            assertEquals("com.android.browser", youTube.getComponent().getPackageName());
            assertEquals(video.startsWith("https") ? video : "http://" + video, youTube.getDataString());
        }

        // The mailto query's cc, bcc, subject and body each map to their own extra, and %20 in the
        // subject is decoded to a space.
        Intent mail = click(reader, "mailto:club@club.example?cc=editor@club.example&bcc=archive@club.example&subject=Trails%20map&body=Hello")
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"editor@club.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertArrayEquals(new String[] {"archive@club.example"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("Trails map", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Registers an activity with a CALL_PRIVILEGED filter for the skype scheme in the default
        // category. The link must then start that activity with that action instead of showing the
        // toast.
        ComponentName skypeApp = new ComponentName("com.skype.raider", "com.skype.raider.Main");
        IntentFilter calls = new IntentFilter("android.intent.action.CALL_PRIVILEGED");
        calls.addDataScheme("skype");
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(reader.getPackageManager()).addActivityIfNotPresent(skypeApp);
        shadowOf(reader.getPackageManager()).addIntentFilterForActivity(skypeApp, calls);
        Intent skype = click(reader, "skype:club.example?call");
        assertEquals("android.intent.action.CALL_PRIVILEGED", skype.getAction());
        assertEquals("com.skype.raider.Main", skype.getComponent().getClassName());
    }
}
