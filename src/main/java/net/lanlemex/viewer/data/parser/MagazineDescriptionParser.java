/*
 * Builds the android.sax element tree that turns a magazine description rooted at a Root element
 * into a Magazine with numbered pages. Document-wide settings come from text children of Root.
 * Each Page element gets its own listeners and child parsers, whose callbacks write into the
 * shared page field. When a Page closes, that page takes its number from pageCount, is appended to
 * the magazine and is replaced by a fresh one, so everything met between a page's start and end
 * lands on that page. Layers and layer buttons directly on a page are sorted into per-page layer
 * groups by group number.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.BaseLayerObject;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.journal.SingleImage;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

public class MagazineDescriptionParser extends AbstractParser<Magazine> {

	/*
		Common string constants
	 */
	private static final String ELEMENT_ROOT = "Root";

	private static final String ATTRIBUTE_PORTRAIT = "portrait";
	private static final String ATTRIBUTE_LANDSCAPE = "landscape";

	/*
		Descendants of Magazine
	 */
	private static final String CHILD_STRETCH_DOCUMENT_PAGES = "StretchDocumentPages";
	private static final String CHILD_DEFAULT_ORIENTATION = "DefaultOrientation";
	private static final String CHILD_BACK_LIGHT_COLOR = "Backlight";
	private static final String CHILD_BACK_LIGHT_COLOR_ATTR_COLOR = "color";
	private static final String CHILD_BACK_LIGHT_COLOR_ATTR_ACTIVE = "active";
	private static final String CHILD_BACKGROUND_DOCUMENT_COLOR = "BackgroundDocumentColor";
	private static final String CHILD_FORMAT_VERSION = "FormatVersion";
	private static final String CHILD_PORTRAIT_ORIENTATION = "PortraitOrientation";
	private static final String CHILD_LANDSCAPE_ORIENTATION = "LandscapeOrientation";
	private static final String CHILD_DOCUMENT_DATE = "DocumentDate";
	private static final String CHILD_DOCUMENT_NAME = "DocumentName";
	private static final String CHILD_PAGE = "Page";

	/*
		Descendants of Page
	 */
	private static final String CHILD_BACKGROUND = "Background";
	private static final String CHILD_TEXT = "textOld";
	private static final String CHILD_TEXT_INFO = "text";
	private static final String CHILD_L_BACKGROUND = "lBackground";
	public static final String CHILD_LINK = "Link";
	public static final String CHILD_AUDIO = "Audio";
	public static final String CHILD_VIDEO = "Video";
	public static final String CHILD_SLIDE_SHOW = "SlideShow";
	public static final String CHILD_SINGLE_IMAGE = "SingleImage";
	public static final String CHILD_SLIDE_OBJECT = "SlideObject";
	public static final String CHILD_HTML = "html";
	public static final String CHILD_MAP = "Map";
	private static final String CHILD_LAYER = "Layer";
	public static final String CHILD_LAYER_BUTTON = "LayerButton";

	/**
	 * The page callbacks read this field each time they fire rather than capturing one Page.
	 * Swapping in a new Page at each page end therefore sends all later content to the next page.
	 */
	private Page page; // needed to share the result between inner classes
	private Layer layer;
	/**
	 * Incremented after each use, so pages are numbered 1, 2, 3 and so on in document order.
	 */
	private int pageCount = 1; // default start page number

	public MagazineDescriptionParser(InputStream stream) {
		super(stream);
		setParsedDataContainer(new Magazine());
	}

	/**
	 * Each getChild names a tag relative to its parent, so these listeners fire only for tags
	 * directly inside a Page that sits directly inside Root. The first Page is created here,
	 * before parsing, because the page listeners write into it without a null check.
	 */
	@Override
	protected RootElement initParser(final Magazine magazine) {
		/*
			Constructed hierarchy
		 */
		// root
		RootElement rootElement = new RootElement(ELEMENT_ROOT);
		// page
		Element pageElement = rootElement.getChild(CHILD_PAGE);
		// link of a page
		Element linkElement = pageElement.getChild(CHILD_LINK);
		// video of a page
		Element videoElement = pageElement.getChild(CHILD_VIDEO);
		// audio of a page
		Element audioElement = pageElement.getChild(CHILD_AUDIO);
		// slide show of a page
		Element slideShowElement = pageElement.getChild(CHILD_SLIDE_SHOW);
		// single image of a page
		Element singleImageElement = pageElement.getChild(CHILD_SINGLE_IMAGE);
		// map
		Element mapElement = pageElement.getChild(CHILD_MAP);
		// slide object
		Element slideObjectElement = pageElement.getChild(CHILD_SLIDE_OBJECT);
		// html
		Element htmlElement = pageElement.getChild(CHILD_HTML);
		// text information
		Element textInfoElement = pageElement.getChild(CHILD_TEXT_INFO);
		// layer
		Element layerElement = pageElement.getChild(CHILD_LAYER);
		// layer button
		Element layerButtonElement = pageElement.getChild(CHILD_LAYER_BUTTON);

		/*
			Initialize data blocks
		 */
		page = new Page();
		layer = new Layer();

		/*
			Initialize Magazine data
		 */
		initMagazine(rootElement, magazine);

		/*
			Initialize Page data
		 */
		initPage(pageElement, magazine);

		/*
			Initialize child parsers
		 */
		new LinkParser(linkElement, new BaseParserCallback<Link>() {
			@Override
			public void onResult(Link link) {
				page.addLink(link);
			}
		});
		new VideoParser(videoElement, new BaseParserCallback<Video>() {
			@Override
			public void onResult(Video video) {
				page.addVideo(video);
			}
		});
		new AudioParser(audioElement, new BaseParserCallback<Audio>() {
			@Override
			public void onResult(Audio audio) {
				page.addAudio(audio);
			}
		});
		new SlideShowParser(slideShowElement, new BaseParserCallback<SlideShow>() {
			@Override
			public void onResult(SlideShow slideShow) {
				page.addSlideShow(slideShow);
			}
		});
		new SingleImageParser(singleImageElement, new BaseParserCallback<SingleImage>() {
			@Override
			public void onResult(SingleImage singleImage) {
				page.addSingleImage(singleImage);
			}
		});
		new JournalMapParser(mapElement, new BaseParserCallback<JournalMap>() {
			@Override
			public void onResult(JournalMap journalMap) {
				page.addJournalMap(journalMap);
			}
		});
		new InfoBlockParser(slideObjectElement, new BaseParserCallback<InfoBlock>() {
            @Override
            public void onResult(InfoBlock infoBlock) {
	            // A null InfoBlock is dropped. Otherwise its derived parameters are computed
	            // before the block is stored on the page.
	            if (infoBlock != null) {
		            infoBlock.calculateParamsAfterParsing();
		            page.addSlideObject(infoBlock);
	            }
            }
        });
		new HtmlBlockParser(htmlElement, new BaseParserCallback<HtmlBlock>() {
			@Override
			public void onResult(HtmlBlock htmlBlock) {
				page.addHtmlBlock(htmlBlock);
			}
		});
		// Blocks from text elements go into the same list on the page as the blocks initPage
		// builds from textOld elements.
		new TextInfoParser(textInfoElement, new BaseParserCallback<FormattedTextBlock>() {
			@Override
			public void onResult(FormattedTextBlock formattedTextBlock) {
				page.addTextBlock(formattedTextBlock);
			}
		});
		new LayerParser(layerElement, new BaseParserCallback<Layer>() {
			@Override
			public void onResult(Layer layer) {
				// The layer is not added to the page directly; it is filed into the current page's
				// layer group matching its group number.
				MagazineDescriptionParser.this.layer = layer;
				processLayerGroups(MagazineDescriptionParser.this.layer);
			}
		});
		new LayerButtonParser(layerButtonElement, new BaseParserCallback<LayerButton>() {
			@Override
			public void onResult(LayerButton layerButton) {
				// Buttons directly on a page are grouped the same way as layers, so a layer and a
				// button with the same group number share one LayerGroup.
				processLayerGroups(layerButton);
			}
		});

		return rootElement;
	}

	/**
	 * Registers a listener on each document-wide child of Root. Each listener writes into the
	 * given magazine when its element closes, or, for Backlight, when it opens.
	 */
	private void initMagazine(Element root, final Magazine magazine) {
		Element documentDate = root.getChild(CHILD_DOCUMENT_DATE);
		documentDate.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				magazine.setDate(body);
			}
		});

		Element documentName = root.getChild(CHILD_DOCUMENT_NAME);
		documentName.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				magazine.setName(body);
			}
		});

		Element orientationPortrait = root.getChild(CHILD_PORTRAIT_ORIENTATION);
		orientationPortrait.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// There is no empty check here, unlike the later settings: the trimmed body is
				// always passed to convertStringToBoolean.
				magazine.setPortraitOrientation(ParserUtil.convertStringToBoolean(body.trim()));
			}
		});

		Element orientationLandscape = root.getChild(CHILD_LANDSCAPE_ORIENTATION);
		orientationLandscape.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				magazine.setLandscapeOrientation(ParserUtil.convertStringToBoolean(body.trim()));
			}
		});

		Element formatVersion = root.getChild(CHILD_FORMAT_VERSION);
		formatVersion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body)) {
					// A non-empty body is parsed as a double, so "2.1" becomes 2.1. A non-numeric
					// body throws NumberFormatException.
					magazine.setFormatVersion(Double.parseDouble(body));
				}
			}
		});

		Element stretchDocumentPages = root.getChild(CHILD_STRETCH_DOCUMENT_PAGES);
		stretchDocumentPages.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body)) {
					magazine.setStretchDocumentPages(ParserUtil.convertStringToBoolean(body));
				}
			}
		});

		Element backgroundDocumentColor = root.getChild(CHILD_BACKGROUND_DOCUMENT_COLOR);
		backgroundDocumentColor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body)) {
					// The body is parsed as an integer without trimming, so "12" works, but
					// surrounding spaces or a non-numeric value make parseInt throw.
					magazine.setBackgroundDocumentResource(Integer.parseInt(body));
				}
			}
		});

		Element defaultOrientation = root.getChild(CHILD_DEFAULT_ORIENTATION);
		defaultOrientation.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body)) {
					magazine.setDefaultOrientation(body);
				}
			}
		});

		Element backlight = root.getChild(CHILD_BACK_LIGHT_COLOR);
		// Backlight carries its data in attributes, so it uses a start listener. Color and active
		// are each applied only when present and non-empty.
		backlight.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String backlightColor = attributes.getValue(CHILD_BACK_LIGHT_COLOR_ATTR_COLOR);
				String active = attributes.getValue(CHILD_BACK_LIGHT_COLOR_ATTR_ACTIVE);

				if (!StringUtilities.isNullOrEmpty(backlightColor)) {
					magazine.setBackLightColor(backlightColor);
				}

				if (!StringUtilities.isNullOrEmpty(active)) {
					magazine.setHighlightElements(ParserUtil.convertStringToBoolean(active));
				}
			}
		});
	}

	/**
	 * Attaches the per-page listeners. Orientation flags are read on Page start, background and
	 * text children are handled while the page is open, and the page is handed to the magazine on
	 * Page end.
	 */
	private void initPage(Element pageElement, final Magazine magazine) {
		pageElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Both orientation attributes are optional. A missing or empty one leaves the
				// Page's default flag unchanged.
				String portrait = attributes.getValue(ATTRIBUTE_PORTRAIT);
				String landscape = attributes.getValue(ATTRIBUTE_LANDSCAPE);

				if (!StringUtilities.isNullOrEmpty(portrait)) {
					page.setPortraitOrientationPresent(ParserUtil.convertStringToBoolean(portrait));
				}

				if (!StringUtilities.isNullOrEmpty(landscape)) {
					page.setLandscapeOrientationPresent(ParserUtil.convertStringToBoolean(landscape));
				}
			}
		});

		// background of a page
		Element backgroundElement = pageElement.getChild(CHILD_BACKGROUND);
		backgroundElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body)) {
					page.setPortraitBackgroundFilename(body);
				}
			}
		});

		// information block of a page
		Element textElement = pageElement.getChild(CHILD_TEXT);
		// A textOld body becomes a FormattedTextBlock for both orientations, with the trimmed body
		// as its text file. Unlike the background children, an empty body is still added.
		textElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				FormattedTextBlock formattedTextBlock = new FormattedTextBlock();
				formattedTextBlock.setPortraitOrientation(true);
				formattedTextBlock.setLandscapeOrientation(true);
				formattedTextBlock.setTextFile(body.trim());
				page.addTextBlock(formattedTextBlock);
			}
		});

		// background of a page (for landscape orientation)
		Element landscapeBackgroundElement = pageElement.getChild(CHILD_L_BACKGROUND);
		// The landscape background is kept apart from the portrait background set by the
		// Background child above.
		landscapeBackgroundElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body)) {
					page.setLandscapeBackgroundFilename(body);
				}
			}
		});

		// page end parsing
		pageElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The order matters: the finished page takes the current count, goes into the
				// magazine, and only then is the field swapped. Callbacks that fire after this
				// write to the new page, not to the stored one.
				page.setPageNumber(pageCount++);
				magazine.addPage(page);
				page = new Page();
			}
		});
	}

	/**
	 * Puts a layer or layer button into the current page's LayerGroup whose group equals the
	 * object's group, creating that group when none matches. For example, if the page already has
	 * groups 1 and 3, an object in group 3 joins the existing group 3 and the list is not set
	 * again. An object in group 2 gets a new LayerGroup appended after them, and the extended list
	 * is set on the page.
	 */
	private void processLayerGroups(BaseLayerObject baseLayerObject) {
		// This new group is used only when no existing group matches.
		LayerGroup layerGroup = new LayerGroup();
		List<LayerGroup> layerGroups = null;
		if (page.getLayerGroups() != null) {
			// Appending to this new ArrayList reaches the page only through the setLayerGroups
			// calls below.
			layerGroups = new ArrayList<LayerGroup>(page.getLayerGroups());
		}

		if (layerGroups != null) {
			boolean foundLayerGroup = false;
			for (LayerGroup layerGroupTemp : layerGroups) {
				// Groups are compared with ==, and the loop stops at the first match, so an object
				// is never added to two groups.
				if (layerGroupTemp.getGroup() == baseLayerObject.getGroup()) {
					switch (baseLayerObject.getType()) {
						case Layer:
							layerGroupTemp.addLayer((Layer)baseLayerObject);
							break;
						case LayerButton:
							layerGroupTemp.addLayerButtons((LayerButton) baseLayerObject);
							break;
						// Only the Layer and LayerButton types are accepted; any other type throws
						// IllegalArgumentException.
						default:
							throw new IllegalArgumentException("BaseLayerObject type: " + baseLayerObject.getType()
									+ " isn't handled");
					}
					foundLayerGroup = true;
					break;
				}
			}

			if (!foundLayerGroup) {
				layerGroup.setGroup(baseLayerObject.getGroup());
				addToLayerGroup(baseLayerObject, layerGroup);
				layerGroups.add(layerGroup);
				page.setLayerGroups(layerGroups);
			}
		} else {
			// When the page has no groups yet, a new list starts with a single group for this
			// object.
			layerGroups = new ArrayList<LayerGroup>();
			layerGroup.setGroup(baseLayerObject.getGroup());
			addToLayerGroup(baseLayerObject, layerGroup);
			layerGroups.add(layerGroup);
			page.setLayerGroups(layerGroups);
		}
	}

	/**
	 * Uses the same type dispatch as the matching branch above, here for a new group. An
	 * unexpected type throws before the group is put into any list.
	 */
	private void addToLayerGroup(BaseLayerObject baseLayerObject, LayerGroup layerGroup) {
		switch (baseLayerObject.getType()) {
			case Layer:
				layerGroup.addLayer((Layer)baseLayerObject);
				break;
			case LayerButton:
				layerGroup.addLayerButtons((LayerButton) baseLayerObject);
				break;
			default:
				throw new IllegalArgumentException("BaseLayerObject type: " + baseLayerObject.getType()
						+ " isn't handled");
		}
	}
}
