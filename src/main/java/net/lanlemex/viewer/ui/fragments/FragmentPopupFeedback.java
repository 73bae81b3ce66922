/*
 * Feedback popup. The left button closes the host activity. The right button sends the user's
 * email with the typed title and body on a background thread, then closes the activity once the
 * request returns a result. The validation hook rejects an empty body with a toast; the title may
 * be empty.
 */
package net.lanlemex.viewer.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.utils.StringUtilities;

public class FragmentPopupFeedback extends FragmentBasePopup {

    private EditText editTextTitle;
    private EditText editTextBody;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextTitle = (EditText) view.findViewById(R.id.fragment_feedback_edit_text_title);
        editTextBody = (EditText) view.findViewById(R.id.fragment_feedback_edit_text_body);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_feedback;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.cancel;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.feedback_send;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.menu_item_feedback;
    }

    @Override
    protected void onLeftButtonClicked() {
        getActivity().finish();
    }

    @Override
    protected boolean isInputValidForChild() {
        if (StringUtilities.isNullOrEmpty(editTextBody.getText().toString())) {
            showToast(R.string.feedback_empty);
            return false;
        }
        return true;
    }

    @Override
    protected void onRightButtonClicked() {
        // The field values are read on the main thread before the task starts, because the
        // background thread must not touch the views.
        final String email = getUserEmail();
        final String title = editTextTitle.getText().toString();
        final String body = editTextBody.getText().toString();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new Request().feedback(email, title, body);
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result from the request counts as a failure. The popup stays open so the
                // text can be sent again.
                if (result == null) {
                    showToast(R.string.local_error);
                    return;
                }
                showToast(R.string.feedback_sent);
                // The task can finish after the fragment has been detached. getActivity() then
                // returns null and there is nothing to close.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }.execute();
    }
}
