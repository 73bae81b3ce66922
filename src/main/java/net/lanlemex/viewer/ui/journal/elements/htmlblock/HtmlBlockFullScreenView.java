/*
 * Full-screen variant of the HTML block. It adds nothing to the inflated layout and always loads
 * its link during construction.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;

@SuppressLint("ViewConstructor")
public class HtmlBlockFullScreenView extends HtmlBlockBaseView {

    public HtmlBlockFullScreenView(Context context, String journalPath, HtmlBlock htmlBlock, Bundle bundle) {
        super(context, journalPath, htmlBlock, bundle);
    }

    @Override
    protected void initSpecificParams(ViewGroup root) {
    }

    @Override
    protected boolean isDownloadUrlOnLaunch() {
        //always true, cos it is separate activity
        return true;
    }
}
