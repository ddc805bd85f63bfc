/*
 * Rebuilds a button view's background from the Button styleable attributes. A ColorDrawable
 * background can become a rounded PaintDrawable with an optional disabled-state drawable. Press
 * feedback is then added: a RippleDrawable on Lollipop and later, or before that a
 * StateListDrawable whose pressed layer uses the accent colour, taken from colorAccent on the view
 * or else the theme. An optional inset wraps the result before it is set, and the attribute array
 * is recycled on every path.
 */
package android.maview.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.maview.R;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ViewHelper
{
	public static void initButtonView(View view, Context context, AttributeSet attrs)
	{
		// Without XML attributes nothing is read and the platform background stays in place.
		if (attrs == null) {
			return;
		}

		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.Button, 0, 0);
		try {
			int rippleColor;
			Drawable defaultBackground = view.getBackground();
			Drawable background = defaultBackground;

			if (defaultBackground != null) {
				background = buildRoundStateDrawable(attributes, background);
				// A different object means the background was rounded; before Lollipop the pressed
				// layer is rounded too, so it matches the shape.
				if (defaultBackground != background) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						background = buildStateListDrawable(attributes, null, background);
					}
					else {
						Drawable roundedDrawable = createRoundDrawable(attributes, getRippleColorProperty(context, attributes));
						background = buildStateListDrawable(attributes, roundedDrawable, background);
					}
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Any background other than a ripple, or none, becomes the content layer of a new
				// ripple, bounded by the optional rippleMaskDrawable.
				if (background == null || !(background instanceof RippleDrawable)) {
					rippleColor = getRippleColorProperty(context, attributes);
					Drawable rippleMask = attributes.hasValue(R.styleable.Button_rippleMaskDrawable)
							? attributes.getDrawable(R.styleable.Button_rippleMaskDrawable)
							: null;

					background = new RippleDrawable(ColorStateList.valueOf(rippleColor),
													 background,
													 rippleMask);
				}
				else if (attributes.hasValue(R.styleable.Button_colorAccent)) {
					// mutate() gives this view its own drawable state, so recolouring does not
					// affect other views sharing the resource.
					background = background.mutate();
					rippleColor = getRippleColorProperty(context, attributes);
					((RippleDrawable) background).setColor(ColorStateList.valueOf(rippleColor));
				}
			}
			else {
				// An existing StateListDrawable, including one built above, is kept; otherwise a
				// flat accent layer becomes the pressed and focused state.
				if (background == null || !(background instanceof StateListDrawable)) {
					rippleColor = getRippleColorProperty(context, attributes);
					background = buildStateListDrawable(attributes, new ColorDrawable(rippleColor), background);
				}
			}

			// The inset wraps everything built above, shrinking every layer by the same pixel
			// count on each side.
			if (background != null && attributes.hasValue(R.styleable.Button_backgroundPadding)){
				int padding = attributes.getDimensionPixelSize(R.styleable.Button_backgroundPadding, 0);
				background = new InsetDrawable(background, padding);
			}

			view.setBackground(background);
		}
		finally {
			attributes.recycle();
		}
	}

	private static int getRippleColorProperty(Context context, TypedArray attrs)
	{
		// -1 is opaque white as an ARGB int and is returned when neither the view nor the theme
		// sets colorAccent.
		int rippleColor = -1;
		if (attrs.hasValue(R.styleable.Button_colorAccent)) {
			rippleColor = attrs.getColor(R.styleable.Button_colorAccent, rippleColor);
		}
		else {
			TypedValue typedValue = new TypedValue();
			if (context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true)) {
				rippleColor = typedValue.data;
			}
		}
		return rippleColor;
	}

	private static Drawable buildStateListDrawable(TypedArray attrs, Drawable pressedDrawable, Drawable drawable) {
		StateListDrawable statefulDrawable = new StateListDrawable();
		if (attrs.hasValue(R.styleable.Button_disabledBackground)) {
			Drawable disabledDrawable = attrs.getDrawable(R.styleable.Button_disabledBackground);
			disabledDrawable = buildRoundStateDrawable(attrs, disabledDrawable);
			statefulDrawable.addState(new int[] { -android.R.attr.state_enabled }, disabledDrawable);
		}
		else {
			// With no disabled drawable and no pressed layer, the drawable is returned as it is
			// rather than wrapped in a single-state list.
			if (pressedDrawable == null) {
				return drawable;
			}
		}

		// The first matching entry wins, so the disabled entry added above takes precedence, and
		// the empty state set added last matches all remaining states.
		statefulDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
		statefulDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, pressedDrawable);
		statefulDrawable.addState(new int[] { }, drawable);

		return statefulDrawable;
	}

	private static Drawable buildRoundStateDrawable(TypedArray attrs, Drawable drawable)
	{
		// Only a ColorDrawable can be rounded, because its colour is reused for the PaintDrawable;
		// a null or other background throws.
		if (attrs.hasValue(R.styleable.Button_backgroundCornerRadius)) {
			if (drawable == null)
				throw new IllegalStateException("background must be defined to use backgroundCornerRadius state");

			if (!(drawable instanceof ColorDrawable))
				throw new IllegalStateException("background must be set with primitive color to use backgroundCornerRadius state");

			return createRoundDrawable(attrs, ((ColorDrawable) drawable).getColor());
		}

		return drawable;
	}

	private static Drawable createRoundDrawable(TypedArray attrs, int color)
	{
		// The radius is read in whole pixels; for example, 8dp on a screen with density 2.0 gives
		// 16.
		int cornerRadius = attrs.getDimensionPixelSize(R.styleable.Button_backgroundCornerRadius, 0);
		PaintDrawable paintDrawable = new PaintDrawable(color);
		paintDrawable.setCornerRadius(cornerRadius);

		return paintDrawable;
	}
}
