/*
 * Shared listener logic for one kind of XML element, built on android.sax. The constructor
 * registers this object on the element; each element start creates a new result, reads its id and
 * orientation rectangles, and lets the subclass read more attributes. At the element end the
 * result, which a subclass may have set to null, goes to the callback. A single instance is reused
 * for every matching element, so result holds only the object currently being built.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import net.lanlemex.viewer.data.model.journal.PageObject;

import org.xml.sax.Attributes;

abstract class BaseParser<T extends PageObject> implements StartElementListener, EndElementListener, EndTextElementListener {

	private static final String ATTRIBUTE_LANDSCAPE_ORIENTATION = "LandscapeOrientation";
	private static final String ATTRIBUTE_LANDSCAPE_X1 = "lx1";
	private static final String ATTRIBUTE_LANDSCAPE_X2 = "lx2";
	private static final String ATTRIBUTE_LANDSCAPE_Y1 = "ly1";
	private static final String ATTRIBUTE_LANDSCAPE_Y2 = "ly2";
	private static final String ATTRIBUTE_OBJECT_ID = "ObjectID";
	private static final String ATTRIBUTE_PORTRAIT_ORIENTATION = "PortraitOrientation";
	private static final String ATTRIBUTE_PORTRAIT_X1 = "x1";
	private static final String ATTRIBUTE_PORTRAIT_X2 = "x2";
	private static final String ATTRIBUTE_PORTRAIT_Y1 = "y1";
	private static final String ATTRIBUTE_PORTRAIT_Y2 = "y2";
	protected static final String ATTRIBUTE_GROUP = "group";

	/**
	 * Replaced on every start; a subclass may null it to reject an element, and end then passes
	 * null to the callback.
	 */
	protected T result;

	private final BaseParserCallback<T> callback;

	BaseParser(Element element, BaseParserCallback<T> callback) {
		this(element, callback, false);
	}

	/**
	 * When isParseBody is set, the text-end listener takes the place of the plain end listener
	 * instead of joining it, so onResult fires once per element rather than twice.
	 */
	BaseParser(Element element, BaseParserCallback<T> callback, boolean isParseBody) {
		element.setStartElementListener(this);
		if (isParseBody) {
			element.setEndTextElementListener(this);
		} else {
			element.setEndElementListener(this);
		}
		this.callback = callback;
	}

	@Override
	public void start(Attributes attributes) {
		// Created before any attribute is read, so an element with no ObjectID or orientation
		// attributes still reaches the callback with default values.
		result = getInitializedObject();

		// The id is read only when present; a non-numeric value makes parseLong throw.
		if (attributes.getValue(ATTRIBUTE_OBJECT_ID) != null) {
			result.setObjectId(Long.parseLong(attributes.getValue(ATTRIBUTE_OBJECT_ID)));
		}

		// subclass attributes are read only for objects that carry orientation data
		if (attributes.getValue(ATTRIBUTE_PORTRAIT_ORIENTATION) != null) {
			result.setPortraitOrientation(ParserUtil.convertStringToBoolean(attributes.getValue(ATTRIBUTE_PORTRAIT_ORIENTATION)));
			result.setLandscapeOrientation(ParserUtil.convertStringToBoolean(attributes.getValue(ATTRIBUTE_LANDSCAPE_ORIENTATION)));

			// Once PortraitOrientation is present, all eight coordinates are required: a missing
			// one gives null, and parseInt throws on it. For example x1="0", x2="100", y1="20",
			// y2="80" sets a 100 by 60 portrait box.
			result.setPortraitX1(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_X1)));
			result.setPortraitX2(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_X2)));
			result.setPortraitY1(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_Y1)));
			result.setPortraitY2(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_Y2)));

			result.setLandscapeX1(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_X1)));
			result.setLandscapeX2(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_X2)));
			result.setLandscapeY1(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_Y1)));
			result.setLandscapeY2(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_Y2)));

			// The subclass hook runs after the common fields are set, so it can read them, and it
			// is skipped entirely for elements without orientation data.
			parse(attributes);
		}

	}

	@Override
	public void end() {
		// Fires on the element's closing tag, after any child listeners have run.
		callback.onResult(result);
	}

	@Override
	public void end(String body) {
		// The body is parsed before the callback, so the delivered object already holds the text
		// content.
		parseBody(body);
		callback.onResult(result);
	}

	protected abstract T getInitializedObject();

	protected abstract void parse(Attributes attributes);

	/**
	 * Hook for subclasses that read the element body; does nothing by default.
	 */
	protected void parseBody(String body) {

	}
}
