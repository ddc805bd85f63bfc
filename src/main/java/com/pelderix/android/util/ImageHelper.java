package com.pelderix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageHelper {

    public static BitmapFactory.Options getImageBounds(final String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag decodeFile returns null and only fills outWidth and outHeight, so no
        // pixels are allocated. If decoding fails, outWidth is -1 and the sample size falls back
        // to 1.
        options.inJustDecodeBounds = true;
        // Decode just the boundaries
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    public static BitmapFactory.Options getImageBounds(final File imageFile) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decode just the boundaries
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        return options;
    }

    public static int getOptimizedScale(final File imageFile, final int width, final int height, final boolean specified) {
        final BitmapFactory.Options options = getImageBounds(imageFile);
        return calculateInSampleSize(options, width, height, specified);
    }

    public static int calculateInSampleSize(final BitmapFactory.Options options, final int width, final int height, final boolean specified) {
        return calculateInSampleSize(options.outWidth, options.outHeight, width, height, specified);
    }

    /**
     * A width or height of 0 or less leaves that side unconstrained. For a 4000x3000 image with a
     * 1000x1000 limit the ratios are 4 and 3: specified takes 3, which keeps one side at or above
     * its limit, and otherwise 4, which fits both sides.
     */
    public static int calculateInSampleSize(final int outWidth, final int outHeight, final int width, final int height, final boolean specified) {
        int inSampleSize;
        if (height > 0 && width > 0) {
            if (outHeight > height || outWidth > width) {
                final int heightRatio = Math.round((float) outHeight / (float) height);
                final int widthRatio = Math.round((float) outWidth / (float) width);

                inSampleSize = specified ? Math.min(heightRatio, widthRatio) : Math.max(heightRatio, widthRatio);
            } else
                inSampleSize = 1;
        } else if (height > 0) {
            if (outHeight > height)
                inSampleSize = Math.round((float) outHeight / (float) height);
            else
                inSampleSize = 1;
        } else if (width > 0) {
            if (outWidth > width)
                inSampleSize = Math.round((float) outWidth / (float) width);
            else
                inSampleSize = 1;
        } else
            inSampleSize = 1;
        // Rounding can give 0 when both limits are set. For a 2000x100 image with a 1000x1000
        // limit, heightRatio is round(0.1) = 0 and widthRatio is 2, so specified picks 0; this
        // forces it back to 1.
        return inSampleSize > 0 ? inSampleSize : 1;
    }

    public static Drawable decodeImageFromFile(final File imageFile, final int width, final int height, final boolean specified) {
        Drawable drawable;
        try (FileInputStream stream = new FileInputStream(imageFile)) {
            final BitmapFactory.Options boundOptions = getImageBounds(imageFile);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(boundOptions, width, height, specified);
            final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            drawable = new BitmapDrawable(bitmap);
        } catch (final IOException e) {
            // Only a missing file, or a failed close, yields null here.
            drawable = null;
        }
        return drawable;
    }

    public static Bitmap decodeBitmapFromFile(final String filePath, final int width, final int height, final boolean specified) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        // This pass returns null by design; only the dimensions in boundsOptions are used.
        BitmapFactory.decodeFile(filePath, boundsOptions);
        // Calculate inSampleSize
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(boundsOptions, width, height, specified);
        // Decode bitmap with inSampleSize set
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * The values of this field should be a power of two value, e.g., 1, 2, 4, 8... <br/>
     * Note: the decoder uses a final value based on powers of 2, any other value will be rounded down to the nearest power of 2.
     * Setting sample size as 4 can reduce 16 times the memory needs of a bitmap
     */
    public static Bitmap decodeScaledBitmapFromFile(final String filePath, final int scaleFactor) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A value of 1 or less decodes at full size.
        options.inSampleSize = scaleFactor;
        Bitmap imageBitmap;
        try (FileInputStream stream = new FileInputStream(filePath)) {
            imageBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (final IOException e) {
            imageBitmap = null;
        }
        return imageBitmap;
    }
    /**
     * The values of this field should be a power of two value, e.g., 1, 2, 4, 8... <br/>
     * Note: the decoder uses a final value based on powers of 2, any other value will be rounded down to the nearest power of 2.
     * Setting sample size as 4 can reduce 16 times the memory needs of a bitmap
     */
    public static Bitmap decodeScaledBitmapFromFile(final File imageFile, final int scaleFactor) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleFactor;
        Bitmap imageBitmap;
        try (FileInputStream stream = new FileInputStream(imageFile)) {
            imageBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (final IOException e) {
            imageBitmap = null;
        }
        return imageBitmap;
    }

}
