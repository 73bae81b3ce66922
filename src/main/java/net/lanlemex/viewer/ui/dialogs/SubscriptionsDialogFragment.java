/*
 * Shows a list of subscription labels under a custom title and reports the tapped index to a
 * listener. The labels and listener are set through newInstance before showing. A tap closes the
 * dialog at once and calls onSubscriptionSelected with the position.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import net.lanlemex.viewer.fourxfourclub.R;

public class SubscriptionsDialogFragment extends BaseDialogFragment {

    private SubscriptionsDialogFragmentListener listener;
    private String[] displayValues;

    public void setListener(SubscriptionsDialogFragmentListener listener) {
        this.listener = listener;
    }

    public void setDisplayValues(String[] displayValues) {
        this.displayValues = displayValues;
    }

    public static SubscriptionsDialogFragment newInstance(String[] displayValues, SubscriptionsDialogFragmentListener listener) {
        SubscriptionsDialogFragment subscriptionsDialog = new SubscriptionsDialogFragment();
        subscriptionsDialog.setListener(listener);
        subscriptionsDialog.setDisplayValues(displayValues);
        return subscriptionsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = getBuilder();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the builder attaches it as the title view.
        View titleView = inflater.inflate(R.layout.alert_dialog_subscrtiption_title, null);
        builder.setCustomTitle(titleView).
                setSingleChoiceItems(displayValues, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onSubscriptionSelected(which);
                    }
                });
        return builder.create();
    }


    /**
     * The index passed on is the position in displayValues.
     */
    public interface SubscriptionsDialogFragmentListener {
        void onSubscriptionSelected(int which);
    }


}
