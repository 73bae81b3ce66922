/*
 * Builds a `SingleImage` from a SAX element and ignores its attributes. The value of each nested
 * slide element is added as an image, in the order it arrives.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.SingleImage;

import org.xml.sax.Attributes;

class SingleImageParser extends BaseParserWithInternalSlideElement<SingleImage> {

    SingleImageParser(Element element, BaseParserCallback<SingleImage> callback) {
        super(element, callback);
    }

    @Override
    protected SingleImage getInitializedObject() {
        return new SingleImage();
    }

    @Override
    protected void parse(Attributes attributes) { }

    @Override
    void onInternalSlideElementValue(String value) {
        result.addImage(value);
    }
}
