/*
 * Non-cancelable dialog fragment that asks the user to enable a network connection, built from a
 * layout the caller supplies. The positive button opens the system Wi-Fi settings without closing
 * the dialog. The negative button posts an InternetRequestDialogCancelEvent for the owning
 * activity on the shared bus, and the waiting fragment uses that event to drop its queued
 * requests. Button labels come from the arguments or, when absent, from string resources looked up
 * by name.
 */
package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.event.InternetRequestDialogCancelEvent;
import com.pelderix.android.support.util.ResourceHelper;

public class InternetRequestDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String PARAM_LAYOUT_ID = "LAYOUT_ID";
    public static final String PARAM_THEME = "THEME";
    public static final String PARAM_TITLE = "TITLE";
    public static final String PARAM_BUTTON_SETTINGS = "BUTTON_SETTINGS";
    public static final String PARAM_BUTTON_CANCEL = "BUTTON_CANCEL";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity ownerActivity = getActivity();
        Bundle args = getArguments();

        // Cancel is disabled on both the fragment and the builder, so back presses and outside
        // touches leave the dialog open. It closes through the negative button or when the waiting
        // fragment removes it once online.
        setCancelable(false);
        // A stored theme of 0 still reaches setStyle, which then keeps the default theme.
        if (args.containsKey(PARAM_THEME)) {
            setStyle(STYLE_NORMAL, args.getInt(PARAM_THEME));
        }

        // The layout id has no fallback; the Builder constructor always stores one.
        View dialogView =
                ownerActivity.
                        getLayoutInflater().
                        inflate(args.getInt(PARAM_LAYOUT_ID), null);

        String buttonSettings;
        if (args.containsKey(PARAM_BUTTON_SETTINGS)) {
            buttonSettings = args.getString(PARAM_BUTTON_SETTINGS);
        } else {
            buttonSettings = ResourceHelper.getString(ownerActivity, "dialog_button_settings");
        }

        String buttonCancel;
        if (args.containsKey(PARAM_BUTTON_CANCEL)) {
            buttonCancel = args.getString(PARAM_BUTTON_CANCEL);
        } else {
            buttonCancel = ResourceHelper.getString(ownerActivity, "dialog_button_cancel");
        }

        AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(getActivity(), getTheme())
                        .setCancelable(false)
                        .setPositiveButton(buttonSettings, this)
                        .setNegativeButton(buttonCancel, this)
                        .setView(dialogView);

        if (args.containsKey(PARAM_TITLE)) {
            dlgBuilder.setTitle(args.getString(PARAM_TITLE));
        }

        final AlertDialog dlg = dlgBuilder.create();
        // Once the dialog is shown, the positive button's own click listener is replaced, so
        // AlertDialog does not dismiss after the tap and the dialog is still there when the user
        // returns from settings.
        dlg.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(
                                                new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                });
                    }
                });
        return dlg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With cancel disabled, this runs only when the dialog is cancelled explicitly in code; it
        // posts the same event as the negative button.
        super.onCancel(dialog);
        EventBus.getInstance().post(
                new InternetRequestDialogCancelEvent(getActivity()));
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            // After onShow replaces the button's listener, this case no longer receives clicks.
            case DialogInterface.BUTTON_POSITIVE:
                startActivity(
                        new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // The dialog dismisses itself after a negative click, and the event lets the
                // fragment waiting on this activity cancel its queued requests.
                EventBus.getInstance().post(
                        new InternetRequestDialogCancelEvent(getActivity()));
                break;
        }
    }

    public static class Builder {
        private Bundle args = new Bundle();

        /**
         * The layout id is required in the constructor because onCreateDialog inflates it with no
         * default.
         */
        public Builder(int layoutId) {
            args.putInt(PARAM_LAYOUT_ID, layoutId);
        }

        public InternetRequestDialogFragment create() {
            final InternetRequestDialogFragment d = new InternetRequestDialogFragment();
            d.setArguments(args);

            return d;
        }

        public Builder setTitle(String title) {
            args.putString(PARAM_TITLE, title);
            return this;
        }

        /**
         * Unlike AlertDialogFragment's Builder, this setter also stores zero.
         */
        public Builder setTheme(int themeId) {
            args.putInt(PARAM_THEME, themeId);
            return this;
        }

        public Builder setSettingsButton(String text) {
            args.putString(PARAM_BUTTON_SETTINGS, text);
            return this;
        }

        public Builder setCancelButton(String text) {
            args.putString(PARAM_BUTTON_CANCEL, text);
            return this;
        }
    }
}
