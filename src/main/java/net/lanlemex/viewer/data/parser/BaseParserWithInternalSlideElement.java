/*
 * Adds handling for a nested "Slide" child: its text body is passed to the subclass, while the
 * parent element still produces its result through BaseParser.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;

import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.utils.StringUtilities;

abstract class BaseParserWithInternalSlideElement<T extends PageObject> extends BaseParser<T> implements EndTextElementListener {

    private static final String CHILD_SLIDE = "Slide";

    BaseParserWithInternalSlideElement(Element element, BaseParserCallback<T> callback) {
        super(element, callback);

        // The base constructor registers this object only as the parent's plain end listener, so
        // this end(String) is called only by the Slide child and not by the parent.
        element.getChild(CHILD_SLIDE).setEndTextElementListener(this);
    }


    @Override
    public void end(String body) {
        // Empty or missing Slide text is dropped, so the hook only ever sees a non-empty value.
        if (!StringUtilities.isNullOrEmpty(body)) {
            onInternalSlideElementValue(body);
        }
    }

    abstract void onInternalSlideElementValue(String value);
}
