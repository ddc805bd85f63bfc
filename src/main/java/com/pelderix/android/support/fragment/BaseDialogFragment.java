/*
 * Shared base for the alert-style dialog fragments. Subclasses call createDialogBuilder from
 * onCreateDialog to get an AlertDialog.Builder that is already set up from the argument keys
 * defined here, and then add their own buttons. The arguments Bundle must be set before the dialog
 * is created, because it is read without a null check. A cancel posts a DialogCloseEvent marked
 * cancelled, but only when an event id was given.
 */
package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.TypedValue;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.util.ResourceHelper;

public abstract class BaseDialogFragment extends DialogFragment {

    protected static final String PARAM_THEME = "THEME";
    protected static final String PARAM_TITLE = "TITLE";
    protected static final String PARAM_MESSAGE = "MESSAGE";
    protected static final String PARAM_HTML_MESSAGE = "HTML_MESSAGE";
    protected static final String PARAM_ICON_ATTRIBUTE = "ICON_ATTRIBUTE";
    protected static final String PARAM_ICON = "ICON";
    protected static final String PARAM_EVENT_ID = "EVENT_ID";
    protected static final String PARAM_EVENT_ARGUMENTS = "EVENT_ARGUMENTS";

    protected AlertDialog.Builder createDialogBuilder() {
        Bundle args = getArguments();
        Activity ownerActivity = getActivity();

        // setStyle must run before getTheme is read on the builder line; otherwise the requested
        // theme would not reach the builder.
        if (args.containsKey(PARAM_THEME)) {
            setStyle(STYLE_NORMAL, args.getInt(PARAM_THEME));
        }

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ownerActivity, getTheme());
        setCancelable(true);
        dlgBuilder.setCancelable(true);

        // An HTML message is parsed into styled text; otherwise the string is shown as is.
        if (args.getBoolean(PARAM_HTML_MESSAGE, false)) {
            dlgBuilder.setMessage(Html.fromHtml(args.getString(PARAM_MESSAGE)));
        } else {
            dlgBuilder.setMessage(args.getString(PARAM_MESSAGE));
        }

        if (args.containsKey(PARAM_TITLE)) {
            dlgBuilder.setTitle(args.getString(PARAM_TITLE));
        }

        // Icon lookup order is a theme attribute, given by name or id and resolved against the
        // activity theme, and then the plain drawable id. For example, showErrorIcon stores the
        // name alertDialogIcon, which is looked up among the app's attributes and then the
        // system's. The stored drawable is used only if both lookups return 0.
        if (args.containsKey(PARAM_ICON_ATTRIBUTE)) {
            Object p = args.get(PARAM_ICON_ATTRIBUTE);
            int attId = 0;

            if (p instanceof String) {
                String attrName = (String) p;

                attId = ResourceHelper.getAttrId(ownerActivity, attrName);
                if (attId == 0) {
                    attId = ResourceHelper.getSysAttrId(ownerActivity, attrName);
                }
            } else if (p instanceof Number) {
                attId = ((Number) p).intValue();
            } else {
                throw new IllegalArgumentException("Unsupported param type: PARAM_ICON_ATTRIBUTE");
            }

            if (attId != 0) {
                TypedValue outValue = new TypedValue();

                // The attribute is resolved to the drawable it points to in the current activity
                // theme, so the icon follows that theme.
                ownerActivity.getTheme().resolveAttribute(attId, outValue, true);
                dlgBuilder.setIcon(outValue.resourceId);
            } else if (args.containsKey(PARAM_ICON)) {
                dlgBuilder.setIcon(args.getInt(PARAM_ICON));
            }
        } else if (args.containsKey(PARAM_ICON)) {
            dlgBuilder.setIcon(args.getInt(PARAM_ICON));
        }

        return dlgBuilder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        Bundle args = getArguments();
        // A cancellation without an event id is silent.
        if (args.containsKey(PARAM_EVENT_ID)) {
            EventBus.getInstance().post(
                    new DialogCloseEvent(
                            getActivity(),
                            args.getInt(PARAM_EVENT_ID),
                            args.getBundle(PARAM_EVENT_ARGUMENTS),
                            true));
        }
    }
}
