/*
 * Shows a consent prompt with accept and decline buttons. Accepting records the choice in
 * Settings, opens the journals list and finishes the host activity, while declining only finishes
 * the host activity. Both buttons dismiss the dialog afterwards.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.IntentUtils;

public class AppsFlyerDialogFragment extends DialogFragment{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // On API 11 and above, the first builder is replaced by one wrapped in the Holo light
        // dialog theme; older devices keep the plain activity-context builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        }
        dialogBuilder.setTitle(R.string.dialog_apps_flyer_title)
        .setPositiveButton(R.string.dialog_apps_flyer_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click can arrive after the fragment is detached, when getActivity returns
                // null; dismiss still runs, so the dialog closes either way.
                if(getActivity()!=null){
                    Settings.appsFlyerDialogAccepted();
                    startActivity(IntentUtils.getJournalsListActivityIntent(getActivity()));
                    getActivity().finish();
                }
                dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_apps_flyer_decline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(getActivity()!=null){
                    getActivity().finish();
                }
                dismiss();
            }
        });
        dialogBuilder.setMessage(R.string.dialog_apps_flyer_explanation);
        return dialogBuilder.create();
    }

}
