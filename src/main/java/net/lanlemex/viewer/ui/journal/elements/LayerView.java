/*
 * Builds the on-screen form of one layer: a light-gray background wrapping a full-size container.
 * One child view is added to the container for each audio, video, info block, slideshow, map, HTML
 * block, text block and layer button that the layer lists. createLayoutParams places each child
 * from the object's rectangle for the current orientation. The background starts visible or gone
 * according to the layer's visibility flag. Layer buttons receive the background view, so clicking
 * one hides the whole layer again.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.ui.journal.elements.htmlblock.HtmlBlockView;
import net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;
import net.lanlemex.viewer.ui.journal.elements.video.VideoPlayerView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.DeviceUtils;

@SuppressLint("ViewConstructor")
public class LayerView extends PageElementView {
    public boolean fullScreen;

    public LayerView(Context context, String path, Layer layer, Scale scale, boolean needScale, Bundle savedState) {
        super(context);

        //make layer background
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(Color.LTGRAY);

        //make container to layer's content (video, text block and so on)
        RelativeLayout layerLayout = new RelativeLayout(context);
        // The container fills the background, so child margins are measured from the layer's
        // top-left corner.
        FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        layerLayout.setLayoutParams(layerParams);

        layer.getLinks();
        List<Audio> audios = layer.getAudios();
        List<Video> videos = layer.getVideos();
        List<InfoBlock> slideObjects = layer.getSlideObjects();
        List<SlideShow> slideShows = layer.getSlideShows();
        List<JournalMap> journalMaps = layer.getJournalMaps();
        List<HtmlBlock> htmlBlocks = layer.getHtmlBlocks();
        List<FormattedTextBlock> textBlocks = layer.getTextBlocks();
        List<LayerButton> layerButtons = layer.getLayerButtons();

        // Any list may be null when the layer has none of that kind, and its loop is then skipped.
        // Children are added in this fixed order, and later children draw on top, so layer buttons
        // sit above all other content.
        if (audios != null) {
            for (Audio audio : audios) {
                MusicPlayerView audioView = new MusicPlayerView(context, path, audio);
                audioView.setLayoutParams(createLayoutParams(audio));
                layerLayout.addView(audioView);
            }
        }

        if (videos != null) {
            for (Video video : videos) {
                // Only video and map views receive savedState; HTML blocks get null in that place.
                VideoPlayerView videoView = new VideoPlayerView(context, path, video, savedState);

                videoView.setLayoutParams(createLayoutParams(video));
                layerLayout.addView(videoView);
            }
        }

        if (slideObjects != null) {
            for (InfoBlock infoBlock : slideObjects) {
                // The info block sizes its image and offsets from scale and needScale, while its
                // outer bounds here come from createLayoutParams.
                InfoBlockView infoBlockView = new InfoBlockView(context, path, infoBlock, scale, needScale);
                infoBlockView.setLayoutParams(createLayoutParams(infoBlock));
                layerLayout.addView(infoBlockView);
            }
        }

        if (slideShows != null) {
            for (SlideShow slideShow : slideShows) {
                SlideShowView slideShowView = new SlideShowView(context, path, slideShow);
                slideShowView.setLayoutParams(createLayoutParams(slideShow));
                layerLayout.addView(slideShowView);
            }
        }

        if (journalMaps != null) {
            for (JournalMap journalMap : journalMaps) {
                JournalMapView journalMapView = new JournalMapView(context, path, journalMap, savedState);

                journalMapView.setLayoutParams(createLayoutParams(journalMap));
                layerLayout.addView(journalMapView);
            }
        }
        if (htmlBlocks != null) {
            for (HtmlBlock htmlBlock : htmlBlocks) {
                HtmlBlockView htmlBlockView = new HtmlBlockView(
                        context, path, htmlBlock, null
                );
                htmlBlockView.setLayoutParams(createLayoutParams(htmlBlock));
                layerLayout.addView(htmlBlockView);
            }
        }

        if(textBlocks != null){
            for (FormattedTextBlock formattedTextBlock : textBlocks) {
               FormattedTextView formattedTextView= new FormattedTextView(context,path,formattedTextBlock);
                formattedTextView.setLayoutParams(createLayoutParams(formattedTextBlock));
                layerLayout.addView(formattedTextView);
            }
        }
        if(layerButtons != null){
            for (LayerButton layerButton : layerButtons) {
                // Each button gets the background view to hide and a new empty list, so its click
                // hides this layer and updates no other buttons.
                LayerButtonView layerButtonView= new LayerButtonView(context,path,layerButton,layer,new ArrayList<CombinedButtonLayerView>(),relativeLayout);
                layerButtonView.setLayoutParams(createLayoutParams(layerButton));
                layerLayout.addView(layerButtonView);
            }
        }

        relativeLayout.addView(layerLayout);

        // GONE rather than INVISIBLE, so a hidden layer takes no space in the page layout.
        if (layer.isVisibility()) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        addView(relativeLayout);
    }

    /**
     * Gives the size of the object's rectangle for the current orientation and places it with left
     * and top margins at its first corner. For example, landscape x1=100, x2=300, y1=50, y2=150
     * gives a 200 by 100 box, 100 from the left and 50 from the top. Any orientation other than
     * landscape or portrait leaves a 0 by 0 size with no margins. Coordinates are used as given,
     * with no scaling.
     */
    private RelativeLayout.LayoutParams createLayoutParams(PageObject obj) {
        RelativeLayout.LayoutParams layoutParams = null;

        int orientation = DeviceUtils.getOrientation();
        int sizeX = 0, sizeY = 0;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeX = obj.getLandscapeX2() - obj.getLandscapeX1();
            sizeY = obj.getLandscapeY2() - obj.getLandscapeY1();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sizeX = obj.getPortraitX2() - obj.getPortraitX1();
            sizeY = obj.getPortraitY2() - obj.getPortraitY1();
        }

        layoutParams = new RelativeLayout.LayoutParams(sizeX, sizeY);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.setMargins(obj.getLandscapeX1(), obj.getLandscapeY1(), 0, 0);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.setMargins(obj.getPortraitX1(), obj.getPortraitY1(), 0, 0);
        }

        return layoutParams;
    }

    /**
     * Empty: child element views are not cleared through this method.
     */
    @Override
    public void clear() {

    }
}
