/*
 * Offers to open the app's store listing or to postpone the prompt. Rating launches a VIEW intent
 * for the market URI and then dismisses; remind later calls Settings.annulRateMeCount before
 * dismissing.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.Log;

public class RateMeDialogFragment extends DialogFragment {

    private static final String RATE_ME_PREFIX = "market://details?id=";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Always uses the Holo light dialog theme, with no API-level check.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(R.string.rate_me_dialog_fragment_title)
                .setPositiveButton(R.string.rate_me_dialog_fragment_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips the launch if the fragment is detached, because the package name
                        // comes from the activity.
                        if(getActivity()!=null){
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RATE_ME_PREFIX + getActivity().getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                Log.w(e);
                            }
                        }
                        dismiss();
                    }
                });
        builder.setNegativeButton(R.string.rate_me_dialog_fragment_remind_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Settings.annulRateMeCount();
                dismiss();
            }
        });
        builder.setMessage(R.string.rate_me_dialog_fragment_message);
        return builder.create();
    }
}
