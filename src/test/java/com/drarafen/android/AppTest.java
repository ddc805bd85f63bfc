package com.drarafen.android;

import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.service.model.CreateUserBody;
import com.drarafen.android.service.model.UserHolderBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * Each test runs against a fresh API stand-in and ends its app process as Android would end it.
 */
@RunWith(HostRunner.class)
public abstract class AppTest {
    protected Host host;

    @Before
    public void startServer() throws Exception {
        Host.startServer(null);
    }

    @After
    public void endProcess() throws Exception {
        Host.endProcess(host);
    }

    /** A user signed up on the server through the app's API client. */
    protected static AuthenticatedUser signUp(String name) throws Exception {
        return APIService.getInstance().createUser(new UserHolderBody<>(
                new CreateUserBody(name, name + "@example.com", "secret123"))).execute().body();
    }

    /** The app's session as a signed-in user who accepted the credo leaves it. */
    protected static AuthenticatedUser logIn(String name) throws Exception {
        AuthenticatedUser user = signUp(name);
        Session.setUser(user);
        PropertiesService.getInstance().setCredoAccepted(true);
        return user;
    }
}
