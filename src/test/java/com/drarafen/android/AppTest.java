package com.drarafen.android;

import android.app.Notification;

import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.API;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.MediaConnectService;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.service.model.CreateUserBody;
import com.drarafen.android.service.model.MicBody;
import com.drarafen.android.service.model.MicHolderBody;
import com.drarafen.android.service.model.UserHolderBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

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
        // the next test may run in another sandbox, with a Host of its own
        Host.stopServer();
    }

    /** The media notification the app shows now, or null while its service is not running. */
    protected Notification notification() {
        MediaConnectService media = host.service(MediaConnectService.class);
        return media == null ? null : shadowOf(media).getLastForegroundNotification();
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

    /** Runs one call with that user's token, leaving the app's token as it was. */
    protected static <T> T as(AuthenticatedUser user, Function<API, Call<T>> call) {
        API api = APIService.getInstance();
        String token = APIService.getAuthorizeToken();
        APIService.setAuthorizeToken(user.getToken());
        try {
            Response<T> response = call.apply(api).execute();
            if (!response.isSuccessful()) throw new AssertionError(response.code() + " " + response.errorBody().string());
            return response.body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            APIService.setAuthorizeToken(token);
        }
    }

    /** A voice record the user uploads (to a chat with chatWith, or to the user's channel). */
    protected static Record record(AuthenticatedUser user, Long chatWith) throws Exception {
        String url = as(user, api -> api.getUploadMicUrl("r.wav")).getUrl();
        RequestBody wav = RequestBody.create(MediaType.parse("audio/wav"), Files.readAllBytes(Paths.get("stubs/welcome.wav")));
        if (!APIService.getUploadInstance().uploadRecord(url, wav).execute().isSuccessful()) throw new AssertionError(url);
        String recording = url.substring(0, url.indexOf('?'));
        return as(user, api -> api.createMic(new MicHolderBody(new MicBody(chatWith, 34.05, -118.25, recording, "audio/wav", 1, false))));
    }
}
