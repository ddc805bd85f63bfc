package com.drarafen.android;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Screens of fragments and forms, as a user fills and reads them. */
public abstract class FormTest extends AppTest {

    protected void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The error a form field shows, or null. */
    protected String error(int layoutId) {
        CharSequence error = ((TextInputLayout) host.top().findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected Fragment fragment(String tag) {
        return host.top() instanceof FragmentActivity
                ? ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag) : null;
    }

    /** Waits until the fragment with this tag is shown and its transition has ended. */
    protected Fragment await(String tag) {
        assertTrue("expected " + tag + " on " + host.top(), host.until(() -> fragment(tag) != null && fragment(tag).isResumed(), 15000));
        host.run(400);
        return fragment(tag);
    }

    protected AlertDialog dialog(String tag) {
        return (AlertDialog) ((DialogFragment) await(tag)).getDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Signs in with e-mail and password on the sign-in screen, up to the credo. */
    protected void signInByEmail(String email, String password) {
        host.click(R.id.sign_in_email);
        await("signInEmail");
        type(R.id.sign_in_email_input, email);
        type(R.id.sign_in_email_password_input, password);
        host.click(R.id.sign_in_email_login);
    }
}
