/*
 * Resolves a theme attribute to its raw color value.
 */
package com.drarafen.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

public class ThemeUtils {

    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attrId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The boolean from resolveAttribute is not used, so an attribute missing from the theme
        // leaves data at 0, which as a color is fully transparent.
        theme.resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }
}
