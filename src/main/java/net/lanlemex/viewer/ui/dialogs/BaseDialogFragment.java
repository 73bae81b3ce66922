/*
 * Base dialog fragment whose getBuilder returns an AlertDialog builder themed with the Holo light
 * dialog style over the current activity.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    protected AlertDialog.Builder getBuilder() {
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
    }
}
