/*
 * Sends the email from the base popup to the password-restore script in a background task and
 * reads the first line of the reply as a result code. Success and "-1" both show the
 * password_restore toast and return to the login popup. REQUEST_CODE_NO_EMAIL reports an unknown
 * user, and any other code, including an empty reply, shows a local error.
 */
package net.lanlemex.viewer.ui.fragments;

import android.os.AsyncTask;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.utils.StringUtilities;

public class FragmentPopupRestorePassword extends FragmentBasePopup {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_restore_password;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.fragment_popup_back;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.restore_button;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.restore_password;
    }

    @Override
    protected void onLeftButtonClicked() {
        getActivity().onBackPressed();
    }

    @Override
    protected boolean isInputValidForChild() {
        // There are no fields of its own, so nothing more is checked here.
        return true;
    }

    @Override
    protected void onRightButtonClicked() {
        // Only the email is sent; the task echoes it back in its result array.
        new RestorePasswordTask().execute(getUserEmail());
    }

    private class RestorePasswordTask extends AsyncTask<String, Void, String[]> {

        private static final int PARAMS_EMAIL = 0;
        private static final int PARAMS_CODE = 1;

        @Override
        protected String[] doInBackground(String... inputData) {
            String[] resultData = new String[2];

            resultData[PARAMS_EMAIL] = inputData[PARAMS_EMAIL];

            Request request = new Request();
            String response = request.executePost("https://api.publisher.example/editorscripts/passwordrestorescript.php",
                    request.createParametersString(resultData[PARAMS_EMAIL], null), Request.DEFAULT_CHARSET, null);

            resultData[PARAMS_CODE] = Request.REQUEST_CODE_LOCAL_ERROR;
            // Unlike registration, an empty reply is also left as the local error code.
            if(!StringUtilities.isNullOrEmpty(response)) {
                // the result code is the first line of the response
                int lineEnd = response.indexOf("\n");
                resultData[PARAMS_CODE] = lineEnd >= 0 ? response.substring(0, lineEnd) : response;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String[] resultData) {
            super.onPostExecute(resultData);

            String code = resultData[PARAMS_CODE];
            // "-1" is handled exactly like success.
            if(code.equals(Request.REQUEST_CODE_SUCCESS) || code.equals("-1")) {
                showToast(R.string.password_restore);
                // The toast is shown either way; switching back to login happens only while the
                // fragment is attached.
                if (getActivity() != null) {
                    switchToLogin();
                }
            } else if(code.equals(Request.REQUEST_CODE_NO_EMAIL)) {
                showToast(R.string.username_not_exist);
            } else {
                showToast(R.string.local_error);
            }
        }
    }
}
