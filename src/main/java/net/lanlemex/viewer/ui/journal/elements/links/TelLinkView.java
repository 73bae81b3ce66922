package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.utils.DialUtils;

/**
 * Interactive view with image
 */
@SuppressLint("ViewConstructor")
public class TelLinkView extends LinkView {

    /**
     * The tel NUMBER target. Link to the calling
     */
    private String targetNumber;

    /**
     * Builds a TelLinkView for the given filePath.
     *
     * @param context The current context.
     * @param filePath The file Path of the current link.
     * @param link The phone number.
     */
    public TelLinkView(Context context, String journalLocalPath, String filePath, String link) {
        super(context, filePath, journalLocalPath);
        this.targetNumber = link;
    }

    @Override
    public void onClick(View v) {
        // Analytics is recorded before the call is attempted, so it counts even if dialing does
        // not go through.
        LanlemexAnalytics.internalLinkPhone(targetNumber);
        // The number is passed on unchanged; DialUtils does any formatting.
        DialUtils.performCall( getContext(), this.targetNumber );
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

}
