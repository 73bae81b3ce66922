/*
 * Confirms deletion of one Journal and passes it to LanlemexService.deleteJournal when the delete
 * button is pressed; cancel just closes the dialog.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.LanlemexService;

public class DeleteConfirmationFragment extends BaseDialogFragment {
    private static final String JOURNAL_ARGUMENT = "journal";
    private Journal journal;

    /**
     * Keeps the journal both in a field for immediate use and serialized in the arguments Bundle,
     * so Journal must be Serializable.
     */
    public static DeleteConfirmationFragment newInstance(Journal journal) {
        DeleteConfirmationFragment fragment = new DeleteConfirmationFragment();
        fragment.setJournal(journal);
        Bundle arguments = new Bundle();
        arguments.putSerializable(JOURNAL_ARGUMENT, journal);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the system recreates the fragment, for example on rotation, only the arguments
        // survive and the field starts null, so the journal is read back from the Bundle.
        if (journal == null) {
            journal = (Journal) getArguments().getSerializable(JOURNAL_ARGUMENT);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = getBuilder();
        builder.setTitle(R.string.delete_dialog_title)
                .setMessage(R.string.deleteConfirmMessage)
                .setPositiveButton(R.string.deleteButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs only on the positive button. The journal captured here is the one
                        // set or restored before the dialog was built.
                        LanlemexService.getInstance().deleteJournal(journal);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
