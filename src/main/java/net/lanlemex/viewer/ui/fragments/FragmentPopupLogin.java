/*
 * Shows a login popup whose saved credentials and flow depend on the BUNDLE_LOGIN_TYPE argument.
 * For the viewer type, the right button starts a LoginTask that calls Request.login off the main
 * thread and turns the reply into a code. On success it stores the credentials, broadcasts
 * "action_login_performed" and finishes the activity, while failures only show a toast. For the
 * coupons type no network call is made: credentials are stored locally,
 * "ACTION_COUPONS_LOGIN_PERFORMED" is broadcast and the activity finishes. userPassword is
 * captured in isInputValidForChild and read later by startLoginProcess and the task.
 */
package net.lanlemex.viewer.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.StringUtilities;

public class FragmentPopupLogin extends FragmentBasePopup implements View.OnClickListener {

    /**
     * Takes email, password and the save flag as three Objects and returns a four-slot array that
     * carries them plus a result code to onPostExecute, so the UI thread sees the values the
     * request was made with.
     */
    private class LoginTask extends AsyncTask<Object, String, Object[]> {

        /**
         * Indices are shared by the input and result arrays; PARAMS_CODE exists only in the
         * result.
         */
        private static final int PARAMS_EMAIL = 0;
        private static final int PARAMS_PASSWORD = 1;
        private static final int PARAMS_SAVE_USED_DATA = 2;
        private static final int PARAMS_CODE = 3;

        @Override
        protected Object[] doInBackground(Object... inputData) {
            Object[] resultParams = new Object[4];
            resultParams[PARAMS_EMAIL] = inputData[PARAMS_EMAIL];
            resultParams[PARAMS_PASSWORD] = inputData[PARAMS_PASSWORD];
            resultParams[PARAMS_SAVE_USED_DATA] = inputData[PARAMS_SAVE_USED_DATA];

            Request request = new Request();
            String response = request.login((String) resultParams[PARAMS_EMAIL], (String) resultParams[PARAMS_PASSWORD]);
            // "1001" marks a local failure (no response at all, or a success reply without its link)
            resultParams[PARAMS_CODE] = Request.REQUEST_CODE_LOCAL_ERROR;
            if(response != null) {
                // a URL in the response means the login succeeded
                if(response.startsWith(Request.REQUEST_SUCCESS_START_WITH)) {
                    resultParams[PARAMS_CODE] = Request.REQUEST_CODE_LOGIN_SUCCESS_LOCAL;
                } else {
                    // Any other reply is kept verbatim as the code so onPostExecute can match
                    // server codes such as REQUEST_CODE_NO_LOGIN; unrecognised text falls through
                    // to the local_error toast.
                    resultParams[PARAMS_CODE] = response;
                }
            }

            return resultParams;
        }

        @Override
        protected void onPostExecute(Object[] resultParams) {
            super.onPostExecute(resultParams);

            String code = (String) resultParams[PARAMS_CODE];
            // An unchecked box clears stored user data whatever the outcome, including a failed
            // login.
            if(!((Boolean) resultParams[PARAMS_SAVE_USED_DATA])) {
                Settings.removeUserData();
            }
            if(code.equals(Request.REQUEST_CODE_NO_LOGIN)) {
                showToast(R.string.no_login);
            } else if(code.equals(Request.REQUEST_CODE_NO_PASSWORD)) {
                showToast(R.string.no_password);
            } else if(code.equals(Request.REQUEST_CODE_NO_USER_DATA)) {
                showToast(R.string.no_user_data);
            } else if(!code.equals(Request.REQUEST_CODE_LOGIN_SUCCESS_LOCAL)) {
                showToast(R.string.local_error);
            } else {
                // Remembered credentials are read from the form and userPassword at this moment,
                // while the session credentials below come from the task's result array.
                if((Boolean)resultParams[PARAMS_SAVE_USED_DATA]) {
                    Settings.saveUserData(getUserEmail(), userPassword);
                }
                Settings.saveCurrentUserData((String) resultParams[PARAMS_EMAIL], (String) resultParams[PARAMS_PASSWORD]);
                // If the fragment is detached by the time the task finishes, the settings above
                // are already written but the broadcast and finish are skipped.
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_login_performed"));
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Read in onViewCreated; any value other than LOGIN_TYPE_VIEWER is handled as the coupons
     * flow.
     */
    public static final String BUNDLE_LOGIN_TYPE = "BUNDLE_LOGIN_TYPE";

    public static final int LOGIN_TYPE_VIEWER = 1;
    public static final int LOGIN_TYPE_COUPONS = 2;

    private EditText editTextPassword;
    private CheckBox checkBox;

    /**
     * Stays viewer when there are no arguments or the key is missing.
     */
    private int loginType = LOGIN_TYPE_VIEWER;

    /**
     * Set only after the non-empty check in isInputValidForChild; null until validation first
     * passes.
     */
    private String userPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_login;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.cancel;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.menu_item_login;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.menu_item_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textViewRegistration = (TextView) view.findViewById(R.id.fragment_login_text_view_registration);
        textViewRegistration.setOnClickListener(this);
        TextView textViewRestorePassword = (TextView) view.findViewById(R.id.fragment_login_text_view_restore_password);
        textViewRestorePassword.setOnClickListener(this);

        editTextPassword = (EditText) view.findViewById(R.id.fragment_login_edit_text_password);

        checkBox = (CheckBox) view.findViewById(R.id.fragment_login_check_box);

        // Without arguments the login type stays viewer and no fields are prefilled.
        if (getArguments() != null) {

            loginType = getArguments().getInt(BUNDLE_LOGIN_TYPE, LOGIN_TYPE_VIEWER);

            if (loginType == LOGIN_TYPE_VIEWER) {
                String login = Settings.getUsername();
                String password = Settings.getPassword();
                // Prefill happens only when both username and password are stored; otherwise the
                // fields keep their layout defaults and the box stays unchecked.
                if (login != null && password != null) {
                    setUserEmail(login);
                    editTextPassword.setText(password);
                    checkBox.setChecked(true);
                }
            } else {
                textViewRegistration.setVisibility(View.GONE);
                textViewRestorePassword.setVisibility(View.GONE);

                String login = Settings.getCouponsSavedUsername();
                String password = Settings.getCouponsSavedPassword();
                if (login != null && password != null) {
                    setUserEmail(login);
                    editTextPassword.setText(password);
                    checkBox.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; only the two link ids are acted on here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fragment_login_text_view_registration:
                switchToRegistration();
                break;
            case R.id.fragment_login_text_view_restore_password:
                switchToRestorePassword();
                break;
        }
    }

    @Override
    protected void onLeftButtonClicked() {
        // Cancel closes the whole hosting activity, not only this popup.
        getActivity().finish();
    }

    @Override
    protected boolean isInputValidForChild() {
        Editable password = editTextPassword.getText();
        // Empty text shows a toast and returns false, leaving any userPassword from an earlier
        // valid attempt unchanged.
        if(password == null || password.toString() == null || StringUtilities.isNullOrEmpty(password.toString())) {
            showToast(R.string.empty_password);
            return false;
        }

        userPassword = password.toString();
        return true;
    }

    @Override
    protected void onRightButtonClicked() {
        startLoginProcess();
    }

    private void startLoginProcess() {

        if(loginType == LOGIN_TYPE_VIEWER) {
            // The checkbox state is read at click time and passed boxed as a Boolean, matching the
            // cast in onPostExecute.
            new LoginTask().execute(
                    getUserEmail(),
                    userPassword,
                    checkBox.isChecked()
            );
        } else {

            // The coupons path needs the activity for the broadcast; returning early stores
            // nothing.
            if(getActivity() == null) {
                return;
            }

            // A checked box keeps the credentials as remembered data for the next prefill, an
            // unchecked one clears them; the local session data below is written either way.
            if (checkBox.isChecked()) {
                Settings.saveCouponsSavedData(getUserEmail(), userPassword);
            } else {
                Settings.clearCouponsSavedData();
            }
            Settings.saveCouponsLocalData(getUserEmail(), userPassword);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_COUPONS_LOGIN_PERFORMED"));
            getActivity().finish();
        }
    }
}
