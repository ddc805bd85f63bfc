package com.drarafen.android.image;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * The app's default displayer: every loaded picture is shown as a circle, without a stroke.
 */
public class AppRoundedImageDisplayer extends CircleBitmapDisplayer {
}
