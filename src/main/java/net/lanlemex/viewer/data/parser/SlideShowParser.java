/*
 * Builds a `SlideShow` from a SAX element. The element's optional Transparent attribute gives the
 * transparency flag. The value of each nested slide element is appended as a slide, in the order
 * it arrives.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.SlideShow;

import org.xml.sax.Attributes;

import static net.lanlemex.viewer.data.parser.ParserUtil.convertStringToBoolean;
import static net.lanlemex.viewer.utils.StringUtilities.isNullOrEmpty;

class SlideShowParser extends BaseParserWithInternalSlideElement<SlideShow> {

    private static final String ATTRIBUTE_TRANSPARENT = "Transparent";

    SlideShowParser(Element element, BaseParserCallback<SlideShow> callback) {
        super(element, callback);
    }

    @Override
    protected SlideShow getInitializedObject() {
        return new SlideShow();
    }

    @Override
    protected void parse(Attributes attributes) {
        String isTransparent = attributes.getValue(ATTRIBUTE_TRANSPARENT);

        // When the attribute is missing or empty, the `SlideShow` keeps its default. Otherwise "1"
        // means transparent and any other text means opaque.
        if (!isNullOrEmpty(isTransparent)) {
            result.setTransparent(convertStringToBoolean(isTransparent));
        }
    }

    @Override
    void onInternalSlideElementValue(String value) {
        result.addSlide(value);
    }
}
