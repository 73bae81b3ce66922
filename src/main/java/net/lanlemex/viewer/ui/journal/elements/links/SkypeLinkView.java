package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.IntentUtils;
import net.lanlemex.viewer.utils.Log;

/**
 * Interactive View with image
 */
@SuppressLint("ViewConstructor")
public class SkypeLinkView extends LinkView {

    /** Definition of activity to call. */
    private static final String ANDROID_INTENT_ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    /** Definition of path to the skype.*/
    // possible path to the skype
    private static final String SKYPE_PATH_GENERAL = "com.skype.raider";
    /**
     * Two activity names inside the same Skype package. The newer one is tried first and the older
     * one is the fallback.
     */
    private static final String SKYPE_PATH_OLD = "com.skype.raider.contactsync.ContactSkypeOutCallStartActivity";
    private static final String SKYPE_PATH_NEW = "com.skype.raider.Main";

     /**
     * The skype number. Link to the calling
     */
    private String targetSkypeNumber;

    /**
     * Builds a SkypeLinkView for the given filePath.
     *
     * @param context The current context.
     * @param filePath The file Path of the current link.
     * @param mainLink The phone number for the Skype
     */
    public SkypeLinkView(Context context, String journalLocalPath, String filePath, String mainLink) {
        super(context, filePath, journalLocalPath);
        this.targetSkypeNumber = mainLink;
    }

    @Override
    public void onClick(View v) {
        // The raw number is logged on every click.
        Log.i( "Output URL", this.targetSkypeNumber );

        Intent intent = new Intent().setAction(ANDROID_INTENT_ACTION_CALL_PRIVILEGED);
        // The stored value goes to Uri.parse unchanged; no scheme or prefix is added here.
        intent.setData(Uri.parse(this.targetSkypeNumber));
        // setClassName changes this same intent and returns it. The second check therefore
        // replaces the component set by the first, so the order of the checks decides which
        // activity is launched.
        if (IntentUtils.isIntentAvailable( getContext(), intent.setClassName(SKYPE_PATH_GENERAL, SKYPE_PATH_NEW))) {
            getContext().startActivity(intent);
        } else if (IntentUtils.isIntentAvailable( getContext(), intent.setClassName(SKYPE_PATH_GENERAL, SKYPE_PATH_OLD))) {
            getContext().startActivity(intent);
        } else {
            //  "Skype must be setup on your device"
            Toast.makeText( getContext(), R.string.skype_not_setup, Toast.LENGTH_LONG ).show();
        }
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
