/*
 * A layer of page content. It holds typed lists of links, videos, audio, slideshows, single
 * images, maps, info blocks, HTML blocks, text blocks and layer buttons, plus a visibility flag.
 * Each list stays null until its first add or set, so getters can return null; the add methods
 * create an ArrayList when needed. clear returns the layer to its starting state, and getType
 * reports Type.Layer.
 */
package net.lanlemex.viewer.data.model.journal;

import java.util.ArrayList;
import java.util.List;

public class Layer extends BaseLayerObject {

    private List<Link> links;
    private List<Video> videos;
    private List<Audio> audios;
    private List<SlideShow> slideShows;
    private List<SingleImage> singleImages;
    private List<JournalMap> journalMaps;
    private List<InfoBlock> infoBlocks;
    private List<HtmlBlock> htmlBlocks;
    private List<FormattedTextBlock> textBlocks;
    private List<LayerButton> layerButtons;
    /**
     * Visible by default; clear sets it back to true.
     */
    private boolean visibility = true;

    public List<Link> getLinks() {
        return links;
    }

    /**
     * Calls super first so the inherited fields reset too. It then drops the lists rather than
     * emptying them, so a list a caller got earlier from a getter keeps its contents.
     */
    @Override
    public void clear(){
        super.clear();
        links = null;
        videos = null;
        audios = null;
        slideShows = null;
        singleImages = null;
        journalMaps = null;
        infoBlocks = null;
        htmlBlocks = null;
        textBlocks = null;
        layerButtons = null;
        visibility = true;
    }

    public void setLinks( List<Link> links ) {
        this.links = links;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos( List<Video> videos ) {
        this.videos = videos;
    }

    public List<Audio> getAudios() {
        return audios;
    }

    public void setAudios( List<Audio> audios ) {
        this.audios = audios;
    }

    public List<SlideShow> getSlideShows() {
        return slideShows;
    }

    public void setSlideShows( List<SlideShow> slideShows ) {
        this.slideShows = slideShows;
    }

    public List<SingleImage> getSingleImages() {
        return singleImages;
    }

    public void setSingleImages( List<SingleImage> singleImages ) {
        this.singleImages = singleImages;
    }

    public List<JournalMap> getJournalMaps() {
        return journalMaps;
    }

    public void setJournalMaps( List<JournalMap> journalMaps ) {
        this.journalMaps = journalMaps;
    }

    /**
     * Despite the name, this reads the infoBlocks list; setSlideObjects and addSlideObject use the
     * same list.
     */
    public List<InfoBlock> getSlideObjects() {
        return infoBlocks;
    }

    public void setSlideObjects( List<InfoBlock> infoBlocks ) {
        this.infoBlocks = infoBlocks;
    }

    public List<HtmlBlock> getHtmlBlocks() {
        return htmlBlocks;
    }

    public void setHtmlBlocks( List<HtmlBlock> htmlBlocks ) {
        this.htmlBlocks = htmlBlocks;
    }

    public List<FormattedTextBlock> getTextBlocks() {
        return textBlocks;
    }

    public void setTextBlocks( List<FormattedTextBlock> textBlocks ) {
        this.textBlocks = textBlocks;
    }

    /**
     * Each add method creates its list on first use. After a set call it appends to the caller's
     * list itself, and an unmodifiable list there makes add throw.
     */
    public void addLink( Link link ) {
        if( links == null ) {
            links = new ArrayList<>();
        }
        links.add( link );
    }

    public void addAudio( Audio audio ) {
        if( audios == null ) {
            audios = new ArrayList<>();
        }

        audios.add( audio );
    }

    public void addVideo( Video video ) {
        if( videos == null ) {
            videos = new ArrayList<>();
        }
        videos.add( video );
    }

    public void addSlideObject( InfoBlock infoBlock ) {
        if( infoBlocks == null ) {
            infoBlocks = new ArrayList<>();
        }
        infoBlocks.add( infoBlock );
    }

    public void addSlideShow( SlideShow slideShow ) {
        if( slideShows == null ) {
            slideShows = new ArrayList<>();
        }
        slideShows.add( slideShow );
    }

    public void addJournalMap( JournalMap journalMap ) {
        if( journalMaps == null ) {
            journalMaps = new ArrayList<>();
        }
        journalMaps.add( journalMap );
    }

    public void addHtmlBlock( HtmlBlock htmlBlock ) {
        if( htmlBlocks == null ) {
            htmlBlocks = new ArrayList<>();
        }
        htmlBlocks.add( htmlBlock );
    }

    public void addFormattedTextBlock( FormattedTextBlock formattedTextBlock ) {
        if( textBlocks == null ) {
            textBlocks = new ArrayList<>();
        }
        textBlocks.add( formattedTextBlock );
    }

    public void addLayerButton( LayerButton layerButton ) {
        if( layerButtons == null ) {
            layerButtons = new ArrayList<>();
        }
        layerButtons.add( layerButton );
    }

    /**
     * Reports this object as a layer to code that branches on BaseLayerObject's type.
     */
    @Override
    public Type getType() {
        return Type.Layer;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility( boolean visibility ) {
        this.visibility = visibility;
    }

    public List<LayerButton> getLayerButtons() {
        return layerButtons;
    }

    public void setLayerButtons( List<LayerButton> layerButtons ) {
        this.layerButtons = layerButtons;
    }
}
