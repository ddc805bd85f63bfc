/*
 * Every constructor calls ViewHelper.initButtonView once the superclass has set its default
 * background, which it may then wrap or replace; with a null AttributeSet the background stays
 * unchanged.
 */
package android.maview;

import android.content.Context;
import android.maview.util.ViewHelper;
import android.util.AttributeSet;

public class ImageButton extends android.widget.ImageButton
{
	public ImageButton(Context context)
	{
		super(context);

		ViewHelper.initButtonView(this, context, null);
	}

	public ImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewHelper.initButtonView(this, context, attrs);
	}

	public ImageButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		ViewHelper.initButtonView(this, context, attrs);
	}
}
