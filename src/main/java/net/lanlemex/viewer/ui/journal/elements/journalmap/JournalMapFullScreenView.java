/*
 * Full-screen variant of the journal map view: it always builds a live map, and any tap on the map
 * sends a local broadcast with BaseFullScreenActivity's finish action.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

@SuppressLint("ViewConstructor")
public class JournalMapFullScreenView extends JournalMapBaseView {

    public JournalMapFullScreenView(Context context, JournalMap journalMap, String journalMapPath, Bundle savedInstanceState) {
        super(context, journalMap, journalMapPath, savedInstanceState);
    }

    @Override
    protected void handleMapClick() {
        Intent intent = new Intent(BaseFullScreenActivity.ACTION_FINISH_ACTIVITY);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    protected boolean isFullScreenMode() {
        // True makes init always build the live map, whatever the map's image path flag says.
        return true;
    }
}
