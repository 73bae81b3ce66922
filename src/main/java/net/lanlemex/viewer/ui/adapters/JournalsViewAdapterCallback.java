package net.lanlemex.viewer.ui.adapters;

import net.lanlemex.viewer.data.model.server.Journal;

/**
 * Receives the actions chosen on an issue of the list.
 */
public interface JournalsViewAdapterCallback {

    enum JournalAction { DOWNLOAD, BUY, SUBSCRIBE, OPEN, DELETE, CANCEL_DOWNLOAD }

    /**
     * The launcher's handler has a case for all six actions; a new action is ignored there until
     * it gets its own case.
     */
    void onTopJournalAction(JournalAction action, Journal journal);
}
