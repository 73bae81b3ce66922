/*
 * Turns an audio element into an Audio object with its audio, image and stop-image paths. The
 * paths are read only when the element carries orientation data, because BaseParser calls parse
 * only in that case.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Audio;

import org.xml.sax.Attributes;

class AudioParser extends BaseParser<Audio> {

	private static final String ATTRIBUTE_AUDIO_PATH = "AudioPath";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	private static final String ATTRIBUTE_IMAGE_STOP_PATH = "ImageStopPath";

	AudioParser(Element element, BaseParserCallback<Audio> callback) {
		super(element, callback);
	}

	@Override
	protected Audio getInitializedObject() {
		return new Audio();
	}

	@Override
	protected void parse(Attributes attributes) {
		// Each attribute that is missing gives null from getValue, so the matching path is set to
		// null rather than left alone.
		result.setAudioPath(attributes.getValue(ATTRIBUTE_AUDIO_PATH));
		result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
		result.setStopImagePath(attributes.getValue(ATTRIBUTE_IMAGE_STOP_PATH));
	}

}
