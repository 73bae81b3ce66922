/*
 * Fills a Layer from its element's attributes and wires parsers for the content nested in a layer
 * element: links, audio, video, slide shows, html blocks, maps and layer buttons. Each child
 * parser reports through a callback that appends its result to the Layer held in result. The tag
 * names come from the constants in MagazineDescriptionParser, so these children use the same tag
 * names inside a layer as directly on a page.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Implementation of {@link net.lanlemex.viewer.data.parser.BaseParser} to parse {@link net.lanlemex.viewer.data.model.journal.Layer}.
 *
 * @see net.lanlemex.viewer.data.parser.BaseParser
 * @see net.lanlemex.viewer.data.model.journal.Layer
 */
class LayerParser extends BaseLayerObjectParser<Layer> {

	private static final String ATTRIBUTE_VISIBLE = "visible";

	LayerParser(Element element, BaseParserCallback<Layer> callback) {
		super(element, callback);

		/*
			Child Parsers
		 */
		// link
		Element linkElement = element.getChild(MagazineDescriptionParser.CHILD_LINK);
		// The callbacks read the result field when they fire, not when they are created. Each
		// child therefore lands in whichever Layer is being filled at that moment.
		new LinkParser(linkElement, new BaseParserCallback<Link>() {
			@Override
			public void onResult(Link link) {
				result.addLink(link);
			}
		});
		// audio
		Element audioElement = element.getChild(MagazineDescriptionParser.CHILD_AUDIO);
		new AudioParser(audioElement, new BaseParserCallback<Audio>() {
			@Override
			public void onResult(Audio audio) {
				result.addAudio(audio);
			}
		});
		// video
		Element videoElement = element.getChild(MagazineDescriptionParser.CHILD_VIDEO);
		new VideoParser(videoElement, new BaseParserCallback<Video>() {
			@Override
			public void onResult(Video video) {
				result.addVideo(video);
			}
		});
		// slide show
		Element slideShowElement = element.getChild(MagazineDescriptionParser.CHILD_SLIDE_SHOW);
		new SlideShowParser(slideShowElement, new BaseParserCallback<SlideShow>() {
			@Override
			public void onResult(SlideShow slideShow) {
				result.addSlideShow(slideShow);
			}
		});
		// html
		Element htmlElement = element.getChild(MagazineDescriptionParser.CHILD_HTML);
		new HtmlBlockParser(htmlElement, new BaseParserCallback<HtmlBlock>() {
			@Override
			public void onResult(HtmlBlock htmlBlock) {
				result.addHtmlBlock(htmlBlock);
			}
		});
		// map
		Element mapElement = element.getChild(MagazineDescriptionParser.CHILD_MAP);
		new JournalMapParser(mapElement, new BaseParserCallback<JournalMap>() {
			@Override
			public void onResult(JournalMap journalMap) {
				result.addJournalMap(journalMap);
			}
		});
		// layer button
		Element layerButtonElement = element.getChild(MagazineDescriptionParser.CHILD_LAYER_BUTTON);
		// Buttons inside a layer are stored on that layer. They do not pass through the page-level
		// grouping that MagazineDescriptionParser applies to layer buttons placed directly on a
		// page.
		new LayerButtonParser(layerButtonElement, new BaseParserCallback<LayerButton>() {
			@Override
			public void onResult(LayerButton layerButton) {
				result.addLayerButton(layerButton);
			}
		});
	}

	@Override
	protected Layer getInitializedObject() {
		return new Layer();
	}

	@Override
	protected void parse(Attributes attributes) {
		// The parent attributes are set first, then visibility. An absent or empty visible
		// attribute leaves the layer's default visibility unchanged.
		super.parse(attributes);

		// visible
		String visible = attributes.getValue(ATTRIBUTE_VISIBLE);
		if (!StringUtilities.isNullOrEmpty(visible)) {
			result.setVisibility(ParserUtil.convertStringToBoolean(visible));
		}
	}
}
