/*
 * Splits text into tokens at spaces for a multi-autocomplete field. It finds the bounds of the
 * word around the cursor and appends a space after a chosen completion. For "#ab #cd" with the
 * cursor at 7, the start scan stops after the space at 3, and the token runs from 4 to 7.
 */
package com.drarafen.android.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    /**
     * Text that already ends in a space is returned as is. Otherwise a space is appended, and for
     * Spanned text the spans are copied to the same offsets so styling survives.
     */
    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        if (i > 0 && text.charAt(i - 1) == ' ') {
            return text;
        } else {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }

}
