/*
 * Parser base for layer objects that adds a group number on top of the orientation fields
 * BaseParser reads.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.BaseLayerObject;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

abstract class BaseLayerObjectParser<T extends BaseLayerObject> extends BaseParser<T> {

	BaseLayerObjectParser(Element element, BaseParserCallback<T> callback) {
		super(element, callback);
	}

	@Override
	protected void parse(Attributes attributes) {
		String group = attributes.getValue(ATTRIBUTE_GROUP);
		if (!StringUtilities.isNullOrEmpty(group)) {
			// A value that is not a number, such as "a", makes parseInt throw
			// NumberFormatException and stops the parse.
			result.setGroup(Integer.parseInt(group));
		} else {
			// -1 marks an object with no group, used when the attribute is missing or empty.
			result.setGroup(-1);
		}
	}
}
