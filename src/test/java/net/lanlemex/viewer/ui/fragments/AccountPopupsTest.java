/*
 * Robolectric tests for the account popups opened from the magazine list's menu: login,
 * registration, password restore, feedback and coupons. Each test starts the list, opens a popup
 * with popup(), fills fields with type() and presses the right-hand button with submit(), which
 * returns the toast shown or null when the popup closed without one. Effects on the server are
 * read from StubServer's recorded requests: listRequests() counts list loads and overTls() checks
 * that a request went over https. The build type is restored after each test because one test
 * switches it to Viewer.
 */
package net.lanlemex.viewer.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.stubs.StubServer;
import net.lanlemex.viewer.ui.activities.ActivityMagazineList;
import net.lanlemex.viewer.ui.activities.ActivityPopupLogin;

import static net.lanlemex.viewer.TestSupport.find;
import static net.lanlemex.viewer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountPopupsTest {

    /**
     * Each test assigns this first, since popup() reads the intents the list starts.
     */
    private ActivityMagazineList list;

    @After
    public void restoreBuild() {
        BuildConfiguration.appType = BuildConfiguration.AppType.Magazines;
    }

    /** Opens the popup of the list's menu item. */
    private Activity popup(int menuItem) throws Exception {
        // A RoboMenuItem carrying the id takes the same path through onOptionsItemSelected as a
        // tap on that menu item.
        list.onOptionsItemSelected(new RoboMenuItem(menuItem));
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The class is resolved from the intent's component, so one helper serves every popup, and
        // the intent is passed on so its extras reach the popup.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private void type(Activity popup, int field, String text) {
        ((EditText) popup.findViewById(field)).setText(text);
    }

    private String submit(Activity popup) throws Exception {
        // Cleared so that a null result means this submit raised no toast at all.
        ShadowToast.reset();
        popup.findViewById(R.id.fragment_popup_base_button_right).performClick();
        // Success closes the popup and an error shows a toast, so either ends the wait; a closed
        // popup with no toast yields null.
        idleUntil(() -> popup.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every recorded request containing "/magazines" counts as a list load, which is compared
     * before and after a login.
     */
    private int listRequests() {
        int count = 0;
        for (String request : StubServer.requests()) {
            count += request.contains("/magazines") ? 1 : 0;
        }
        return count;
    }

    /** Whether a request ("METHOD host/path") reached the server over TLS. */
    private boolean overTls(String request) {
        return StubServer.requests().stream().anyMatch(r -> r.startsWith(request.replaceFirst(" ", " https://")));
    }

    @Test
    public void loginWithTheRightPasswordReloadsTheList() throws Exception {
        list = TestSupport.startLauncher();
        // Baseline taken before logging in, so the final wait can only pass on a list load made
        // after the login.
        int requests = listRequests();
        Activity login = popup(R.id.menu_item_login);
        type(login, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        type(login, R.id.fragment_login_edit_text_password, "wrong");
        // A wrong password leaves the popup open with the no_password message, so the same popup
        // is reused for the right one.
        assertEquals(login.getString(R.string.no_password), submit(login));

        type(login, R.id.fragment_login_edit_text_password, "secret");
        // Null means the popup closed without an error toast, i.e. the login went through.
        assertNull(submit(login));
        assertEquals("reader@club.example", Settings.getCurrentUsername());
        assertTrue(overTls("POST api.viewer-service.example/editorscripts/magazinelistiosbyuser.php"));
        // Any list load beyond the baseline shows that the list reloaded for the new user.
        idleUntil(() -> listRequests() > requests);
    }

    @Test
    public void loginShowsAnErrorForRepliesItDoesNotKnow() throws Exception {
        list = TestSupport.startLauncher();
        Activity login = popup(R.id.menu_item_login);
        type(login, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        type(login, R.id.fragment_login_edit_text_password, "secret");
        // an error code of its own, an empty reply, a success without the user's link
        for (String reply : new String[] {"-3", "", "1"}) {
            StubServer.setReply("api.viewer-service.example/editorscripts/magazinelistiosbyuser.php", reply);
            // The reply is the assert's message, so a failure names the reply that did not give
            // local_error.
            assertEquals(reply, login.getString(R.string.local_error), submit(login));
        }
        // After all three replies the popup is still open and nobody is logged in.
        assertFalse(login.isFinishing());
        assertNull(Settings.getCurrentUsername());
    }

    @Test
    public void registrationLogsInAndRefusesBadInput() throws Exception {
        list = TestSupport.startLauncher();
        Activity popup = popup(R.id.menu_item_login);
        // Registration opens inside the same popup, so the wait is for its password field to
        // appear.
        popup.findViewById(R.id.fragment_login_text_view_registration).performClick();
        idleUntil(() -> popup.findViewById(R.id.fragment_registration_edit_text_password) != null);

        type(popup, R.id.fragment_popup_base_edit_text_email, "not an e-mail");
        // A malformed address is refused locally: the next line checks that no post reached the
        // registration script.
        assertEquals(popup.getString(R.string.mail_invalid), submit(popup));
        assertTrue(StubServer.posts("api.publisher.example/editorscripts/registerscript.php").isEmpty());

        type(popup, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        type(popup, R.id.fragment_registration_edit_text_password, "pass");
        type(popup, R.id.fragment_registration_edit_text_password_repeat, "pass");
        // An address the stub already knows is refused with the no_user message.
        assertEquals(popup.getString(R.string.no_user), submit(popup));

        type(popup, R.id.fragment_popup_base_edit_text_email, "new@club.example");
        // A new address registers, closes the popup and becomes the current user.
        assertNull(submit(popup));
        assertEquals("new@club.example", Settings.getCurrentUsername());
        assertTrue(overTls("POST api.publisher.example/editorscripts/registerscript.php"));
    }

    @Test
    public void registrationStillLogsInWhenTheScreenTurnsWhileItRuns() throws Exception {
        list = TestSupport.startLauncher();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_login));
        // Built by hand instead of through popup() to keep the controller, which recreate() needs.
        ActivityController<ActivityPopupLogin> controller =
                Robolectric.buildActivity(ActivityPopupLogin.class, shadowOf(list).getNextStartedActivity()).setup();
        Activity popup = controller.get();
        popup.findViewById(R.id.fragment_login_text_view_registration).performClick();
        idleUntil(() -> popup.findViewById(R.id.fragment_registration_edit_text_password) != null);
        type(popup, R.id.fragment_popup_base_edit_text_email, "new@club.example");
        type(popup, R.id.fragment_registration_edit_text_password, "pass");
        type(popup, R.id.fragment_registration_edit_text_password_repeat, "pass");

        // Submit first and recreate straight after, while the registration request is still
        // running; the username must still be stored afterwards.
        popup.findViewById(R.id.fragment_popup_base_button_right).performClick();
        controller.recreate();
        idleUntil(() -> "new@club.example".equals(Settings.getCurrentUsername()));
    }

    @Test
    public void restoreReturnsToLoginForAKnownUser() throws Exception {
        list = TestSupport.startLauncher();
        Activity popup = popup(R.id.menu_item_login);
        popup.findViewById(R.id.fragment_login_text_view_restore_password).performClick();
        // Restore mode has no password field, so its disappearance marks the switch.
        idleUntil(() -> popup.findViewById(R.id.fragment_login_edit_text_password) == null);

        type(popup, R.id.fragment_popup_base_edit_text_email, "nobody@club.example");
        // An unknown address gets username_not_exist and the popup stays in restore mode.
        assertEquals(popup.getString(R.string.username_not_exist), submit(popup));

        type(popup, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        // A known address gets the password_restore message, and the popup then goes back to
        // login, whose password field reappears.
        assertEquals(popup.getString(R.string.password_restore), submit(popup));
        idleUntil(() -> popup.findViewById(R.id.fragment_login_edit_text_password) != null);
        assertTrue(overTls("POST api.publisher.example/editorscripts/passwordrestorescript.php"));
    }

    @Test
    public void feedbackReachesTheServerWithItsFields() throws Exception {
        list = TestSupport.startLauncher();
        Activity feedback = popup(R.id.menu_item_feedback);
        type(feedback, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        type(feedback, R.id.fragment_feedback_edit_text_title, "Maps");
        type(feedback, R.id.fragment_feedback_edit_text_body, "More trails please");
        // submit() may return on a toast, so the popup's closing is awaited separately.
        submit(feedback);
        idleUntil(feedback::isFinishing);

        // The first recorded post to the feedback endpoint is parsed as a form and checked for the
        // body text and a channel_id of "42".
        List<String> posts = StubServer.posts("api.viewer-service.example/api/v2/client/feedback");
        assertEquals("More trails please", StubServer.form(posts.get(0)).get("body"));
        assertEquals("42", StubServer.form(posts.get(0)).get("channel_id"));
    }

    @Test
    public void feedbackWithoutAConnectionSaysSoAndStaysOpen() throws Exception {
        list = TestSupport.startLauncher();
        Activity feedback = popup(R.id.menu_item_feedback);
        type(feedback, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        type(feedback, R.id.fragment_feedback_edit_text_body, "More trails please");
        // The server stops only after the fields are filled, so only the submit itself fails.
        StubServer.stop();
        assertEquals(feedback.getString(R.string.local_error), submit(feedback));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void viewerBuildShowsTheUsersLibraryOnlyAfterLogin() throws Exception {
        // The Viewer build is set before the server, singletons and list are prepared, so all of
        // them start under that build.
        BuildConfiguration.appType = BuildConfiguration.AppType.Viewer;
        StubServer.start();
        StubServer.reset();
        TestSupport.resetSingletons();
        TestSupport.passFirstStart();
        list = Robolectric.buildActivity(ActivityMagazineList.class).setup().get();
        // A fixed wait, because the assert that follows checks that a title is absent and there is
        // nothing to wait for.
        TestSupport.idleFor(500);
        assertNull(find(list.getWindow().getDecorView(), "4x4 Club June 2024"));

        Activity login = popup(R.id.menu_item_login);
        type(login, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        type(login, R.id.fragment_login_edit_text_password, "secret");
        submit(login);
        // After login the list shows the user's two issues, and the next lines check that a third
        // title stays hidden.
        idleUntil(TestSupport.shows(list, "4x4 Club June 2024"));
        assertNotNull(find(list.getWindow().getDecorView(), "4x4 Club May 2024"));
        assertNull(find(list.getWindow().getDecorView(), "4x4 Club April 2024"));
    }

    @Test
    public void couponsLoginWithAWrongPasswordShowsTheServersError() throws Exception {
        list = TestSupport.startLauncher();
        Activity coupons = popup(R.id.menu_item_coupons);
        type(coupons, R.id.fragment_popup_base_edit_text_email, "reader@club.example");
        type(coupons, R.id.fragment_login_edit_text_password, "wrong");
        ShadowToast.reset();
        // The button is clicked directly and the wait is only for a toast; the popup is not
        // expected to close.
        coupons.findViewById(R.id.fragment_popup_base_button_right).performClick();

        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        // The coupon check is a GET and must have gone over https.
        assertTrue(overTls("GET api.magazine-viewer.example/api/v2/channels/42/coupons/"));
    }
}
