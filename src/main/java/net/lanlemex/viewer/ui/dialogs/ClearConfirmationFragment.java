/*
 * Asks the user to confirm clearing the library and, on OK, calls
 * markAllJournalsAsNewAndClearSdCard on the shared LanlemexService instance.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.LanlemexService;

public class ClearConfirmationFragment extends BaseDialogFragment{

    private ProgressDialog progressDialog;

    public static ClearConfirmationFragment newInstance(){
        return new ClearConfirmationFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // The builder comes from BaseDialogFragment's getBuilder. Cancel has a null listener, so
        // it only closes the dialog, as AlertDialog buttons do by default.
        return getBuilder().setTitle(R.string.activity_magazine_list_dialog_clear_library_title)
                .setMessage(R.string.activity_magazine_list_dialog_clear_library_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LanlemexService.getInstance().markAllJournalsAsNewAndClearSdCard();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }
}
