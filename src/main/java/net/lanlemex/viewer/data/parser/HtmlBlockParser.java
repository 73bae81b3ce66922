/*
 * Fills an HtmlBlock from element attributes: the value of "index" is stored as the link, a
 * non-empty "internalString" marks the block internal, the "Link" attribute sets whether to show
 * the image path, and "ImagePath" gives that path.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

class HtmlBlockParser extends BaseParser<HtmlBlock> {

    private static final String ATTRIBUTE_INDEX = "index";
    private static final String ATTRIBUTE_INTERNAL_STRING = "internalString";
    private static final String ATTRIBUTE_LINK = "Link";
    private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";

    HtmlBlockParser(Element element, BaseParserCallback<HtmlBlock> callback) {
        super(element, callback);
    }

    @Override
    protected HtmlBlock getInitializedObject() {
        return new HtmlBlock();
    }

    @Override
    protected void parse(Attributes attributes) {
        // The link comes from the "index" attribute as written; it is null when the attribute is
        // absent.
        result.setLink(attributes.getValue(ATTRIBUTE_INDEX));

        // Only sets true; when the attribute is missing or empty, the internal flag keeps the
        // default of a new HtmlBlock.
        if (!StringUtilities.isNullOrEmpty(attributes.getValue(ATTRIBUTE_INTERNAL_STRING))) {
            result.setInternal(true);
        }

        // The showImagePath flag is changed only when this attribute has content, so an absent one
        // keeps the default.
        String hasImage = attributes.getValue(ATTRIBUTE_LINK);
        if (!StringUtilities.isNullOrEmpty(hasImage)) {
            result.setShowImagePath(ParserUtil.convertStringToBoolean(hasImage));
        }

        // Set every time, so a missing attribute stores null.
        result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
    }

}
