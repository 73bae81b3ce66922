/*
 * Reads the serialized JournalMap and the map's file path from the launching intent, then shows
 * them in a JournalMapFullScreenView built with the saved state. Nothing is added to the bundle on
 * save here.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.content.Intent;
import android.os.Bundle;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

/**
 * Activity for displaying a full screen map
 */
public class FullScreenJournalMapActivity extends BaseFullScreenActivity {

    public static final String EXTRA_JOURNAL_MAP = "EXTRA_JOURNAL_MAP";
    public static final String EXTRA_JOURNAL_MAP_PATH = "EXTRA_JOURNAL_MAP_PATH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        JournalMap journalMap = (JournalMap) intent.getSerializableExtra(EXTRA_JOURNAL_MAP);
        String journalMapPath = intent.getStringExtra(EXTRA_JOURNAL_MAP_PATH);

        JournalMapFullScreenView journalMapFullScreenView = new JournalMapFullScreenView(this, journalMap, journalMapPath, savedInstanceState);

        setContentView(journalMapFullScreenView);
    }
}
