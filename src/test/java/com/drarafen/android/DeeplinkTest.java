/*
 * Tests opening a record's share link through DeeplinkActivity. For a signed-out user, the link is
 * carried through sign-in and the credo and ends on the owner's channel with that record playing.
 * A token that matches no record shows the server's message, and the app closes once the message
 * is dismissed. The open helper builds the link from config_share_url and launches it with
 * ACTION_VIEW, as a browser would.
 */
package com.drarafen.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.drarafen.android.activity.DeeplinkActivity;
import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.service.PlaybackService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeeplinkTest extends FormTest {

    @Test
    public void sharedLinkOpensAfterSignInOnOwnersChannelPlayingRecord() throws Exception {
        AuthenticatedUser owner = signUp("bob");
        Record record = record(owner, null);
        signUp("ann");
        Uri link = open(record.getToken());
        // The sign-in screen must receive the original link as its intent data, so that it can
        // continue to the record after sign-in.
        assertEquals(link, host.await(SignInActivity.class).getIntent().getData());
        AlertDialog message = dialog("shareLinkMessage");
        assertEquals(string(R.string.sign_in_share_link_message), message(message));
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        signInByEmail("ann@example.com", "secret123");
        await("credo");
        host.click(R.id.sign_in_credo_accept);
        UserChannelActivity channel = host.await(UserChannelActivity.class);
        assertEquals(owner.getId(), ((UserRef) channel.getIntent().getParcelableExtra(UserChannelActivity.EXTRA_USER)).getId());
        // Binding the service with a null intent gives the PlaybackBinder, so the test can query
        // what is playing.
        PlaybackService.PlaybackBinder playback = (PlaybackService.PlaybackBinder) host.service(PlaybackService.class).onBind(null);
        // Only the same token playing counts as success, so playback of another record fails the
        // test. The 10-second limit covers sign-in and loading.
        assertTrue(host.until(() -> playback.isPlaying() && record.getToken().equals(playback.getPlayRecord().getToken()), 10000));
        host.back();
        // Back from the channel must leave no activity open, so the sign-in and deeplink screens
        // are gone from the stack.
        assertNull(host.top());
    }

    @Test
    public void linkToMissingRecordShowsServerMessageAndCloses() throws Exception {
        logIn("ann");
        open("gone");
        AlertDialog message = dialog("message");
        // The text comes from the server's error, "Mic not found", not from an app string.
        assertEquals("Mic not found", message(message));
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
        assertNull(host.top());
    }

    /** Opens the share link of a record, as a browser hands it to the app. */
    private Uri open(String token) {
        // The share URL pattern is formatted with the record's token.
        Uri link = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config_share_url, token));
        host = Host.launch(new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), DeeplinkActivity.class));
        return link;
    }
}
