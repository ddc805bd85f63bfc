/*
 * Provides image helpers for display, file creation, EXIF orientation and content-URI path lookup.
 * getImageRotation(Uri) reads the EXIF orientation code from a content stream on Android N and
 * later. Otherwise it resolves the URI to a file path through getImagePathFromUri and its two
 * MediaStore queries. shouldRotateImage and rotateBitmap then decide on and apply the matching
 * transform. New files are placed in the app's pictures directory, and getAppFileUri can turn them
 * into shareable URIs.
 */
package com.drarafen.android.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.pelderix.android.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.drarafen.android.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImageUtils {

    /**
     * If the URL already has a file in the loader's disk cache, cacheOnlyOptions are used;
     * otherwise defaultOptions are used. A null URL goes straight to the loader with the default
     * options.
     */
    public static void displayImage(@Nullable String imageUrl, @NonNull ImageView imageView,
                                    @Nullable DisplayImageOptions defaultOptions,
                                    @Nullable DisplayImageOptions cacheOnlyOptions) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if(imageUrl == null) {
            imageLoader.displayImage(null, imageView, defaultOptions);
        } else {
            File imageFile = DiskCacheUtils.findInCache(imageUrl, imageLoader.getDiskCache());
            if(imageFile != null && imageFile.exists()) {
                imageLoader.displayImage(imageUrl, imageView, cacheOnlyOptions);
            } else {
                imageLoader.displayImage(imageUrl, imageView, defaultOptions);
            }
        }
    }

    public static Uri getAppFileUri(File file) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under a path that provider exposes; otherwise FileProvider throws.
        return FileProvider.getUriForFile(App.getContext(), "com.drarafen.android.provider", file);
    }

    /**
     * Returns an EXIF orientation code, not degrees. Any exception while opening the stream gives
     * 0, the same value as ORIENTATION_UNDEFINED. A null stream, or a platform older than N, falls
     * through to the file path lookup.
     */
    public static int getImageRotation(@NonNull final Uri path) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream is = null;
            try {
                is = App.getContext().getContentResolver().openInputStream(path);
                if (is != null) {
                    return getImageRotation(is);
                }
            } catch (Exception e) {
                return 0;
            } finally {
                // This runs after the return value is computed, so the stream is closed on every
                // path, and closeQuietly accepts null.
                IOUtils.closeQuietly(is);
            }
        }

        String imagePath = getImagePathFromUri(path);
        return getImageRotation(imagePath);
    }

    /**
     * The InputStream constructor of ExifInterface exists only from API 24. An unreadable stream
     * is logged and yields 0. The caller opens and closes the stream.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getImageRotation(@NonNull final InputStream imageStream) {
        int result;
        try {
            ExifInterface ei = new ExifInterface(imageStream);
            result = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            result = 0;
            Logger.error("ImageUtils", "Failed to get orientation for image");
        }
        return result;
    }

    public static int getImageRotation(@NonNull final String imagePath) {
        int result;
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            result = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            result = 0;
            Logger.error("ImageUtils", "Failed to get orientation for image");
        }
        return result;
    }

    /**
     * Maps an EXIF orientation code to a matrix. A rotation of -90 equals a 270-degree turn. The
     * mirrored cases apply the horizontal flip after the rotation; for example, FLIP_VERTICAL is a
     * 180-degree turn followed by a left-right mirror.
     */
    public static Bitmap rotateBitmap(final int orientation, Bitmap bmp) {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            default:
                // Codes with no transform, including NORMAL and UNDEFINED, return the very same
                // bitmap without copying it.
                return bmp;
        }
        try {
            Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            // On success the source bitmap is recycled, so callers must use only the returned one.
            // If memory runs out, the original is returned unrecycled.
            bmp.recycle();
            return result;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return bmp;
    }

    public static boolean shouldRotateImage(final int orientation) {
        // Both UNDEFINED and NORMAL mean no transform, so the 0 returned on read errors also skips
        // rotation.
        return orientation != ExifInterface.ORIENTATION_UNDEFINED && orientation != ExifInterface.ORIENTATION_NORMAL;
    }

    @Nullable
    public static File getNewImageFile(String prefix) {
        return getNewFile(prefix, null, "jpg");
    }

    /**
     * Builds the name from prefix, then suffix, then "." and ext, skipping any null part; for
     * example, getNewImageFile("IMG_1") gives "IMG_1.jpg". Only the directory is created, not the
     * file, and the same name yields the same path every time.
     */
    @Nullable
    public static File getNewFile(String prefix, String suffix, String ext) {
        StringBuilder builder = new StringBuilder(128);
        if(prefix != null) {
            builder.append(prefix);
        }
        if(suffix != null) {
            builder.append(suffix);
        }
        if(ext != null) {
            builder.append('.');
            builder.append(ext);
        }
        // External app storage may be unavailable and return null, in which case a Pictures folder
        // under the internal app files is used.
        File appDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(appDir == null) {
            appDir = new File(App.getContext().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if(!appDir.exists()) {
            appDir.mkdirs();
        }
        return new File(appDir, builder.toString());
    }

    /**
     * Asks the provider behind the URI for its DATA column and returns the first row's value. It
     * returns null if the query gives no cursor or no rows, and getColumnIndexOrThrow throws if
     * that column is missing.
     */
    @Nullable
    private static String getPathForPreV19(Uri uri) {
        String result = null;

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = App.getContext().getContentResolver().query(uri, proj, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    result = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    private static String getPathForV19AndUp(Uri uri) {
        String result = null;

        // Document ids have the form "type:id", and the part after ':' is used as the MediaStore
        // _ID, e.g. "image:42" gives "42". An id without a type, such as the Downloads provider's
        // "42", names no MediaStore row, so the document itself is asked for its path.
        String wholeID = DocumentsContract.getDocumentId(uri);
        if (wholeID.indexOf(':') < 0) {
            return getPathForPreV19(uri);
        }
        String id = wholeID.split(":")[1];

        String[] column = { MediaStore.Images.Media.DATA };

        String sel = MediaStore.Images.Media._ID + "=?";

        // Looks the id up among external images; if no row matches, the result stays null.
        Cursor cursor = App.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
                new String[]{ id }, null);

        if(cursor != null) {
            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                result = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return result;
    }

    public static String getImagePathFromUri(@NonNull final Uri uri) {
        String result;
        // file: URIs already carry the path. Other URIs are treated as documents only on KitKat
        // and later, and only when their string contains com.android.providers. Everything else,
        // such as a plain MediaStore content URI, is queried directly for its DATA column.
        if(uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
            result = uri.getPath();
        } else {
            boolean isAndroidProvider = String.valueOf(uri).contains("com.android.providers");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isAndroidProvider) {
                result = getPathForV19AndUp(uri);
            } else {
                result = getPathForPreV19(uri);
            }
        }
        return result;
    }

}
