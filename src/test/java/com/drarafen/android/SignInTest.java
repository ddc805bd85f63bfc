/*
 * Drives SignInActivity through its fragments, found by tags such as "credo", "signUp",
 * "signInEmail" and "recoverPassword", by clicking views and typing into inputs, and checks the
 * field errors and which activity comes up next. Each test launches the activity with Host into
 * the inherited host field. Several tests first create the account "bob" with signUp and then sign
 * in by e-mail. After navigating, the assertions read Session, PropertiesService, StorageService
 * or the API to confirm what was stored or cleared.
 */
package com.drarafen.android;

import android.content.DialogInterface;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.activity.TutorialActivity;
import com.drarafen.android.data.RecordChatListenStatus;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.service.StorageService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends FormTest {

    @Test
    public void signUpAfterCredoOpensTutorialThenFeed() throws Exception {
        // Registering goes through the credo first, and only accepting it opens the sign-up form.
        host = Host.launch(SignInActivity.class);
        host.click(R.id.sign_in_register);
        await("credo");
        host.click(R.id.sign_in_credo_accept);
        await("signUp");
        // Submitting with all three fields empty must give all three "empty" errors at once.
        host.click(R.id.sign_up_register);
        assertEquals(string(R.string.sign_up_name_empty), error(R.id.sign_up_name));
        assertEquals(string(R.string.sign_up_email_empty), error(R.id.sign_up_email));
        assertEquals(string(R.string.sign_up_password_empty), error(R.id.sign_up_password));
        type(R.id.sign_up_name_input, "Ann");
        type(R.id.sign_up_email_input, "ann@example");
        type(R.id.sign_up_password_input, "abc1");
        host.click(R.id.sign_up_register);
        // Typing a name clears its error, while the other two fields switch from the "empty"
        // message to the "invalid" one.
        assertNull(error(R.id.sign_up_name));
        assertEquals(string(R.string.sign_up_email_invalid), error(R.id.sign_up_email));
        assertEquals(string(R.string.sign_up_password_invalid), error(R.id.sign_up_password));
        type(R.id.sign_up_email_input, "ann@example.com");
        type(R.id.sign_up_password_input, "secretpass");
        host.click(R.id.sign_up_register);
        // Only the password is asserted here, because the e-mail is now valid and "secretpass"
        // still fails.
        assertEquals(string(R.string.sign_up_password_invalid), error(R.id.sign_up_password));
        type(R.id.sign_up_password_input, "secret123");
        host.click(R.id.sign_up_register);
        // A successful sign-up opens the tutorial rather than the feed, and backing out of it then
        // leads to MainActivity.
        host.await(TutorialActivity.class);
        host.answerPermissions(true, false);
        host.back();
        host.await(MainActivity.class);
        assertTrue(PropertiesService.getInstance().isCredoAccepted());
        // The user is read back from the API by the session's id, so the name and e-mail are
        // checked against the server record, not against local state.
        User stored = APIService.getInstance().getUser(Session.getUserId()).execute().body();
        assertEquals("Ann", stored.getUsername());
        assertEquals("ann@example.com", stored.getEmail());
    }

    @Test
    public void signInByEmailShowsErrorsThenOpensFeed() throws Exception {
        signUp("bob");
        host = Host.launch(SignInActivity.class);
        // The e-mail sign-in form reuses the sign-up error strings for its empty and invalid
        // cases.
        signInByEmail("", "");
        assertEquals(string(R.string.sign_up_email_empty), error(R.id.sign_in_email));
        assertEquals(string(R.string.sign_up_password_empty), error(R.id.sign_in_email_password));
        type(R.id.sign_in_email_input, "bob");
        host.click(R.id.sign_in_email_login);
        assertEquals(string(R.string.sign_up_email_invalid), error(R.id.sign_in_email));
        type(R.id.sign_in_email_input, "bob@example.com");
        type(R.id.sign_in_email_password_input, "wrong123");
        host.click(R.id.sign_in_email_login);
        // The wrong-password message comes back from the server after the click, so the test polls
        // for up to 10 s and compares the literal text rather than a string resource.
        assertTrue(host.until(() -> "Invalid e-mail or password".equals(error(R.id.sign_in_email)), 10000));
        assertFalse(Session.isLogged());
        type(R.id.sign_in_email_password_input, "secret123");
        host.click(R.id.sign_in_email_login);
        // Even after an earlier sign-up, this sign-in still stops at the credo before the feed
        // opens.
        await("credo");
        host.click(R.id.sign_in_credo_accept);
        host.await(MainActivity.class);
        assertEquals("bob", Session.getUser().getUsername());
    }

    @Test
    public void facebookSignInOpensFeedAndAgainTheSameAccount() {
        host = Host.launch(SignInActivity.class);
        // The second pass checks that a repeat Facebook sign-in reuses user id 1 rather than
        // creating a new account, and that the credo is asked again after signing out.
        for (int i = 0; i < 2; i++) {
            host.click(R.id.sign_in_facebook);
            await("credo");
            host.click(R.id.sign_in_credo_accept);
            host.await(MainActivity.class);
            assertEquals("Facebook user 1", Session.getUser().getUsername());
            assertEquals(1, Session.getUserId());
            host.click(R.id.main_navigation_sign_out);
            // Signing out asks for confirmation, and the positive button confirms it.
            RecordTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
            host.await(SignInActivity.class);
        }
    }

    @Test
    public void recoverPasswordReturnsEmailToSignIn() throws Exception {
        signUp("bob");
        host = Host.launch(SignInActivity.class);
        // The unknown address typed on the sign-in form must be carried over into the recovery
        // form's input.
        signInByEmail("nobody@example.com", "");
        host.click(R.id.sign_in_email_forgot_password);
        await("recoverPassword");
        assertEquals("nobody@example.com", text(R.id.sign_in_recover_email_input));
        host.click(R.id.sign_in_recover_send);
        // The server reports the unknown address asynchronously, hence the 10 s poll for the
        // literal message.
        assertTrue(host.until(() -> "No account uses this e-mail".equals(error(R.id.sign_in_recover_email)), 10000));
        type(R.id.sign_in_recover_email_input, "bob@example.com");
        host.click(R.id.sign_in_recover_send);
        await("recoverSuccess");
        assertTrue(text(R.id.sign_in_recover_success_message).endsWith("bob@example.com"));
        host.click(R.id.sign_in_recover_success_next);
        await("signInEmail");
        // Finishing recovery returns to e-mail sign-in with the recovered address filled in and
        // the password left blank.
        assertEquals("bob@example.com", text(R.id.sign_in_email_input));
        assertEquals("", text(R.id.sign_in_email_password_input));
    }

    @Test
    public void privacyPolicyOpensAndCloses() {
        host = Host.launch(SignInActivity.class);
        host.click(R.id.sign_in_pp);
        await("privacyPolicy");
        host.click(R.id.sign_in_privacy_policy_close);
        await("signIn");
        // The closed fragment may still be attached while its removal is pending, so both a
        // missing fragment and one that is removing are accepted.
        assertTrue(fragment("privacyPolicy") == null || fragment("privacyPolicy").isRemoving());
    }

    @Test
    public void declinedCredoSignsOut() throws Exception {
        signUp("bob");
        // A local record status with id 7 is stored before signing in, so that the decline below
        // can be shown to wipe local storage as well.
        StorageService.createOrUpdate(new RecordChatListenStatus(7, true));
        host = Host.launch(SignInActivity.class);
        signInByEmail("bob@example.com", "secret123");
        await("credo");
        // Declining the credo ends the session and clears the user, the user ref, the stored user
        // model, the API token and the record statuses.
        host.click(R.id.sign_in_credo_decline);
        await("signInEmail");
        assertFalse(Session.isLogged());
        assertNull(Session.getUser());
        assertNull(Session.getUserRef());
        assertNull(PropertiesService.getInstance().getUserModel());
        assertNull(PropertiesService.getInstance().getAPIToken());
        assertNull(StorageService.getRecordStatus(7));
    }
}
