/*
 * Reads a `Video` element's attributes into a `Video`: the video and preview image paths, the
 * start-button, frame, autoplay and fullscreen flags, and the repeat count. The two paths are
 * always assigned. Every other setting is applied only when its attribute is present and
 * non-empty, so missing ones keep the `Video` defaults.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Video;

import org.xml.sax.Attributes;

import static net.lanlemex.viewer.data.parser.ParserUtil.convertStringToBoolean;
import static net.lanlemex.viewer.utils.StringUtilities.isNullOrEmpty;

class VideoParser extends BaseParser<Video> {

    private static final String ATTRIBUTE_AUTO_PLAY = "Autoplay";
    private static final String ATTRIBUTE_FULLSCREEN = "Fullscreen";
    private static final String ATTRIBUTE_LINK = "Link";
    private static final String ATTRIBUTE_FRAME_REPEAT_COUNT = "RepeatCount";
    private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
    private static final String ATTRIBUTE_VIDEO_PATH = "VideoPath";
    private static final String ATTRIBUTE_SHOW_START_BUTTON = "ShowStartButton";
    private static final String ATTRIBUTE_SHOW_VIDEO_FRAME = "ShowVideoFrame";

    VideoParser(Element element, BaseParserCallback<Video> callback) {
        super(element, callback);
    }

    @Override
    protected Video getInitializedObject() {
        return new Video();
    }

    @Override
    protected void parse(Attributes attributes) {
        // These paths are set unconditionally, so an absent attribute stores null.
        result.setVideoPath(attributes.getValue(ATTRIBUTE_VIDEO_PATH));
        result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
        String showStartButton = attributes.getValue(ATTRIBUTE_SHOW_START_BUTTON);
        // Flag attributes follow one rule: "1" means true and any other non-empty text means
        // false.
        if (!isNullOrEmpty(showStartButton)) {
            result.setShowStartButton(convertStringToBoolean(showStartButton));
        }

        String showVideoFrame = attributes.getValue(ATTRIBUTE_SHOW_VIDEO_FRAME);
        if (!isNullOrEmpty(showVideoFrame)) {
            result.setShowVideoFrame(convertStringToBoolean(showVideoFrame));
        }

        String autoPlay = attributes.getValue(ATTRIBUTE_AUTO_PLAY);
        if (!isNullOrEmpty(autoPlay)) {
            result.setAutoPlay(convertStringToBoolean(autoPlay));
        }

        String frameRepeatCount = attributes.getValue(ATTRIBUTE_FRAME_REPEAT_COUNT);
        if (!isNullOrEmpty(frameRepeatCount)) {
            // The count is parsed as a decimal int. A non-numeric value such as "x" throws
            // `NumberFormatException` out of this method.
            result.setRepeatCount(Integer.parseInt(frameRepeatCount));
        }

        String link = attributes.getValue(ATTRIBUTE_LINK);
        // A non-empty Link takes precedence for the fullscreen flag. For example, Link="1" with
        // Fullscreen="0" gives fullscreen true. Fullscreen is read only when Link is missing or
        // empty.
        if (!isNullOrEmpty(link)) {
            result.setFullScreen(convertStringToBoolean(link));
        } else {
            String fullscreen = attributes.getValue(ATTRIBUTE_FULLSCREEN);
            if (!isNullOrEmpty(fullscreen)) {
                result.setFullScreen(convertStringToBoolean(fullscreen));
            }
        }
    }
}
