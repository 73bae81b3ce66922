/*
 * Base for popup form fragments. It inflates a shared frame, puts the subclass layout into its
 * content area, and fills the title and both button captions from resources the subclass supplies.
 * A right-button click goes through only when the trimmed e-mail is valid and the subclass check
 * also passes, while the left button calls straight into the subclass. Helpers let subclasses read
 * and set the e-mail, show a toast, and move to the registration form, the restore-password form
 * or the previous form.
 */
package net.lanlemex.viewer.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.StringUtilities;

/**
 * A popup form: a title, the e-mail field, the child's own fields, and a left and a right button.
 * The right button checks the e-mail and the child's input before it acts.
 */
public abstract class FragmentBasePopup extends Fragment implements View.OnClickListener {

    /**
     * This field is set in onViewCreated, so getUserEmail and setUserEmail throw if they are
     * called before the view exists.
     */
    private EditText editTextEmail;

    protected abstract int getLayoutId();

    protected abstract int getLeftButtonTextResource();

    protected abstract int getRightButtonTextResource();

    protected abstract int getTopPanelTextResource();

    protected abstract void onLeftButtonClicked();

    /**
     * Called only after the e-mail check has passed; returning false stops the right button, and
     * the subclass shows any message itself.
     */
    protected abstract boolean isInputValidForChild();

    protected abstract void onRightButtonClicked();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_base, container, false);
        // With attachToRoot set to true, the child layout is added straight into the content
        // container, and the frame is what gets returned.
        inflater.inflate(getLayoutId(), (ViewGroup) view.findViewById(R.id.fragment_popup_base_content), true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.fragment_popup_base_text_view_top)).setText(getTopPanelTextResource());
        editTextEmail = (EditText) view.findViewById(R.id.fragment_popup_base_edit_text_email);
        Button buttonLeft = (Button) view.findViewById(R.id.fragment_popup_base_button_left);
        buttonLeft.setText(getLeftButtonTextResource());
        buttonLeft.setOnClickListener(this);
        Button buttonRight = (Button) view.findViewById(R.id.fragment_popup_base_button_right);
        buttonRight.setText(getRightButtonTextResource());
        buttonRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_popup_base_button_left:
                onLeftButtonClicked();
                break;
            case R.id.fragment_popup_base_button_right:
                // The e-mail is checked first, so an invalid address shows the toast and the child
                // check never runs.
                if (!StringUtilities.isEmailValid(getUserEmail())) {
                    showToast(R.string.mail_invalid);
                } else if (isInputValidForChild()) {
                    onRightButtonClicked();
                }
                break;
        }
    }

    protected void showToast(int resId) {
        // No toast is shown once the fragment is detached, because there is no activity to show it
        // in.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
        }
    }

    protected String getUserEmail() {
        return editTextEmail.getText().toString().trim();
    }

    protected void setUserEmail(String email) {
        editTextEmail.setText(email);
    }

    /**
     * The activity must implement IFragmentBaseListener, otherwise this cast throws.
     */
    protected void switchToRegistration() {
        ((IFragmentBaseListener) getActivity()).replaceFragment(new FragmentPopupRegistration(), true, true);
    }

    protected void switchToRestorePassword() {
        ((IFragmentBaseListener) getActivity()).replaceFragment(new FragmentPopupRestorePassword(), true, true);
    }

    /** The restore form is opened from the login form, which waits on the back stack. */
    protected void switchToLogin() {
        // Pops the back stack, returning to whichever form sits below this one.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
