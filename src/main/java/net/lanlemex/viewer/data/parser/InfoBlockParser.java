/*
 * Builds an InfoBlock from offsets, an image path and a position code, and rejects elements whose
 * position is missing or equals InfoBlock.POSITION_INCORRECT. A rejected element leaves result
 * null, which BaseParser then passes to the callback.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.InfoBlock;

import org.xml.sax.Attributes;

class InfoBlockParser extends BaseParser<InfoBlock> {

    private static final String ATTRIBUTE_X_OFFSET = "XOffset";
    private static final String ATTRIBUTE_Y_OFFSET = "YOffset";
    private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
    private static final String ATTRIBUTE_FULL_WIDTH = "FullWidth";
    private static final String ATTRIBUTE_FULL_HEIGHT = "FullHeight";
    private static final String ATTRIBUTE_POSITION = "Position";

    InfoBlockParser(Element element, BaseParserCallback<InfoBlock> callback) {
        super(element, callback);
    }

    @Override
    protected InfoBlock getInitializedObject() {
        return new InfoBlock();
    }

    @Override
    protected void parse(Attributes attributes) {

        String position = attributes.getValue(ATTRIBUTE_POSITION);
        // For example Position="2", XOffset="10", YOffset="5" stores offsets 10 and 5 and position
        // 2. Once a valid position is present, both offsets must also be numeric, or parseInt
        // throws.
        if (position != null && !InfoBlock.POSITION_INCORRECT.equals(position)) {
            result.setXOffset(Integer.parseInt(attributes.getValue(ATTRIBUTE_X_OFFSET)));
            result.setYOffset(Integer.parseInt(attributes.getValue(ATTRIBUTE_Y_OFFSET)));
            result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
            result.setPosition(Integer.parseInt(position));
        } else {
            // Nulling the result is how this parser rejects the element; the callback receives
            // null for it and must be ready for that.
            result = null;
            return;
        }

    }
}
