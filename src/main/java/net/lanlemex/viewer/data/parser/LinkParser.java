/*
 * Fills a Link from three attributes of its element: a required numeric Number, the String
 * attribute as the link text, and an optional ImagePath.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Link;

import org.xml.sax.Attributes;

/**
 * Implementation of {@link net.lanlemex.viewer.data.parser.BaseParser} to parse {@link net.lanlemex.viewer.data.model.journal.Link}.
 *
 * @see net.lanlemex.viewer.data.parser.BaseParser
 * @see net.lanlemex.viewer.data.model.journal.Link
 */
class LinkParser extends BaseParser<Link> {

	private static final String ATTRIBUTE_NUMBER = "Number";
	private static final String ATTRIBUTE_STRING = "String";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";

	LinkParser(Element element, BaseParserCallback<Link> callback) {
		super(element, callback);
	}

	@Override
	protected Link getInitializedObject() {
		return new Link();
	}

	/**
	 * A missing or non-numeric Number makes parseInt throw NumberFormatException. String and
	 * ImagePath are stored as read, which is null when absent.
	 */
	@Override
	protected void parse(Attributes attributes) {
		// number
		result.setNumber(Integer.parseInt(attributes.getValue(ATTRIBUTE_NUMBER)));
		// link
		result.setLink(attributes.getValue(ATTRIBUTE_STRING));
		// image path
		result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
	}
}
