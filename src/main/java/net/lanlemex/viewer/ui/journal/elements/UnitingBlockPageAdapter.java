/*
 * Feeds a ViewPager with one page per layer of a layer group. Each page is a full-size
 * RelativeLayout holding views for that layer's links, audio, video, info blocks, slide shows,
 * maps, HTML blocks, text blocks and layer buttons, placed from their stored coordinates
 * multiplied by the scale. Map views are kept per page position in maps so that the pager's
 * page-change listener can show or hide them as pages are selected, and destroyItem drops that
 * entry. The first container seen is kept as the pager that pages are added to and that the
 * listener is set on. Each page's view is itself the key returned to the pager.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.DeviceUtils;

//класс для отображение всех блоков страницы в нужной последовательности
public class UnitingBlockPageAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    private String journalPath;
    /**
     * Shared with every LayerButtonView this adapter creates.
     */
    List<CombinedButtonLayerView> combinedButtonViews;
    /**
     * These lists are scratch fields. Each instantiateItem call overwrites them with the lists of
     * the layer at that position, so they only reflect the page built most recently.
     */
    List<Link> links;
    List<Audio> audios;
    List<Video> videos;
    List<InfoBlock> infoBlocks;
    List<LayerButton> buttons;
    List<SlideShow> slideShows;
    List<JournalMap> journalMaps;
    List<HtmlBlock> htmlBlocks;
    List<FormattedTextBlock>  formattedTextBlocks;
    /**
     * Maps a built page's position to that page's map views. Entries are replaced when a page is
     * rebuilt and removed in destroyItem.
     */
    HashMap<Integer, List<JournalMapView>> maps = new HashMap<>();
    /**
     * Positions whose pages had map lists, in build order. A position is appended again each time
     * its page is rebuilt and is never removed, so readers check maps before using one.
     */
    List<Integer> pageMap = new ArrayList<>();
    private LayerGroup layerGroup;
    private Scale scale;
    private Bundle savedInstanceState;
    private boolean is2PPSMode = false;
    private ViewPager viewPager;


    public UnitingBlockPageAdapter(Context context,
                                   String journalPath,
                                   List<CombinedButtonLayerView> combinedButtonViews,
                                   LayerGroup layerGroup,
                                   Scale scale, boolean is2PPSMode,
                                   Bundle savedInstanceState){
        this.context = context;
        this.journalPath = journalPath;
        this.layerGroup = layerGroup;
        this.combinedButtonViews = combinedButtonViews;
        this.scale = scale;
        this.is2PPSMode = is2PPSMode;
        this.savedInstanceState = savedInstanceState;

    }

    @Override
    public int getCount() {
        // One page per layer in the group.
        return this.layerGroup.getLayers().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by the view itself, because instantiateItem returns the RelativeLayout
        // it adds.
        return view.equals(o);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Elements are added in a fixed order: links, audio, video, info blocks, slide shows,
        // maps, HTML, text, then buttons. RelativeLayout draws later children over earlier ones,
        // so buttons sit on top wherever they overlap other elements.
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT
        ));
        links = this.layerGroup.getLayers().get(position).getLinks();
        audios = this.layerGroup.getLayers().get(position).getAudios();
        videos = this.layerGroup.getLayers().get(position).getVideos();
        // Info blocks come from the layer's slide objects list.
        infoBlocks = this.layerGroup.getLayers().get(position).getSlideObjects();
        slideShows = this.layerGroup.getLayers().get(position).getSlideShows();
        journalMaps = this.layerGroup.getLayers().get(position).getJournalMaps();
        htmlBlocks = this.layerGroup.getLayers().get(position).getHtmlBlocks();
        formattedTextBlocks = this.layerGroup.getLayers().get(position).getTextBlocks();
        buttons = this.layerGroup.getLayers().get(position).getLayerButtons();

        // A null list for any element kind adds nothing for that kind.
        if (links != null) {
            for (Link link : links) {
                PageElementView linkView = null;
                String lnk = link.getLink();
                // The ifs are independent, and a later match replaces an earlier one. 'mailto:a@b'
                // passes the URL test because it does not start with 'mail:', and the mailto:
                // check then replaces that view with a MailLinkView. Prefixes are checked on the
                // untrimmed text, so ' tel:1' becomes a URL view. A null or blank link gets no
                // view at all.
                if (lnk != null && lnk.trim().length() > 0 && !lnk.startsWith("skype:") && !lnk.startsWith("tel:") && !lnk.startsWith("mail:"))
                    linkView = new UrlLinkView(context, journalPath, link.getImagePath(), lnk);
                if (lnk != null && lnk.startsWith("skype:"))
                    linkView = new SkypeLinkView(context, journalPath, link.getImagePath(), lnk);
                if (lnk != null && lnk.startsWith("tel:"))
                    linkView = new TelLinkView(context, journalPath, link.getImagePath(), lnk);
                if (lnk != null && lnk.startsWith("mailto:"))
                    linkView = new MailLinkView(context, journalPath, link.getImagePath(), lnk);

                if (linkView != null) {
                    linkView.setBackgroundColor(Color.BLACK);
                    linkView.setLayoutParams(createLayoutParams(link));
                    relativeLayout.addView(linkView);
                }

            }
        }
        if (audios != null) {
            for (Audio audio : audios) {
                PageElementView audioView = new MusicPlayerView(context, journalPath, audio);
                audioView.setLayoutParams(createLayoutParams(audio));
                relativeLayout.addView(audioView);
            }
        }
        if(videos != null) {
            for (Video video : videos) {
                PageElementView videoView = new VideoPlayerView(context, this.journalPath, video, this.savedInstanceState);
                videoView.setLayoutParams(createLayoutParams(video));
                relativeLayout.addView(videoView);

            }
        }
        if (infoBlocks != null) {
            for (InfoBlock infoBlock : infoBlocks){
                PageElementView infoView = new InfoBlockView(context, journalPath, infoBlock, this.scale, this.is2PPSMode);
                infoView.setLayoutParams(createLayoutParams(infoBlock));
                relativeLayout.addView(infoView);
            }
        }
        if (slideShows != null) {
            for (SlideShow slideShow : slideShows){
                PageElementView slideShowView = new SlideShowView(context, journalPath, slideShow);
                slideShowView.setLayoutParams(createLayoutParams(slideShow));
                relativeLayout.addView(slideShowView);
            }
        }
        // The list is created for every page but stored in maps only when the layer's map list is
        // non-null.
        List<JournalMapView> journalMapViews = new ArrayList<>();
        if (journalMaps != null) {
            for (JournalMap journalMap : journalMaps){
                PageElementView mapView = new JournalMapView(context, journalPath, journalMap, this.savedInstanceState);
                mapView.setLayoutParams(createLayoutParams(journalMap));
                relativeLayout.addView(mapView);
                journalMapViews.add((JournalMapView)mapView);
            }
            // Recording the position and views here is what lets later page selections find these
            // map views.
            pageMap.add(position);
            maps.put(position, journalMapViews);
            for (int i = 0; i < maps.get(position).size(); i++) {
                // Maps start visible only if this page is the pager's current item. The container
                // is cast to ViewPager, so the adapter requires one.
                maps.get(position).get(i).setVisibility(position == ((ViewPager) container).getCurrentItem() ? View.VISIBLE : View.GONE);
            }
        }

        if (htmlBlocks != null) {
            for (HtmlBlock htmlBlock : htmlBlocks){
                // HTML blocks are given null instead of the saved state that video and map views
                // receive.
                PageElementView htmlBlockView = new HtmlBlockView(context, journalPath, htmlBlock, null);
                htmlBlockView.setLayoutParams(createLayoutParams(htmlBlock));
                relativeLayout.addView(htmlBlockView);
            }
        }
        if (formattedTextBlocks != null) {
            for (FormattedTextBlock textBlock : formattedTextBlocks){
                PageElementView textBlockView = new FormattedTextView(context, journalPath, textBlock);
                textBlockView.setLayoutParams(createLayoutParams(textBlock));
                relativeLayout.addView(textBlockView);
            }
        }
        if(buttons != null) {
            for (LayerButton button : buttons) {
                // Each button gets its own model, this page's layer, the shared button view list
                // and this page's layout.
                PageElementView btn = new LayerButtonView(context, journalPath, button, this.layerGroup.getLayers().get(position), combinedButtonViews, relativeLayout);
                btn.setLayoutParams(createLayoutParams(button));
                relativeLayout.addView(btn);
            }
        }
        // Only the first container is kept. Every later page is added to it, and the listener
        // below is set on it.
        if (viewPager == null)
            viewPager =(ViewPager) container;

        // The listener is set again on every page build, replacing the previous one. Each instance
        // reads the same maps and pageMap fields, so all instances behave alike.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // If the selected page has map views, they are made visible, and other pages' maps
                // are left as they are. Example: selecting position 2 while maps holds {2: [m]}
                // shows m.
                if (maps.containsKey(position)) {
                    if (maps.get(position) != null) {
                        if (maps.get(position).size() > 0) {
                            for (int i = 0; i < maps.get(position).size(); i++) {
                                maps.get(position).get(i).setVisibility(View.VISIBLE);

                            }
                        }
                    }
                } else {
                    // When the selected page has no maps entry, every position in pageMap that
                    // still has an entry gets its maps hidden. The containsKey check skips pages
                    // whose entry destroyItem has removed.
                    for (int page : pageMap) {
                        if (maps.containsKey(page)) {
                            if (maps.get(page) != null) {
                                if (maps.get(page).size() > 0) {
                                    for (int i = 0; i < maps.get(page).size(); i++) {
                                        maps.get(page).get(i).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A group with exactly one layer whose visibility flag is false yields a hidden page. With
        // two or more layers the flags are not consulted here.
        if (this.layerGroup.getLayers().size() == 1 && !this.layerGroup.getLayers().get(0).isVisibility())
            relativeLayout.setVisibility(View.GONE);

        // Added at index 0 of the kept pager, and the same layout is returned as the page key.
        viewPager.addView(relativeLayout, 0);
        return relativeLayout;


    }

    /**
     * Converts the element's stored rectangle for the current orientation into a size and top-left
     * margins, each multiplied by scale.x or scale.y and truncated to int. Example: portrait X1
     * 10, X2 110 and scale.x 2 give width (int)(220 - 20) = 200 and left margin 20. Any other
     * orientation value leaves width and height at 0 and sets no margins.
     */
    private RelativeLayout.LayoutParams createLayoutParams(PageObject pageObject) {
        RelativeLayout.LayoutParams params = null;
        int width = 0;
        int height = 0;
        int orientation = DeviceUtils.getOrientation();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both edges are scaled before subtracting and the result is truncated once, so the
            // width equals (X2 - X1) times scale.x, give or take float rounding.
            width = (int)(pageObject.getLandscapeX2() * this.scale.x - pageObject.getLandscapeX1() * this.scale.x);
            height = (int)(pageObject.getLandscapeY2() * this.scale.y - pageObject.getLandscapeY1() * this.scale.y);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int)(pageObject.getPortraitX2() * this.scale.x - pageObject.getPortraitX1() * this.scale.x);
            height = (int)(pageObject.getPortraitY2() * this.scale.y - pageObject.getPortraitY1() * this.scale.y);
        }


        params = new RelativeLayout.LayoutParams(
          width,
          height
        );

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(
              (int)(pageObject.getLandscapeX1() * this.scale.x),
              (int)(pageObject.getLandscapeY1() * this.scale.y),
              0,
              0
            );
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.setMargins(
              (int)(pageObject.getPortraitX1() * this.scale.x),
              (int)(pageObject.getPortraitY1() * this.scale.y),
              0,
              0
            );
        }

        return params;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removing the entry stops onPageSelected from touching the map views of a destroyed page.
        // pageMap keeps the position.
        container.removeView((View) view);
        maps.remove(position);
    }

    @Override
    public void onClick(View v) {

    }

}
