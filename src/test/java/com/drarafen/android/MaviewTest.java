/*
 * Tests the app's android.maview views. The background test inflates three layouts and checks that
 * the backgrounds are built from the views' attributes: ripples over PaintDrawable or
 * ColorDrawable layers, one inset by 4 dp. The PermitButton tests add a button to
 * SelectAudioFilterActivity's base_content with a permissions list and request code 21. Each click
 * then has to wait for the prompt's answer. clicks counts the times the button's listener really
 * runs, so a click held back by a prompt and later replayed shows up as a count change after
 * answerPermissions.
 */
package com.drarafen.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.maview.PermitButton;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drarafen.android.activity.SelectAudioFilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MaviewTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so this starts at zero every time.
     */
    private int clicks;

    @Test
    public void buttonsBuildTheirBackgroundsFromTheirAttributes() {
        LayoutInflater inflater = open().getLayoutInflater();
        // Layer 0 of the recording_stop ripple must be a PaintDrawable with a RoundRectShape and
        // the given color.
        RippleDrawable stop = (RippleDrawable) inflater.inflate(R.layout.recording, null).findViewById(R.id.recording_stop).getBackground();
        PaintDrawable rounded = (PaintDrawable) stop.getDrawable(0);
        assertTrue(rounded.getPaint().getColor() == 0xFFC92A2A && rounded.getShape() instanceof RoundRectShape);
        InsetDrawable padded = (InsetDrawable) inflater.inflate(R.layout.user_chat, null).findViewById(R.id.user_chat_recording).getBackground();
        assertEquals(0xFFC92A2A, ((ColorDrawable) ((RippleDrawable) padded.getDrawable()).getDrawable(0)).getColor());
        Rect padding = new Rect();
        padded.getPadding(padding);
        // The inset is 4 dp turned into pixels by the display density, for example 8 px at density
        // 2.0, within 0.5.
        assertEquals(4 * inflater.getContext().getResources().getDisplayMetrics().density, padding.left, 0.5);
        RippleDrawable pic = (RippleDrawable) inflater.inflate(R.layout.my_account, null).findViewById(R.id.my_account_change_pic).getBackground();
        assertTrue(pic.getDrawable(0) instanceof PaintDrawable);
    }

    @Test
    public void permitButtonAsksFirstAndReplaysItsClickOnTheGrant() {
        PermitButton record = permitButton();
        record.performClick();
        assertEquals(0, clicks);
        // The request code comes from the button's requestCode attribute, "21".
        assertEquals(21, shadowOf(host.top()).getLastRequestedPermission().requestCode);
        // A grant replays the held click exactly once, and a later click goes straight through.
        host.answerPermissions(true, false);
        assertEquals(1, clicks);
        record.performClick();
        assertEquals(2, clicks);
    }

    @Test
    public void permitButtonReplaysItsClickOnlyOnceAllItsPermissionsAreGranted() {
        // The permissions attribute holds several names separated by a comma and a space.
        PermitButton record = permitButton(Manifest.permission.RECORD_AUDIO + ", " + Manifest.permission.READ_EXTERNAL_STORAGE);
        record.performClick();
        // Only RECORD_AUDIO is granted, so the button still holds its click.
        host.answerPermissions(Manifest.permission.RECORD_AUDIO::equals, true);
        assertEquals(0, clicks);
        record.performClick();
        host.answerPermissions(true, false);
        // The count ends at 1, not 2: the click held from the partly granted prompt is not
        // replayed as well.
        assertEquals(1, clicks);
    }

    @Test
    public void permitButtonOffersSettingsOnlyAfterAPermanentDenial() {
        PermitButton record = permitButton();
        record.performClick();
        // The first denial is answered with the second argument true and opens no app details
        // settings.
        host.answerPermissions(false, true);
        assertFalse(opened(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        record.performClick();
        host.answerPermissions(false, false);
        assertTrue(opened(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        // Neither denial runs the listener.
        assertEquals(0, clicks);
    }

    private Activity open() {
        host = Host.launch(SelectAudioFilterActivity.class);
        return host.await(SelectAudioFilterActivity.class);
    }

    private PermitButton permitButton() {
        return permitButton(Manifest.permission.RECORD_AUDIO);
    }

    /** A record button gated by the given permissions, as a layout author adds it to a screen. */
    private PermitButton permitButton(String permissions) {
        Activity activity = open();
        // The button is built from an attribute set, as inflation from a layout would build it.
        PermitButton record = new PermitButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.permissions, permissions)
                .addAttribute(R.attr.requestCode, "21").build());
        ((ViewGroup) activity.findViewById(R.id.base_content)).addView(record);
        record.setOnClickListener(view -> clicks++);
        // The button is attached and its listener set before the host steps, so the first test
        // click finds it ready.
        host.step();
        return record;
    }

    private boolean opened(String action) {
        // host.external lists the intents the app started outside itself; they are matched here by
        // action only.
        for (Intent intent : host.external) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }
}
