/*
 * Fills a `FormattedTextBlock` from three attributes of its element: the image path, the text file
 * path and the show-image flag.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;

import org.xml.sax.Attributes;

import static net.lanlemex.viewer.data.parser.ParserUtil.convertStringToBoolean;

public class TextInfoParser extends BaseParser<FormattedTextBlock> {

    private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
    private static final String ATTRIBUTE_SHOW_IMAGE = "showImage";
    private static final String ATTRIBUTE_FILE_PATH = "FilePath";

    TextInfoParser(Element element, BaseParserCallback<FormattedTextBlock> callback) {
        super(element, callback);
    }

    @Override
    protected FormattedTextBlock getInitializedObject(){
        return new FormattedTextBlock();
    }

    @Override
    protected void parse(Attributes attributes) {
        // Both paths are copied as they are, so a missing attribute stores null.
        result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
        result.setTextFile(attributes.getValue(ATTRIBUTE_FILE_PATH));
        // Unlike the optional flags in the other parsers, this has no emptiness check. A missing
        // showImage attribute explicitly sets false, and only "1" sets true.
        result.setShowImage(convertStringToBoolean(attributes.getValue(ATTRIBUTE_SHOW_IMAGE)));
    }

}
