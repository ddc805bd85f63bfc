/*
 * Every constructor calls ViewHelper.initButtonView after the superclass constructor has set the
 * default background, which it may replace; with a null AttributeSet the background is left
 * unchanged.
 */
package android.maview;

import android.content.Context;
import android.maview.util.ViewHelper;
import android.util.AttributeSet;

public class Button extends android.widget.Button
{
	public Button(Context context)
	{
		super(context);

		ViewHelper.initButtonView(this, context, null);
	}

	public Button(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewHelper.initButtonView(this, context, attrs);
	}

	public Button(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		ViewHelper.initButtonView(this, context, attrs);
	}
}
