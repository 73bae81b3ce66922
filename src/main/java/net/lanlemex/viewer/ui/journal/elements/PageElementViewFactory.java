/*
 * Turns journal page model objects into PageElementView instances. Each overload builds one view
 * type from the shared Context plus what that view needs: journal path, pager, scale, the
 * is2PPSMode flag or saved state. The PageObject overload checks the runtime type and forwards to
 * the matching typed overload, so a caller holding a mixed list can go through it. Links, layer
 * buttons, layers, layer groups and formatted text have to be built by calling their typed
 * overloads directly. Link views are chosen by the scheme prefix of the link string.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Context;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.data.model.journal.SingleImage;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.ui.journal.elements.htmlblock.HtmlBlockView;
import net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView;
import net.lanlemex.viewer.ui.journal.elements.links.MailLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.SkypeLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.TelLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.UrlLinkView;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;
import net.lanlemex.viewer.ui.journal.elements.video.VideoPlayerView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;

public class PageElementViewFactory {

    /**
     * Context passed to every view this factory builds.
     */
    private Context context;

    public PageElementViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Picks the link view from the link text. Null or blank text gives an in-journal link, which
     * is the only kind that needs the pager. The mailto:, tel: and skype: prefixes give mail,
     * phone and Skype views, and anything else falls through to the URL view. Prefix checks are
     * case-sensitive, so 'TEL:123' ends up in UrlLinkView.
     */
    public PageElementView create(CustomViewPager viewPager, String journalPath, Link object) {
        String link = object.getLink();
        PageElementView pageElementView;
        if (link == null) {
            pageElementView = new InternalLinkView(context, viewPager, journalPath, object);
        } else {
            // Trimming comes before both the emptiness test and the prefix tests. Surrounding
            // whitespace then neither hides a scheme nor counts as content: '  tel:123 ' becomes
            // 'tel:123' and a TelLinkView. The view receives the trimmed string.
            link = link.trim();
            if (link.length() == 0) {
                pageElementView = new InternalLinkView(context, viewPager, journalPath, object);
            } else if (link.startsWith("mailto:")) {
                pageElementView = new MailLinkView(context, journalPath, object.getImagePath(), link);
            } else if (link.startsWith("tel:")) {
                pageElementView = new TelLinkView(context, journalPath, object.getImagePath(), link);
            } else if (link.startsWith("skype:")) {
                pageElementView = new SkypeLinkView(context, journalPath, object.getImagePath(), link);
            } else {
                pageElementView = new UrlLinkView(context, journalPath, object.getImagePath(), link);
            }
        }
        return pageElementView;
    }

    /**
     * Layer buttons need their parent group, and the PageObject overload has no parameter for one,
     * so callers must use this overload.
     */
    public PageElementView create(String journalPath, LayerButton object, LayerGroup parentGroup) {
        return new CombinedButtonLayerView(context, journalPath, object, parentGroup);
    }

    /**
     * Builds the view for a whole layer group, passing the pager, the shared list of button views,
     * scale, the is2PPSMode flag and saved state to CombinedLayerView unchanged.
     */
    public PageElementView create(
            String journalPath,
            LayerGroup object,
            ViewPager viewPager,
            List<CombinedButtonLayerView> combinedButtonLayers,
            Scale scale, boolean is2PPSMode,
            Bundle savedInstanceState) {
        return new CombinedLayerView(context, journalPath, object, viewPager, combinedButtonLayers, scale, is2PPSMode, savedInstanceState);
    }

    public PageElementView create(
            String journalPath,
            Layer object,
            Scale scale, boolean is2PPSMode,
            Bundle savedInstanceState) {
        return new LayerView(context, journalPath, object, scale, is2PPSMode, savedInstanceState);
    }

    public PageElementView create(
            CustomViewPager viewPager,
            String journalPath,
            Audio object) {
        return new MusicPlayerView(context, journalPath, object);
    }

    /**
     * Saved state is forwarded to the video view along with the path and model.
     */
    public PageElementView create(CustomViewPager viewPager, String journalPath, Video object, Bundle savedInstanceState) {
        return new VideoPlayerView(context, journalPath, object, savedInstanceState);
    }

    public PageElementView create(String journalPath, SlideShow object) {
        return new SlideShowView(context, journalPath, object);
    }

    /**
     * The three-argument constructor used here gives the inline, not full-screen, form of the
     * single-image view.
     */
    public PageElementView create(String journalPath, SingleImage object) {
        return new SingleSlideShowView(context, journalPath, object);
    }

    public PageElementView create(String journalPath, JournalMap object, Bundle savedInstanceState) {
        return new JournalMapView(context, journalPath, object, savedInstanceState);
    }

    public PageElementView create(String journalPath, InfoBlock object, Scale scale, boolean is2PPSMode) {
        return new InfoBlockView(context, journalPath, object, scale, is2PPSMode);
    }

    public PageElementView create(String journalPath, HtmlBlock object, Bundle savedInstanceState) {
        return new HtmlBlockView(context, journalPath, object, savedInstanceState);
    }

    public PageElementView create(String journalPath, FormattedTextBlock object) {
        return new FormattedTextView(context, journalPath, object);
    }

    /**
     * Dispatches on runtime type, and the first instanceof check that matches wins. Only Audio,
     * Video, SlideShow, SingleImage, JournalMap, HtmlBlock and InfoBlock are handled. Any other
     * object reaches the final branch and throws IllegalStateException. A null object does too,
     * because instanceof is false for null, and the message then reads 'No view for null'.
     */
    public PageElementView create(
            CustomViewPager viewPager,
            String journalPath,
            PageObject object,
            Scale scale,
            Bundle savedInstanceState,
            boolean is2PPSMode
    ) {
        if (object instanceof Audio) {
            return create(viewPager, journalPath, (Audio) object);
        } else

        if (object instanceof Video) {
            return create(viewPager, journalPath, (Video) object, savedInstanceState);
        } else

        if (object instanceof SlideShow) {
            return create(journalPath, (SlideShow) object);
        } else

        if (object instanceof SingleImage) {
            return create(journalPath, (SingleImage) object);
        } else

        if (object instanceof JournalMap) {
            return create(journalPath, (JournalMap) object, savedInstanceState);
        } else

        if (object instanceof HtmlBlock) {
            return create(journalPath, (HtmlBlock) object, savedInstanceState);
        } else

        if (object instanceof InfoBlock) {
            return create(journalPath, (InfoBlock) object, scale, is2PPSMode);
        } else

            throw new IllegalStateException("No view for " + object);
    }

}
