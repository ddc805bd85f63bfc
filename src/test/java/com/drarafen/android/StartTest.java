package com.drarafen.android;

import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer(null);
    }

    @Test
    public void splashLeadsToSignInWithoutStoredUser() {
        Host host = Host.launch(SplashActivity.class);
        host.await(SignInActivity.class);
        assertTrue(host.top().isFinishing() == false);
    }
}
