/*
 * Base class that runs an Android SAX parse over a stream and returns a result container. A
 * subclass stores the container with setParsedDataContainer, and then parse asks initParser for
 * the root element whose listeners fill it. The container is returned as it is, even when nothing
 * was parsed.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import net.lanlemex.viewer.utils.Log;

import org.xml.sax.SAXException;

public abstract class AbstractParser<T> {

	private T parsedData = null;

	private InputStream inputStream = null;

	protected AbstractParser(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	protected void setParsedDataContainer(T container) {
		this.parsedData = container;
	}

	protected abstract RootElement initParser(T parsedData);

	public T parse() throws IOException, SAXException {
		// The container is passed in so that listeners built here can write into it; if
		// setParsedDataContainer was not called first, this receives null.
		RootElement root = initParser(parsedData);
		if (root != null) {
			if (inputStream != null) {
				// Runs the whole document through the root's handler as UTF-8; a null stream skips
				// parsing without a warning and returns the container untouched.
				Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
			}
		} else {
			Log.w("Parser not initialized");
		}

		// Returns the container from setParsedDataContainer, filled by the listeners, or null if
		// none was set.
		return parsedData;
	}

}
