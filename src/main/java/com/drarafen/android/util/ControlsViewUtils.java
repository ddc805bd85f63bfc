/*
 * Provides theme and background helpers for views. One helper picks one of four styles by the hour
 * of day, and others read colors from the current theme. initSelectableView gives a view a
 * background that shows a selected color and a press highlight: a RippleDrawable on Lollipop and
 * later, a StateListDrawable before that. Its colors come from getStyleColorProperty, and its
 * state lists come from the two private builders.
 */
package com.drarafen.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.drarafen.android.R;

import java.util.Calendar;

public class ControlsViewUtils {

    @StyleRes
    public static int getAppThemeId() {
        // The hour comes from the device's local clock: 6–9 gives morning, 10–17 day, 18–21
        // evening, and 22–5 night. For example, 09:59 is still morning and 22:00 is night.
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if(hours >= 10 && hours < 18) {
            return R.style.App_Theme_Day;
        }
        if(hours >= 6 && hours < 10) {
            return R.style.App_Theme_Morning;
        }
        if(hours >= 18 && hours < 22) {
            return R.style.App_Theme_Evening;
        }
        return R.style.App_Theme_Night;
    }

    /**
     * Loads the drawable with the context theme and tints it with the theme's textColorPrimary.
     * SRC_IN keeps the drawable's alpha shape and replaces its colors. If the attribute does not
     * resolve, the drawable is returned untinted.
     */
    public static Drawable getThemedDrawable(@NonNull Context context, @DrawableRes int resId) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
        TypedValue themeColor = new TypedValue();
        if(context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, themeColor, true)) {
            drawable.setColorFilter(themeColor.data, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Returns the raw data of the resolved attribute, following references because resolveRefs is
     * true, or defaultValue when the theme lacks the attribute.
     */
    public static int getThemedColor(@NonNull Context context, @AttrRes int id, int defaultValue) {
        TypedValue themeColor = new TypedValue();
        if(context.getTheme().resolveAttribute(id, themeColor, true)) {
            return themeColor.data;
        }
        return defaultValue;
    }

    /**
     * Reads selectedColor, rippleColor and rippleMaskDrawable from the SelectableButton styleable
     * and replaces the view's background. Without an AttributeSet the view is left unchanged.
     */
    public static void initSelectableView(@NonNull View view, @NonNull Context context, @Nullable AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableButton, 0, 0);
            try {
                Drawable background = view.getBackground();
                int selectedColor = getStyleColorProperty(context, a, R.styleable.SelectableButton_selectedColor,
                        R.attr.colorAccent);
                ColorDrawable selectedDrawable = new ColorDrawable(selectedColor);
                int rippleColor = getStyleColorProperty(context, a, R.styleable.SelectableButton_rippleColor,
                        R.attr.colorAccent);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // An existing ripple keeps its shape and is only recolored when rippleColor is
                    // set explicitly. mutate() comes first so that other views sharing this
                    // drawable's state keep their color.
                    if(background instanceof RippleDrawable) {
                        if(a.hasValue(R.styleable.SelectableButton_rippleColor)) {
                            background = background.mutate();
                            ((RippleDrawable)background).setColor(ColorStateList.valueOf(rippleColor));
                        }
                    } else {
                        Drawable maskDrawable = null;
                        if(a.hasValue(R.styleable.SelectableButton_rippleMaskDrawable)) {
                            maskDrawable = a.getDrawable(R.styleable.SelectableButton_rippleMaskDrawable);
                        }

                        // Any other background, or none, becomes the unselected layer under a new
                        // ripple, with the selected color shown while selected. With no mask, the
                        // ripple is clipped to the content layers.
                        Drawable contentDrawable = buildRippleStateListDrawable(selectedDrawable, background);
                        background = new RippleDrawable(ColorStateList.valueOf(rippleColor), contentDrawable, maskDrawable);
                    }
                } else {
                    // Before Lollipop, a StateListDrawable background is left alone. Otherwise the
                    // ripple color is used as a flat pressed and focused color over the old
                    // background.
                    if(background == null || !(background instanceof StateListDrawable)) {
                        background = buildStateListDrawable(selectedDrawable,
                                new ColorDrawable(rippleColor), background);
                    }
                }
                view.setBackground(background);
            } finally {
                // The TypedArray must be recycled exactly once and only after every read. The
                // finally block does this even if building the background throws.
                a.recycle();
            }
        }
    }

    /**
     * Takes the color from the XML attribute if set, else from the theme attribute, else -1. As
     * ARGB, -1 is opaque white (0xFFFFFFFF).
     */
    private static int getStyleColorProperty(Context context, TypedArray a, @StyleableRes int prop, int themeProp) {
        int value;
        if(a.hasValue(prop)) {
            value = a.getColor(prop, -1);
        } else {
            TypedValue themeColor = new TypedValue();
            if(context.getTheme().resolveAttribute(themeProp, themeColor, true)) {
                value = themeColor.data;
            } else {
                value = -1;
            }
        }
        return value;
    }

    /**
     * StateListDrawable uses the first state set that matches, so order matters. Selected beats
     * pressed, pressed beats focused, and the empty set added last matches every state as the
     * fallback. Pressed and focused apply only while the view is enabled, and a null selected
     * drawable leaves that state out.
     */
    private static Drawable buildStateListDrawable(Drawable selectedDrawable, Drawable pressedDrawable, Drawable defaultDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if(selectedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[0], defaultDrawable);
        return stateListDrawable;
    }

    /**
     * Follows the same first-match order: the selected state, then the empty catch-all holding the
     * original background, which may be null.
     */
    private static Drawable buildRippleStateListDrawable(Drawable selectedDrawable, Drawable defaultDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[0], defaultDrawable);
        return stateListDrawable;
    }

}
