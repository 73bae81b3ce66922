/*
 * Fills a LayerButton from its element's attributes. The parent parser first sets the attributes
 * shared by layer objects. Then this parser reads a required layer id and optional default and
 * selected image paths, and maps the layer and group actions from fixed lowercase words to enum
 * values.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.LayerButton;

import org.xml.sax.Attributes;

/**
 * Implementation of {@link net.lanlemex.viewer.data.parser.BaseParser} to parse {@link net.lanlemex.viewer.data.model.journal.LayerButton}.
 *
 * @see net.lanlemex.viewer.data.parser.BaseParser
 * @see net.lanlemex.viewer.data.model.journal.LayerButton
 */
class LayerButtonParser extends BaseLayerObjectParser<LayerButton> {

	private static final String ATTRIBUTE_LAYER_ACTION = "layerAction";
	private static final String ATTRIBUTE_GROUP_ACTION = "groupAction";
	private static final String ATTRIBUTE_LAYER_ID = "LayerID";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	private static final String ATTRIBUTE_SELECTED_IMAGE_PATH = "SelectedImagePath";

	private static final String SHOW = "show";
	private static final String HIDE = "hide";
	private static final String SHOW_HIDE = "showhide";
	private static final String NONE = "none";
	private static final String SAME = "same";
	private static final String INVERT = "invert";

	LayerButtonParser(Element element, BaseParserCallback<LayerButton> callback) {
		super(element, callback);
	}

	@Override
	protected LayerButton getInitializedObject() {
		return new LayerButton();
	}

	@Override
	protected void parse(Attributes attributes) {
		// The parent attributes are set first. LayerID is then required: if it is missing or
		// non-numeric, parseInt throws NumberFormatException.
		super.parse(attributes);

		// layer id
		result.setLayerID(Integer.parseInt(attributes.getValue(ATTRIBUTE_LAYER_ID)));

		// image path
		String imagePath = attributes.getValue(ATTRIBUTE_IMAGE_PATH);
		// The check here is only for null, so an empty attribute still replaces the default image
		// path with an empty string.
		if (imagePath != null) {
			result.setDefaultImagePath(imagePath);
		}

		// selected image path
		String selectedImagePath = attributes.getValue(ATTRIBUTE_SELECTED_IMAGE_PATH);
		if (selectedImagePath != null) {
			result.setSelectedImagePath(selectedImagePath);
		}

		// layer action
		String layerAction = attributes.getValue(ATTRIBUTE_LAYER_ACTION);
		if (layerAction != null) {
			// Matching is exact and case-sensitive: "showhide" gives ShowHide, while "ShowHide" or
			// any other word throws. An absent attribute leaves the action unchanged.
			if (SHOW.equals(layerAction)) {
				result.setLayerAction(LayerButton.LayerAction.Show);
			} else if (HIDE.equals(layerAction)) {
				result.setLayerAction(LayerButton.LayerAction.Hide);
			} else if (SHOW_HIDE.equals(layerAction)) {
				result.setLayerAction(LayerButton.LayerAction.ShowHide);
			} else {
				throw new IllegalArgumentException("Unknown layer action: " + layerAction);
			}
		}

		// group action
		String groupAction = attributes.getValue(ATTRIBUTE_GROUP_ACTION);
		if (groupAction != null) {
			// Follows the same rule as the layer action: "none", "same" and "invert" map to their
			// values, and any other word throws IllegalArgumentException.
			if (NONE.equals(groupAction)) {
				result.setGroupAction(LayerButton.GroupAction.None);
			} else if (SAME.equals(groupAction)) {
				result.setGroupAction(LayerButton.GroupAction.Same);
			} else if (INVERT.equals(groupAction)) {
				result.setGroupAction(LayerButton.GroupAction.Invert);
			} else {
				throw new IllegalArgumentException("Unknown group action: " + groupAction);
			}
		}
	}
}
