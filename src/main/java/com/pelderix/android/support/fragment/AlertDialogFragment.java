/*
 * Builds a simple alert dialog fragment with one positive button. The nested Builder stores the
 * title, message, icon, theme and event id in an arguments Bundle. The base class turns that
 * Bundle into an AlertDialog.Builder, and this class then adds the button. Pressing the button
 * posts a non-cancelled DialogCloseEvent on the shared bus, while a cancel is reported by the base
 * class. In both cases a subscriber learns how the dialog ended only when an event id was set.
 */
package com.pelderix.android.support.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.EventBus;

public class AlertDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    protected static final String PARAM_BUTTON_OK = "BUTTON_OK";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder dlgBuilder = createDialogBuilder();

        // A custom label stored through Builder.setOkButton replaces the platform's stock OK
        // string.
        if (args.containsKey(PARAM_BUTTON_OK)) {
            dlgBuilder.setPositiveButton(args.getString(PARAM_BUTTON_OK), this);
        } else {
            dlgBuilder.setPositiveButton(android.R.string.ok, this);
        }

        return dlgBuilder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without an event id nothing is posted; the event arguments are null when setEventId was
        // given none.
        if (getArguments().containsKey(PARAM_EVENT_ID)) {
            EventBus.getInstance().post(
                    new DialogCloseEvent(
                            getActivity(),
                            getArguments().getInt(PARAM_EVENT_ID),
                            getArguments().getBundle(PARAM_EVENT_ARGUMENTS),
                            false));
        }
    }

    /**
     * Every setter writes into one Bundle, which create hands to the new fragment as its
     * arguments.
     */
    public static class Builder {
        protected Bundle args;

        public Builder() {
            args = new Bundle();
        }

        public AlertDialogFragment create() {
            final AlertDialogFragment retVal = new AlertDialogFragment();
            retVal.setArguments(args);

            return retVal;
        }

        public Builder setTitle(String title) {
            args.putString(PARAM_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            return setMessage(message, false);
        }

        public Builder setMessage(String message, boolean html) {
            args.putString(PARAM_MESSAGE, message);
            args.putBoolean(PARAM_HTML_MESSAGE, html);
            return this;
        }

        public Builder setEventId(int requestId) {
            return setEventId(requestId, null);
        }

        public Builder setEventId(int requestId, Bundle requestArgs) {
            args.putInt(PARAM_EVENT_ID, requestId);
            if (requestArgs != null) {
                args.putBundle(PARAM_EVENT_ARGUMENTS, requestArgs);
            }
            return this;
        }

        /**
         * Stores a theme attribute name together with the stock alert drawable; the base class
         * tries the attribute first and falls back to the drawable only if the attribute resolves
         * to 0.
         */
        public Builder showErrorIcon() {
            int errorIconId = android.R.drawable.ic_dialog_alert;

            args.putString(PARAM_ICON_ATTRIBUTE, "alertDialogIcon");
            args.putInt(PARAM_ICON, errorIconId);

            return this;
        }

        /**
         * A zero id is skipped, so passing 0 leaves any icon stored earlier, for example by
         * showErrorIcon, in place.
         */
        public Builder setIcon(int resId) {
            if (resId != 0) {
                args.putInt(PARAM_ICON, resId);
            }
            return this;
        }

        /**
         * Zero means no theme, so the dialog keeps the fragment's default style.
         */
        public Builder setTheme(int theme) {
            if (theme != 0) {
                args.putInt(PARAM_THEME, theme);
            }
            return this;
        }

        public void setOkButton(String title) {
            args.putString(PARAM_BUTTON_OK, title);
        }
    }
}
