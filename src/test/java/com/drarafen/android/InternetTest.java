/*
 * Tests that the sign-up request waits, is dropped or is retried when the network or the server is
 * down. Each test first calls fillSignUp, which creates the host and fills the form. network()
 * sets Robolectric's active NetworkInfo to a Wi-Fi connection, or to null for none, and then
 * broadcasts CONNECTIVITY_ACTION. The tests check which dialog is shown by its tag, whether
 * Session becomes logged in, and which activity ends on top.
 */
package com.drarafen.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.activity.TutorialActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests of the sign-up form while the network or the server is down. */
public class InternetTest extends FormTest {

    @Test
    public void offlineRequestWaitsForNetwork() {
        // This must come first, because it assigns host, which network() and every later step use.
        fillSignUp();
        network(false);
        host.click(R.id.sign_up_register);
        // Tagged REQUEST_INTERNET; its positive button is expected to open the Wi-Fi settings,
        // recorded as the first intent in host.external.
        AlertDialog offline = dialog("REQUEST_INTERNET");
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(500);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.external.get(0).getAction());
        // The dialog stays open and nobody logs in after the settings open, so the request is
        // still waiting and has not been sent.
        assertTrue(offline.isShowing());
        assertFalse(Session.isLogged());
        // Only connectivity comes back, with no click. Reaching TutorialActivity with the dialog
        // closed shows that the queued request went out on its own.
        network(true);
        host.await(TutorialActivity.class);
        assertFalse(offline.isShowing());
    }

    @Test
    public void cancelDropsQueuedRequest() {
        fillSignUp();
        network(false);
        host.click(R.id.sign_up_register);
        // The negative button cancels. The later assertions show it removes the dialog and drops
        // the request: after the network returns and 1000 ms pass, SignInActivity is still on top
        // and the session is not logged in.
        dialog("REQUEST_INTERNET").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(300);
        assertNull(fragment("REQUEST_INTERNET"));
        network(true);
        host.run(1000);
        assertTrue(host.top() instanceof SignInActivity);
        assertFalse(Session.isLogged());
    }

    @Test
    public void failedRequestComesBackThroughInternetCheckAndRetry() throws Exception {
        fillSignUp();
        // With the server down the register request fails on the connection, so the retry dialog's
        // message contains "Failed to connect".
        Host.stopServer();
        host.click(R.id.sign_up_register);
        AlertDialog retry = dialog("retry");
        assertTrue(message(retry).contains("Failed to connect"));
        // Going offline before Retry sends the retried request through the internet check, so the
        // REQUEST_INTERNET dialog follows instead of a second failure.
        network(false);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("REQUEST_INTERNET");
        // The server is back before connectivity returns, so the queued request succeeds once the
        // network comes up.
        Host.startServer(null);
        network(true);
        host.await(TutorialActivity.class);
    }

    private void fillSignUp() {
        host = Host.launch(SignInActivity.class);
        host.click(R.id.sign_in_register);
        await("credo");
        host.click(R.id.sign_in_credo_accept);
        await("signUp");
        type(R.id.sign_up_name_input, "ann");
        type(R.id.sign_up_email_input, "ann@example.com");
        type(R.id.sign_up_password_input, "secret123");
    }

    /** The device's network goes up or down, and the system tells of the change. */
    private void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        // A null NetworkInfo leaves no active network, which stands for the device being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
    }
}
