package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.EmailUtil;

/**
 * Interactive View with image
 */
@SuppressLint("ViewConstructor")
public class MailLinkView extends LinkView {

    /** This could contain the email address like name@domain.com. */
    private String link;

    /**
     * Builds a MailLinkView with the given filePath and link
     *
     * @param context The current context
     * @param filePath The file path of the link image
     * @param link The mail link.
     */
    public MailLinkView(Context context, String journalLocalPath, String filePath, String link) {
        super(context, filePath, journalLocalPath);
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // Only "mailto:" links act; any other value makes the click a no-op. link must be
        // non-null, or startsWith throws.
        if(link.startsWith( "mailto:" )){
            Intent intent = EmailUtil.buildIntentAccordingLink( link );
            // Analytics is recorded before the chooser appears, so it counts a cancelled choice
            // too.
            LanlemexAnalytics.internalLinkMail(link);
            // The user always gets a chooser titled by R.string.openBy, even when one mail app is
            // installed.
            getContext().startActivity(Intent.createChooser( intent, getContext().getString( R.string.openBy ) ) );
        }
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

}
