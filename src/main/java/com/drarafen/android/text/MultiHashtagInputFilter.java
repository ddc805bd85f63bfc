/*
 * Rewrites typed or pasted text into space-separated hashtags. Only ASCII letters, digits, '_', '
 * ' and '#' survive; a '#' is put in front of each word, and any space or '#' that would not end
 * or start a tag is dropped. Each kept character is judged against the one before it. That is the
 * last character built so far or, for the first kept character, the field text just before the
 * insertion point.
 */
package com.drarafen.android.text;

import android.text.InputFilter;
import android.text.Spanned;

public class MultiHashtagInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder result = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char sym = source.charAt(i);
            if ((sym >= 'a' && sym <= 'z')
                    || (sym >= 'A' && sym <= 'Z')
                    || (sym >= '0' && sym <= '9')
                    || sym == '_') {
                char prevSym = (char) 0;
                if(result.length() == 0) {
                    if (dstart > 0) {
                        prevSym = dest.charAt(dstart - 1);
                    }
                } else {
                    prevSym = result.charAt(result.length() - 1);
                }
                // Zero means nothing precedes the character. For example, typing "ab cd" into an
                // empty field gives "#a", then "#ab", "#ab ", "#ab #c" and finally "#ab #cd".
                if (prevSym == 0 || prevSym == ' ') {
                    result.append('#');
                }
                result.append(sym);
            } else if (sym == ' ' || sym == '#') {
                char prevSym;
                if (result.length() == 0) {
                    prevSym = (char) 0;
                    if (dstart > 0) {
                        prevSym = dest.charAt(dstart - 1);
                    }
                } else {
                    prevSym = result.charAt(result.length() - 1);
                }
                if (sym == ' ') {
                    // A space is kept only after a tag character, so double spaces and "# "
                    // collapse.
                    if (prevSym != 0 && prevSym != ' ' && prevSym != '#') {
                        result.append(sym);
                    }
                } else {
                    // A '#' is kept only where a tag may start, so "##" and "a#" lose the extra
                    // '#'.
                    if (prevSym == 0 || prevSym == ' ') {
                        result.append(sym);
                    }
                }
            }
        }
        // Returning null tells the framework to accept the source unchanged. A returned string
        // replaces the source and drops its spans.
        if(result.toString().contentEquals(source.subSequence(start, end))) {
            return null;
        }
        return result.toString();
    }

}
