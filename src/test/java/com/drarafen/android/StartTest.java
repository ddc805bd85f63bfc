/*
 * Checks where the app goes from SplashActivity at start-up. With no stored user it goes to
 * sign-in. With a logged-in session that survives Host.restartProcess it goes to MainActivity.
 * With a stored user whose credo flag is false it goes to sign-in showing the credo. The session
 * is checked right after the restart and before any activity launches, so it must already be
 * restored by then.
 */
package com.drarafen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.activity.SplashActivity;
import com.drarafen.android.fragment.SignInCredoFragment;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.PropertiesService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashLeadsToSignInWithoutStoredUser() {
        // The receiver is registered before the launch so that the first state-change broadcast is
        // counted too.
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(UILifecycleTracker.ACTION_STATE_CHANGE));
        host = Host.launch(SplashActivity.class);
        host.await(SignInActivity.class);
        // splash shown, then the switch to sign-in (splash paused, sign-in started) settles in one
        assertEquals(2, broadcasts.get());
        // After the switch the tracker must report the UI as active, with nobody logged in.
        assertTrue(UILifecycleTracker.isUIActive());
        assertFalse(Session.isLogged());
    }

    @Test
    public void startRestoresStoredSessionAndOpensFeed() throws Exception {
        AuthenticatedUser user = logIn("ann");
        Host.restartProcess(null);
        assertTrue(Session.isLogged());
        assertEquals(user.getId(), Session.getUserId());
        // The restored token must also reach APIService, not just Session.
        assertEquals(user.getToken(), APIService.getAuthorizeToken());
        host = Host.launch(SplashActivity.class);
        host.await(MainActivity.class);
    }

    @Test
    public void storedUserWithoutCredoIsAskedForCredo() throws Exception {
        logIn("ann");
        // Clearing the flag after logging in stands for a stored user who never accepted the
        // credo.
        PropertiesService.getInstance().setCredoAccepted(false);
        Host.restartProcess(null);
        host = Host.launch(SplashActivity.class);
        SignInActivity signIn = host.await(SignInActivity.class);
        assertTrue(Session.isLogged());
        // The user stays logged in, yet sign-in opens with the fragment tagged "credo".
        assertTrue(signIn.getSupportFragmentManager().findFragmentByTag("credo") instanceof SignInCredoFragment);
    }
}
