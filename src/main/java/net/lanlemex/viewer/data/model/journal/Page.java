/*
 * Models one journal page: its page number, portrait and landscape background file names with
 * their presence flags, and one list per kind of object placed on it. getBackgroundType turns a
 * Configuration orientation into a BackgroundType. getBackgroundFilename turns that type into the
 * image file name, and getPageOrientation turns it back into the orientation used to read each
 * object's coordinates. In two-pages-per-screen mode, the set...For2PPSMode methods append the
 * second page's objects to this page's lists and flag each one as coming from the next page. Every
 * object list stays null until its first add, so callers of the getters must handle null.
 */
package net.lanlemex.viewer.data.model.journal;

import java.util.ArrayList;
import java.util.List;

import android.content.res.Configuration;

import net.lanlemex.viewer.files.ScalePageBackground;

public class Page {

	/**
	 * The four combinations of orientation and two-pages-per-screen mode. getBackgroundType picks
	 * one of them, and getPageOrientation maps each back to portrait or landscape only.
	 */
	public enum BackgroundType {
		PORTRAIT, PORTRAIT_2PPS_MODE, LANDSCAPE, LANDSCAPE_2PPS_MODE
	}

	/**
	 * Stays -1 until setPageNumber is called, so getPosition on an unset page returns -2.
	 */
	private int pNumber = -1;

	private String portraitBackgroundFilename;

	private String landscapeBackgroundFilename;

	private String landscapeBackgroundFilenameFor2Page;

	private String portraitBackgroundFilenameFor2Page;

	/**
	 * When the requested orientation's flag is false, getBackgroundType falls back to the other
	 * orientation's type.
	 */
	private boolean portraitOrientationPresent = false;

	private boolean landscapeOrientationPresent = false;

	/**
	 * Counts only together with portraitOrientationPresent, as checked in
	 * hasPortraitOrientationFor2PPS; the same pairing holds for the landscape flag below.
	 */
	private boolean portraitOrientationFor2Page;

	private boolean landscapeOrientationFor2Page;

	/**
	 * This and the other object lists are created lazily by their add methods and stay null on a
	 * page with no such objects.
	 */
	private List<Audio> audios;

	private List<Link> links;

	private List<Video> videos;

	private List<SlideShow> slideShows;

	private List<SingleImage> singleImages;

	private List<JournalMap> journalMaps;

	private List<InfoBlock> infoBlocks;

	private List<HtmlBlock> htmlBlocks;

	private List<FormattedTextBlock> textBlocks;

	private List<LayerGroup> layerGroups;

	private String journalPath;

	/**
	 * When true, getBackgroundType returns the _2PPS_MODE variants, and getBackgroundFilename
	 * derives their file names from the base names.
	 */
	private boolean twoPagesPerScreenMode = false; // There is a second page

	public Page() {
	}

	/**
	 * Copies the orientation flags and the base background names, and builds new lists that hold
	 * the same element objects. Adding to a copy's list therefore leaves the source's list alone,
	 * but the elements are shared. A null list stays null. The page number, journal path, 2-page
	 * names and flags, and the mode are not copied, so the copy starts at -1 with the mode off.
	 */
	public Page(final Page p) {
		portraitOrientationPresent = p.hasPortraitOrientation();
		landscapeOrientationPresent = p.hasLandscapeOrientation();
		portraitBackgroundFilename = p.getPortraitBackgroundFilename();
		landscapeBackgroundFilename = p.getLandscapeBackgroundFilename();
		audios = p.getAudio() == null ? null : new ArrayList<Audio>(p.getAudio());
		links = p.getLinks() == null ? null : new ArrayList<Link>(p.getLinks());
		videos = p.getVideo() == null ? null : new ArrayList<Video>(p.getVideo());
		slideShows = p.getSlideShows() == null ? null : new ArrayList<SlideShow>(p.getSlideShows());
		singleImages = p.getSingleImage() == null ? null : new ArrayList<SingleImage>(p.getSingleImage());
		journalMaps = p.getJournalMaps() == null ? null : new ArrayList<JournalMap>(p.getJournalMaps());
		infoBlocks = p.getSlideObjects() == null ? null : new ArrayList<InfoBlock>(p.getSlideObjects());
		htmlBlocks = p.getHtmlBlocks() == null ? null : new ArrayList<HtmlBlock>(p.getHtmlBlocks());
		textBlocks = p.getTextBlocks() == null ? null : new ArrayList<FormattedTextBlock>(p.getTextBlocks());
		layerGroups = p.getLayerGroups() == null ? null : new ArrayList<LayerGroup>(p.getLayerGroups());
	}

	// --------------------------------------------------------------------------------------------------------------------
	// 2 PAGES PER SCREEN MODE
	// --------------------------------------------------------------------------------------------------------------------
	public boolean hasLandscapeOrientationFor2PPS() {
		// True only when landscape is present and the 2-page landscape flag is also set.
		return landscapeOrientationPresent && landscapeOrientationFor2Page;
	}

	public void setLandscapeOrientationFor2Page(
			final boolean landscapeOrientationFor2Page) {
		this.landscapeOrientationFor2Page = landscapeOrientationFor2Page;
	}

	public boolean hasPortraitOrientationFor2PPS() {
		return portraitOrientationPresent && portraitOrientationFor2Page;
	}

	public void setPortraitOrientationFor2Page(
			final boolean portraitOrientationFor2Page) {
		this.portraitOrientationFor2Page = portraitOrientationFor2Page;
	}

	/**
	 * Returns the names stored through the two setters below, not names derived from the base
	 * files. Only LANDSCAPE and PORTRAIT have a case. A null type throws NullPointerException from
	 * the enum switch.
	 */
	public String getBackgroundFilenameFor2Page(
			final BackgroundType backgroundType) {
		switch (backgroundType) {
		case LANDSCAPE:
			return landscapeBackgroundFilenameFor2Page;
		case PORTRAIT:
			return portraitBackgroundFilenameFor2Page;
		}
		// Reached for LANDSCAPE_2PPS_MODE and PORTRAIT_2PPS_MODE, because the switch has no
		// default.
		throw new IllegalStateException("Unknown background type: "
				+ backgroundType);
	}

	public void setLandscapeBackgroundFilenameFor2Page(
			String landscapeBackgroundFilenameFor2Page) {
		this.landscapeBackgroundFilenameFor2Page = landscapeBackgroundFilenameFor2Page;
	}

	public void setPortraitBackgroundFilenameFor2Page(
			String portraitBackgroundFilenameFor2Page) {
		this.portraitBackgroundFilenameFor2Page = portraitBackgroundFilenameFor2Page;
	}

	/**
	 * Does not change the page's objects; it only changes which BackgroundType getBackgroundType
	 * returns.
	 */
	public void set2PPSMode(final boolean twoPagesPerScreenMode) {
		this.twoPagesPerScreenMode = twoPagesPerScreenMode;
	}

	public boolean is2PPSMode() {
		return twoPagesPerScreenMode;
	}

	/**
	 * Appends to any links already present instead of replacing them. It sets the from-next-page
	 * flag on the caller's own Link objects. A null list throws NullPointerException in the loop.
	 * The sibling methods below follow the same pattern for their types.
	 */
	public void setLinksFor2PPSMode(final List<Link> links) {
		for (Link link : links) {
			link.setFromNextPage(true);
			addLink(link);
		}
	}

	public void setVideosFor2PPSMode(final List<Video> videos) {
		for (Video video : videos) {
			video.setFromNextPage(true);
			addVideo(video);
		}
	}

	public void setAudiosFor2PPSMode(final List<Audio> audios) {
		for (Audio audio : audios) {
			audio.setFromNextPage(true);
			addAudio(audio);
		}
	}

	public void setSlideShowsFor2PPSMode(final List<SlideShow> slideShows) {
		for (SlideShow slideShow : slideShows) {
			slideShow.setFromNextPage(true);
			addSlideShow(slideShow);
		}
	}

	public void setSingleImagesFor2PPSMode(final List<SingleImage> singleImages) {
		for (SingleImage singleImage : singleImages) {
			singleImage.setFromNextPage(true);
			addSingleImage(singleImage);
		}
	}

	public void setJournalMapsFor2PPSMode(final List<JournalMap> journalMaps) {
		for (JournalMap journalMap : journalMaps) {
			journalMap.setFromNextPage(true);
			addJournalMap(journalMap);
		}
	}

	/**
	 * Info blocks go through addSlideObject, so they land in the list returned by getSlideObjects.
	 */
	public void setInfoBlocksFor2PPSMode(final List<InfoBlock> infoBlocks) {
		for (InfoBlock infoBlock : infoBlocks) {
			infoBlock.setFromNextPage(true);
			addSlideObject(infoBlock);
		}
	}

	public void setHtmlBlocksFor2PPSMode(final List<HtmlBlock> htmlBlocks) {
		for (HtmlBlock htmlBlock : htmlBlocks) {
			htmlBlock.setFromNextPage(true);
			addHtmlBlock(htmlBlock);
		}
	}

	public void setTextBlocksFor2PPSMode(
			final List<FormattedTextBlock> textBlocks) {
		for (FormattedTextBlock formattedTextBlock : textBlocks) {
			formattedTextBlock.setFromNextPage(true);
			addTextBlock(formattedTextBlock);
		}
	}

	/**
	 * Layer groups go through addCombinedUnitingBlocks, which appends to the same list that
	 * setLayerGroups replaces.
	 */
	public void setLayerGroupsFor2PPSMode(final List<LayerGroup> layerGroups) {
		for (LayerGroup layerGroup : layerGroups) {
			layerGroup.setFromNextPage(true);
			addCombinedUnitingBlocks(layerGroup);
		}
	}

	// --------------------------------------------------------------------------------------------------------------------

	public boolean hasPortraitOrientation() {
		return portraitOrientationPresent;
	}

	public void setPortraitOrientationPresent(
			final boolean portraitOrientationPresent) {
		this.portraitOrientationPresent = portraitOrientationPresent;
	}

	public boolean hasLandscapeOrientation() {
		return landscapeOrientationPresent;
	}

	public void setLandscapeOrientationPresent(
			final boolean landscapeOrientationPresent) {
		this.landscapeOrientationPresent = landscapeOrientationPresent;
	}

	public String getPortraitBackgroundFilename() {
		return portraitBackgroundFilename;
	}

	public void setPortraitBackgroundFilename(
			final String portraitBackgroundFilename) {
		this.portraitBackgroundFilename = portraitBackgroundFilename;
	}

	public String getLandscapeBackgroundFilename() {
		return landscapeBackgroundFilename;
	}

	public void setLandscapeBackgroundFilename(
			final String landscapeBackgroundFilename) {
		this.landscapeBackgroundFilename = landscapeBackgroundFilename;
	}

	public List<Link> getLinks() {
		return links;
	}

	/**
	 * Creates the list on the first call. Duplicates and null entries are kept as given.
	 */
	public void addLink(final Link link) {
		if (links == null) {
			links = new ArrayList<Link>();
		}
		links.add(link);
	}

	/**
	 * Prints only the base background names and the counts of links, videos, audios and slide
	 * shows, with "0" for a null list. For example, portrait "p.jpg" with two links gives "port:
	 * p.jpg, \nLinks 2\nVideos 0\nAudios 0\nSlideShows0".
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		if (portraitBackgroundFilename != null) {
			builder.append("port: ").append(portraitBackgroundFilename)
					.append(", ");
		}
		if (landscapeBackgroundFilename != null) {
			builder.append("land: ").append(landscapeBackgroundFilename)
					.append(", ");
		}

		builder.append("\n").append("Links ")
				.append(links != null ? links.size() : "0").append("\n")
				.append("Videos ")
				.append(videos != null ? videos.size() : "0").append("\n")
				.append("Audios ")
				.append(audios != null ? audios.size() : "0").append("\n")
				.append("SlideShows")
				.append(slideShows != null ? slideShows.size() : "0");

		return builder.toString();
	}

	public int getNumber() {
		return pNumber;
	}

	/**
	 * Subtracts one from the page number, so page 1 gives position 0.
	 */
	public int getPosition() {
		return pNumber - 1;
	}

	public void setPageNumber(final int pNumber) {
		this.pNumber = pNumber;
	}

	/**
	 * Returns the live list or null, so changes made through it change this page.
	 */
	public List<Video> getVideo() {
		return videos;
	}

	public void addVideo(final Video video) {
		if (videos == null) {
			videos = new ArrayList<Video>();
		}
		videos.add(video);
	}

	public List<Audio> getAudio() {
		return audios;
	}

	public void addAudio(final Audio audio) {
		if (audios == null) {
			audios = new ArrayList<Audio>();
		}
		audios.add(audio);
	}

	public List<SlideShow> getSlideShows() {
		return slideShows;
	}

	public void addSlideShow(final SlideShow slideShow) {
		if (slideShows == null) {
			slideShows = new ArrayList<SlideShow>();
		}
		slideShows.add(slideShow);
	}

	public void addSingleImage(final SingleImage singleImage) {
		if (singleImages == null) {
			singleImages = new ArrayList<SingleImage>();
		}
		singleImages.add(singleImage);
	}

	public void addJournalMap(final JournalMap journalMap) {
		if (journalMaps == null) {
			journalMaps = new ArrayList<JournalMap>();
		}
		journalMaps.add(journalMap);
	}

	public void addSlideObject(final InfoBlock infoBlock) {
		if (infoBlocks == null) {
			infoBlocks = new ArrayList<InfoBlock>();
		}
		infoBlocks.add(infoBlock);
	}

	public void addHtmlBlock(final HtmlBlock htmlBlock) {
		if (htmlBlocks == null) {
			htmlBlocks = new ArrayList<HtmlBlock>();
		}
		htmlBlocks.add(htmlBlock);
	}

	public void addTextBlock(final FormattedTextBlock textBlock) {
		if (textBlocks == null) {
			textBlocks = new ArrayList<FormattedTextBlock>();
		}
		textBlocks.add(textBlock);
	}

	public void addCombinedUnitingBlocks(final LayerGroup combinedUnitingBlock) {
		if (layerGroups == null) {
			layerGroups = new ArrayList<LayerGroup>();
		}
		layerGroups.add(combinedUnitingBlock);
	}

	public String getJournalPath() {
		return journalPath;
	}

	public void setJournalPath(final String journalPath) {
		this.journalPath = journalPath;
	}

	/**
	 * Return current page background type by current orientation.
	 * 
	 * @param orientation
	 *            Page orientation
	 * @return {@link BackgroundType#PORTRAIT} or
	 *         {@link BackgroundType#LANDSCAPE} or
	 *         {@link BackgroundType#PORTRAIT_2PPS_MODE} or
	 *         {@link BackgroundType#LANDSCAPE_2PPS_MODE}
	 */
	public BackgroundType getBackgroundType(final int orientation) {
		// Only ORIENTATION_LANDSCAPE takes this branch. Any other value, undefined included, is
		// treated as portrait. Example: a landscape request on a page with only portrait present
		// and the mode off gives PORTRAIT.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (landscapeOrientationPresent) { // First check landscape
				return twoPagesPerScreenMode ? BackgroundType.LANDSCAPE_2PPS_MODE
						: BackgroundType.LANDSCAPE;
			}
			return twoPagesPerScreenMode ? BackgroundType.PORTRAIT_2PPS_MODE
					: BackgroundType.PORTRAIT;
		}
		// If neither flag is set, the result falls through to landscape. Example: a portrait
		// request with both flags false and the mode on gives LANDSCAPE_2PPS_MODE.
		if (portraitOrientationPresent) { // First check portrait
			return twoPagesPerScreenMode ? BackgroundType.PORTRAIT_2PPS_MODE
					: BackgroundType.PORTRAIT;
		}
		return twoPagesPerScreenMode ? BackgroundType.LANDSCAPE_2PPS_MODE
				: BackgroundType.LANDSCAPE;
	}

	/**
	 * Return current {@link Configuration} page orientation type by current
	 * background type.
	 * 
	 * @param backgroundType
	 *            Background type
	 * @return {@link Configuration#ORIENTATION_LANDSCAPE} or
	 *         {@link Configuration#ORIENTATION_PORTRAIT}
	 */
	public int getPageOrientation(final BackgroundType backgroundType) {
		// Drops the two-page mode and keeps only the orientation, so LANDSCAPE and
		// LANDSCAPE_2PPS_MODE both give ORIENTATION_LANDSCAPE.
		switch (backgroundType) {
		case LANDSCAPE:
			return Configuration.ORIENTATION_LANDSCAPE;
		case LANDSCAPE_2PPS_MODE:
			return Configuration.ORIENTATION_LANDSCAPE;
		case PORTRAIT:
			return Configuration.ORIENTATION_PORTRAIT;
		case PORTRAIT_2PPS_MODE:
			return Configuration.ORIENTATION_PORTRAIT;
		default:
			throw new IllegalStateException("Unknown background type: "
					+ backgroundType);
		}
	}

	/**
	 * Return background base file name by background type.
	 * 
	 * @param backgroundType
	 *            Background type
	 * @return Background base file name
	 */
	public String getBackgroundFilename(final BackgroundType backgroundType) {
		switch (backgroundType) {
		case LANDSCAPE:
			return landscapeBackgroundFilename;
		case LANDSCAPE_2PPS_MODE:
			// The two-page name is derived from the base landscape name by ScalePageBackground,
			// not read from landscapeBackgroundFilenameFor2Page.
			return ScalePageBackground
					.get2PPSBackgroundFilename(landscapeBackgroundFilename);
		case PORTRAIT:
			return portraitBackgroundFilename;
		case PORTRAIT_2PPS_MODE:
			return ScalePageBackground
					.get2PPSBackgroundFilename(portraitBackgroundFilename);
		default:
			throw new IllegalStateException("Unknown background type: "
					+ backgroundType);
		}
	}

	public List<SingleImage> getSingleImage() {
		return singleImages;
	}

	public List<JournalMap> getJournalMaps() {
		return journalMaps;
	}

	public List<InfoBlock> getSlideObjects() {
		return infoBlocks;
	}

	public List<HtmlBlock> getHtmlBlocks() {
		return htmlBlocks;
	}

	public List<FormattedTextBlock> getTextBlocks() {
		return textBlocks;
	}

	public List<LayerGroup> getLayerGroups() {
		return layerGroups;
	}

	/**
	 * Stores the given list itself, so later addCombinedUnitingBlocks calls add into the caller's
	 * list. Passing null restores lazy creation on the next add.
	 */
	public void setLayerGroups(List<LayerGroup> layerGroups) {
		this.layerGroups = layerGroups;
	}

}
