/*
 * Fills a JournalMap from a map element's own attributes and collects its Object children as
 * JournalMapObject entries. The constructor hooks one listener to the Object child for both its
 * start and its end. Start builds a fresh JournalMapObject from that child's attributes into the
 * shared field, and end appends it to the map in result. This relies on each Object's start firing
 * before its end, so the field always holds the entry being closed.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.StartElementListener;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.JournalMapObject;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Implementation of {@link net.lanlemex.viewer.data.parser.BaseParser} to parse {@link net.lanlemex.viewer.data.model.journal.JournalMap}.
 *
 * @see net.lanlemex.viewer.data.parser.BaseParser
 * @see net.lanlemex.viewer.data.model.journal.JournalMap
 */
class JournalMapParser extends BaseParser<JournalMap> {

	private static final String CHILD_OBJECT = "Object";

	private static final String ATTRIBUTE_FULL_SCREEN = "fullScreen";
	private static final String ATTRIBUTE_CENTER = "center";
	private static final String ATTRIBUTE_ZOOM_LEVEL = "zoomLevel";
	private static final String ATTRIBUTE_LINK = "Link";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	private static final String ATTRIBUTE_INTERNAL_NAME = "name";
	private static final String ATTRIBUTE_INTERNAL_LATITUDE = "latitude";
	private static final String ATTRIBUTE_INTERNAL_LONGITUDE = "longitude";
	private static final String ATTRIBUTE_INTERNAL_COUNTRY = "country";
	private static final String ATTRIBUTE_INTERNAL_STATE = "state";
	private static final String ATTRIBUTE_INTERNAL_CITY = "city";
	private static final String ATTRIBUTE_INTERNAL_STREET = "street";
	private static final String ATTRIBUTE_INTERNAL_STREET_2 = "street2";
	private static final String ATTRIBUTE_INTERNAL_PHONE = "phone";
	private static final String ATTRIBUTE_INTERNAL_URL = "url";
	private static final String ATTRIBUTE_INTERNAL_EMAIL = "email";
	private static final String ATTRIBUTE_INTERNAL_IMAGE = "image";

	/**
	 * Carries an entry from the start callback to the matching end callback; it is replaced at
	 * every Object start.
	 */
	private JournalMapObject journalMapObject;

	JournalMapParser(Element element, BaseParserCallback<JournalMap> callback) {
		super(element, callback);

		// Only Object elements directly inside this map element reach the listener; Object tags at
		// any other depth are not seen here.
		Element objectElement = element.getChild(CHILD_OBJECT);
		JournalMapElementListenerImpl listener = new JournalMapElementListenerImpl();
		objectElement.setStartElementListener(listener);
		objectElement.setEndElementListener(listener);
	}

	@Override
	protected JournalMap getInitializedObject() {
		return new JournalMap();
	}

	/**
	 * An absent attribute comes back null from getValue, so center and image path may be set to
	 * null, while the other three are set only when present and non-empty, leaving the map's
	 * defaults otherwise.
	 */
	@Override
	protected void parse(Attributes attributes) {
		// center
		result.setCenter(attributes.getValue(ATTRIBUTE_CENTER));

		// zoom level
		String zoomLevel = attributes.getValue(ATTRIBUTE_ZOOM_LEVEL);
		// The empty check keeps parseInt from failing on a blank zoomLevel; a non-numeric value
		// such as "2x" still throws NumberFormatException.
		if (!StringUtilities.isNullOrEmpty(zoomLevel)) {
			result.setZoomLevel(Integer.parseInt(zoomLevel));
		}

		// full screen
		String fullScreen = attributes.getValue(ATTRIBUTE_FULL_SCREEN);
		if (!StringUtilities.isNullOrEmpty(fullScreen)) {
			result.setFullScreenAllowed(ParserUtil.convertStringToBoolean(fullScreen));
		}

		// show image path
		String showImagePath = attributes.getValue(ATTRIBUTE_LINK);
		// The flag for showing the image path is read from the attribute named Link, not from the
		// ImagePath attribute read below.
		if (!StringUtilities.isNullOrEmpty(showImagePath)) {
			result.setShowImagePath(ParserUtil.convertStringToBoolean(showImagePath));
		}

		// image path
		result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
	}

	private class JournalMapElementListenerImpl implements StartElementListener, EndElementListener {

		@Override
		public void start(Attributes attributes) {
			// A new instance per Object element keeps the added entries distinct; reusing one
			// would leave every entry as the same object holding the last values.
			journalMapObject = new JournalMapObject();

			// name
			journalMapObject.setName(attributes.getValue(ATTRIBUTE_INTERNAL_NAME));
			// lat
			journalMapObject.setLatitude(attributes.getValue(ATTRIBUTE_INTERNAL_LATITUDE));
			// long
			journalMapObject.setLongitude(attributes.getValue(ATTRIBUTE_INTERNAL_LONGITUDE));

			// country
			journalMapObject.setCountry(attributes.getValue(ATTRIBUTE_INTERNAL_COUNTRY));
			// state
			journalMapObject.setState(attributes.getValue(ATTRIBUTE_INTERNAL_STATE));
			// city
			journalMapObject.setCity(attributes.getValue(ATTRIBUTE_INTERNAL_CITY));
			// street
			journalMapObject.setStreet(attributes.getValue(ATTRIBUTE_INTERNAL_STREET));
			// street2
			journalMapObject.setStreet2(attributes.getValue(ATTRIBUTE_INTERNAL_STREET_2));
			// phone
			journalMapObject.setPhone(attributes.getValue(ATTRIBUTE_INTERNAL_PHONE));
			// url
			journalMapObject.setUrl(attributes.getValue(ATTRIBUTE_INTERNAL_URL));
			// email
			journalMapObject.setEmail(attributes.getValue(ATTRIBUTE_INTERNAL_EMAIL));
			// image
			journalMapObject.setImage(attributes.getValue(ATTRIBUTE_INTERNAL_IMAGE));
		}

		@Override
		public void end() {
			// Runs when the Object element closes, so each Object adds one entry, in document
			// order.
			result.addObject(journalMapObject);
		}
	}
}
