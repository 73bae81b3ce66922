/*
 * Supplies pages to a CustomViewPager: for each position it inflates a page layout, reads the
 * background image size, registers the background with the pager, and then places the page's
 * interactive elements at their coordinates. initPage stores each page's Scale in pageScales, and
 * addPageElementsIfNecessary later reads it, so that method needs the page to have been
 * instantiated first. The first non-spread page's decoded size is forced on every later non-spread
 * page. Element groups are gated by server feature flags, and an element is placed only when it
 * has coordinates for the page's orientation; otherwise it is cleared.
 */
package net.lanlemex.viewer.ui.journal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.CombinedButtonLayerView;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.ui.journal.elements.PageElementViewFactory;
import net.lanlemex.viewer.ui.journal.elements.links.MailLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.TelLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.UrlLinkView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

@SuppressWarnings("deprecation")
public class CustomPageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private CustomViewPager customViewPager;
    private PageElementViewFactory viewFactory;
    private List<Page> pages;
    private String journalPath;
    private Bundle savedInstanceState;

    private boolean hasLandscapeOrientationOnly;

    /**
     * Overwritten by each initPage call, so it reflects the most recently instantiated page rather
     * than any particular position.
     */
    private int pageOrientation;
    private Scale scale;
    /**
     * Scale per page position, filled in initPage and read back by addPageElementsIfNecessary; a
     * position that was never instantiated yields null here.
     */
    private SparseArray<Scale> pageScales = new SparseArray<>();

    /**
     * Zero until the first non-spread page is measured; after that, every later non-spread page is
     * given this width and the height below, whatever its own image measures.
     */
    private int firstPageWidth;
    private int firstPageHeight;

    /**
     * Stays true on most devices; on pre-Jelly Bean devices it is switched off after the first
     * page, so later pages get their elements only through addPageElementsIfNecessary.
     */
    private boolean addPageElementsAutomatically = true;
    private int backgroundDocumentRes;

    public CustomPageAdapter(Context context,
                             CustomViewPager pager,
                             List<Page> pages,
                             String journalPath,
                             Bundle savedInstanceState,
                             int backgroundDocumentRes,
                             boolean hasLandscapeOrientationOnly) {

        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        customViewPager = pager;
        viewFactory = new PageElementViewFactory(context);
        this.journalPath = journalPath;
        this.pages = pages;
        this.savedInstanceState = savedInstanceState;
        this.backgroundDocumentRes = backgroundDocumentRes;
        this.hasLandscapeOrientationOnly = hasLandscapeOrientationOnly;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.pager_item, container, false);
        initPage(position, view, pages.get(position));
        // The position tag lets the pager and its callers find this page view by position.
        view.setTag(position);
        container.addView(view);
        // The inflated view itself is the key object that the ViewPager hands back, which is why
        // isViewFromObject can compare the two directly.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Also tells the custom pager that this position is gone, so its per-page state matches
        // the views that remain attached.
        customViewPager.delete(position);
    }

    private void initPage(int position, View view, Page page) {
        ViewGroup root = (ViewGroup) view.findViewById(R.id.root);
        ImageView ivPage = (ImageView) view.findViewById(R.id.ivPage);

        // The background type depends on the current device orientation, and it decides the page
        // orientation, the background file and the spread flag used below.
        Page.BackgroundType backgroundType = page.getBackgroundType(DeviceUtils.getOrientation());
        pageOrientation = page.getPageOrientation(backgroundType);
        String pageBackgroundPath = journalPath
                + page.getBackgroundFilename(backgroundType);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded here; no bitmap is allocated, and the actual display
        // happens through ImageDownloaderWrapper below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(journalPath
                + page.getBackgroundFilename(backgroundType), options);
        Size pageSize = new Size(options.outWidth, options.outHeight);

        // Spread pages keep their decoded size. For other pages, for example, if the first one
        // decodes as 1536x2048 and a later one as 1500x2000, the later one is still laid out as
        // 1536x2048.
        if (page.is2PPSMode()) { /* a two-page spread keeps its own proportions */ }
        else if (firstPageWidth == 0) firstPageWidth = pageSize.width;
        else pageSize.width = firstPageWidth;

        if (page.is2PPSMode()) { /* as above */ }
        else if (firstPageHeight == 0) firstPageHeight = pageSize.height;
        else pageSize.height = firstPageHeight;

        if (backgroundDocumentRes == Magazine.BACKGROUND_DOCUMENT_RES_BLACK) {
            ivPage.setBackgroundColor(Color.BLACK);
        } else {
            ivPage.setBackgroundColor(Color.WHITE);
        }

        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(pageBackgroundPath, ivPage);

        // This flag comes from the background type chosen for the current orientation, while
        // page.is2PPSMode() is the page's own flag; both are passed on separately.
        boolean is2ppsMode = (backgroundType == Page.BackgroundType.LANDSCAPE_2PPS_MODE);

        scale = customViewPager.addPageBackground(ivPage,
                position,
                pageSize,
                pageOrientation,
                page.is2PPSMode(),
                hasLandscapeOrientationOnly,
                is2ppsMode);
        pageScales.put(position, scale);

        if (addPageElementsAutomatically) {
            // The flag is cleared before the elements are added, so on these devices only the
            // first page instantiated gets its elements here.
            if (DeviceUtils.isPreJBDevice()) {
                addPageElementsAutomatically = false;
            }
            addPageElements(position, page, root, pageOrientation, scale, page.is2PPSMode());
            // Resets the pager's notion of the current page before highlighting the elements just
            // added for this position.
            customViewPager.undefineCurrentPagePosition();
            customViewPager.highlightInteractiveElements(position);
        }
    }

    /**
     * Links are always examined, although each link kind is filtered by its own flag; video,
     * audio, slideshows, maps, info blocks, text and HTML each need their server feature; single
     * images and layer groups are always added.
     */
    public void addPageElements(int pagePosition,
                                Page page,
                                ViewGroup pageLayout,
                                int pageOrientation,
                                Scale scale,
                                boolean is2ppsMode) {

        addLinkViews(page.getLinks(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.VIDEO))
            addViews(page.getVideo(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.AUDIO))
            addViews(page.getAudio(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.SLIDESHOW))
            addViews(page.getSlideShows(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.MAP))
            addViews(page.getJournalMaps(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.INFOBLOCK))
            addViews(page.getSlideObjects(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.TEXT))
            addTextBlock(page.getTextBlocks(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.HTML))
            addViews(page.getHtmlBlocks(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        addViews(page.getSingleImage(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);

        addCombinedLayers(page.getLayerGroups(), pageLayout, pagePosition, pageOrientation, scale, is2ppsMode);
    }

    private void addViews(List<? extends PageObject> pageObjects,
                          ViewGroup pageLayout,
                          int pagePosition,
                          int pageOrientation,
                          Scale scale,
                          boolean is2ppsMode) {

        // A null or empty list adds nothing.
        if (pageObjects == null || pageObjects.size() <= 0) return;

        for (PageObject pageObject : pageObjects) {
            PageElementView view = viewFactory.create(customViewPager, journalPath, pageObject, scale, savedInstanceState, is2ppsMode);
            addView(pageLayout, view, pageObject, pagePosition, pageOrientation, scale, is2ppsMode);
        }
    }

    private void addTextBlock(List<FormattedTextBlock> textBlocks,
                              ViewGroup pageLayout,
                              int pagePosition,
                              int pageOrientation,
                              Scale scale,
                              boolean is2ppsMode) {

        if (textBlocks == null || textBlocks.size() <= 0) return;

        for (FormattedTextBlock textBlock : textBlocks) {
            // Text blocks use a factory overload that takes no pager, scale or saved state.
            PageElementView view = viewFactory.create(journalPath, textBlock);
            addView(pageLayout, view, textBlock, pagePosition, pageOrientation, scale, is2ppsMode);
        }
    }

    private void addLinkViews(List<Link> linkObjects,
                              ViewGroup pageLayout,
                              int pagePosition,
                              int pageOrientation,
                              Scale scale,
                              boolean is2ppsMode) {

        if (linkObjects == null || linkObjects.size() <= 0) return;

        for (Link link : linkObjects) {
            // The view is built before the feature checks, so a disallowed web, mail or phone link
            // is created and then dropped without being added.
            PageElementView view = viewFactory.create(customViewPager, journalPath, link);
            if (view instanceof UrlLinkView && !ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.WEB_LINK)){
                continue;
            } else if (view instanceof MailLinkView && !ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.MAIL_LINK)){
                continue;
            } else if(view instanceof TelLinkView && !ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.PHONE_LINK)){
                continue;
            }
            // A null view fails every instanceof test above and reaches this check, so a link the
            // factory cannot turn into a view is skipped.
            if (view != null)
                addView(pageLayout, view, link, pagePosition, pageOrientation, scale, is2ppsMode);
        }

    }

    private void addCombinedLayers(List<LayerGroup> layersGroups,
                                   ViewGroup pageLayout,
                                   int pagePosition,
                                   int pageOrientation,
                                   Scale scale,
                                   boolean is2ppsMode) {

        if (layersGroups == null || layersGroups.size() <= 0) return;

        for (LayerGroup layerGroup : layersGroups) {
            PageElementView view;
            // Each layer group gets its own ViewPager, shared by all of its buttons and by the
            // group's layer view.
            ViewPager viewPager = new ViewPager(context);

            List<LayerButton> layerButtons = layerGroup.getLayerButtons();
            List<CombinedButtonLayerView> buttonLayerViews = new ArrayList<>();

            for (LayerButton layerButton : layerButtons) {
                PageElementView buttonView = viewFactory.create(journalPath, layerButton, layerGroup);
                // The factory's result for a layer button must be a CombinedButtonLayerView, or
                // this cast throws ClassCastException.
                buttonLayerViews.add((CombinedButtonLayerView) buttonView);
                addView(pageLayout, buttonView, layerButton, pagePosition, pageOrientation, scale, is2ppsMode);
            }

            // This wiring happens only after all buttons exist, so each button receives the
            // complete list of its siblings together with the shared pager.
            for (CombinedButtonLayerView buttonLayerView : buttonLayerViews) {
                buttonLayerView.setList(buttonLayerViews);
                buttonLayerView.setViewPager(viewPager);
            }

            view = viewFactory.create(journalPath, layerGroup, viewPager, buttonLayerViews, scale, is2ppsMode, savedInstanceState);
            // The group view is placed by the coordinates of the group's first layer, so a group
            // with no layers throws IndexOutOfBoundsException here.
            addView(pageLayout,
                    view,
                    layerGroup.getLayers().get(0),
                    pagePosition,
                    pageOrientation,
                    scale,
                    is2ppsMode);

        }

    }

    private void addView(ViewGroup pageLayout,
                         PageElementView pageElementView,
                         PageObject pageObject,
                         int pagePosition,
                         int pageOrientation,
                         Scale scale,
                         boolean is2ppsMode) {

        // Coordinates are looked up per orientation; an object without coordinates for this
        // orientation is not placed at all, and its view is cleared instead.
        if (pageObject.hasOrientation(pageOrientation)) {

            int x1 = pageObject.getX1(pageOrientation);
            int y1 = pageObject.getY1(pageOrientation);
            int x2 = pageObject.getX2(pageOrientation);
            int y2 = pageObject.getY2(pageOrientation);

            customViewPager.addView(pageLayout,
                    pageElementView,
                    x1,
                    y1,
                    x2,
                    y2,
                    pagePosition,
                    pageObject.isFromNextPage(),
                    is2ppsMode);
        } else {
            pageElementView.clear();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    public void addPageElementsIfNecessary(ViewGroup pageLayout, int pagePosition) {
        Page page = pages.get(pagePosition);
        // Unlike initPage, the spread flag here is true only when the page is a spread and the
        // device is not in portrait.
        boolean is2ppsMode = page.is2PPSMode() && DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT;
        addPageElements(pagePosition,
                page,
                pageLayout,
                page.getPageOrientation(page.getBackgroundType(DeviceUtils.getOrientation())),
                pageScales.get(pagePosition),
                is2ppsMode);

        customViewPager.undefineCurrentPagePosition();
        customViewPager.highlightInteractiveElements(pagePosition);

    }

    public void restorePageToDefault(int pagePosition) {
        customViewPager.restorePageToDefault(pagePosition);
    }
}
