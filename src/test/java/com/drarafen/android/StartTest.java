package com.drarafen.android;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.activity.SplashActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashLeadsToSignInWithoutStoredUser() {
        host = Host.launch(SplashActivity.class);
        host.await(SignInActivity.class);
    }

    @Test
    public void splashLeadsToFeedForSignedInUser() throws Exception {
        logIn("ann");
        host = Host.launch(SplashActivity.class);
        host.await(MainActivity.class);
    }
}
