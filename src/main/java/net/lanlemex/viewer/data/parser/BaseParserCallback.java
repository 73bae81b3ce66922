/*
 * Receives each object a BaseParser finishes, once per matching element end.
 */
package net.lanlemex.viewer.data.parser;

import net.lanlemex.viewer.data.model.journal.PageObject;

interface BaseParserCallback<T extends PageObject> {
	void onResult(T result);
}
