/*
 * Collects a password twice for the email handled by the base popup and, when both entries match,
 * posts them to the registration script in a background RegistrationTask. The first line of the
 * reply is the result code. Success stores the pair as the current user, broadcasts
 * "action_login_performed" and finishes the activity as a successful login does; every other code
 * shows a toast. passwordAccepted is set only by isInputValidForChild and then read by
 * onRightButtonClicked.
 */
package net.lanlemex.viewer.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.settings.Settings;

public class FragmentPopupRegistration extends FragmentBasePopup {

    private EditText editTextPassword;
    private EditText editTextPasswordRepeat;

    /**
     * Password that passed the match check; null until it does.
     */
    private String passwordAccepted;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextPassword = (EditText) view.findViewById(R.id.fragment_registration_edit_text_password);
        editTextPasswordRepeat = (EditText) view.findViewById(R.id.fragment_registration_edit_text_password_repeat);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_registration;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.fragment_popup_back;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.registration_button;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.registration;
    }

    @Override
    protected void onLeftButtonClicked() {
        // Back goes to the previous popup through the activity's back handling instead of
        // finishing the activity.
        getActivity().onBackPressed();
    }

    @Override
    protected boolean isInputValidForChild() {
        Editable password = editTextPassword.getText();
        Editable passwordRepeat = editTextPasswordRepeat.getText();

        // Null text fails validation silently, with no toast.
        if(password == null || passwordRepeat == null) {
            return false;
        }

        String passwordStr = password.toString();
        // Only equality is checked here, so two empty fields pass.
        if(!passwordStr.equals(passwordRepeat.toString())) {
            showToast(R.string.password_no_fit);
            return false;
        }

        passwordAccepted = passwordStr;
        return true;
    }

    @Override
    protected void onRightButtonClicked() {
        // The email and password are echoed back through the result array to onPostExecute.
        new RegistrationTask().execute(getUserEmail(), passwordAccepted);
    }

    private class RegistrationTask extends AsyncTask<String, Void, String[]> {

        private static final int PARAMS_EMAIL = 0;
        private static final int PARAMS_PASSWORD = 1;

        private static final int PARAMS_CODE = 2;

        @Override
        protected String[] doInBackground(String... inputData) {

            // Holds email, password and code so onPostExecute has the submitted values without
            // reading the form again.
            String[] resultData = new String[3];
            resultData[PARAMS_EMAIL] = inputData[PARAMS_EMAIL];
            resultData[PARAMS_PASSWORD] = inputData[PARAMS_PASSWORD];

            Request request = new Request();
            String response = request.executePost("https://api.publisher.example/editorscripts/registerscript.php",
                    request.createParametersString(inputData[PARAMS_EMAIL], inputData[PARAMS_PASSWORD]), Request.DEFAULT_CHARSET, null);
            resultData[PARAMS_CODE] = Request.REQUEST_CODE_LOCAL_ERROR;
            if(response != null) {
                // the result code is the first line of the response
                int lineEnd = response.indexOf("\n");
                // For example the reply "-2\nmessage" yields the code "-2"; a reply with no
                // newline is used whole.
                resultData[PARAMS_CODE] = lineEnd >= 0 ? response.substring(0, lineEnd) : response;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String[] resultData) {
            super.onPostExecute(resultData);

            String code = resultData[PARAMS_CODE];
            if(code.equals(Request.REQUEST_CODE_INVALID_EMAIL)) {
                showToast(R.string.mail_invalid);
            } else if(code.equals("-1")) {
                showToast(R.string.no_user);
            } else if(code.equals("-2")) {
                showToast(R.string.invalid_password);
            } else if(!code.equals(Request.REQUEST_CODE_SUCCESS)) {
                showToast(R.string.local_error);
            } else {
                Settings.saveCurrentUserData(resultData[PARAMS_EMAIL], resultData[PARAMS_PASSWORD]);
                // If the fragment is detached, the credentials are already saved but the broadcast
                // and finish are skipped.
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_login_performed"));
                    getActivity().finish();
                }
            }
        }
    }
}
