/*
 * Sends a profile update of username, email and an optional picture, returning the updated User.
 * createArguments packs the keys that createRequest later reads. When an image Uri is given, its
 * bytes are read through the content resolver and turned into a base64 string with a PNG data-URI
 * prefix. The "crop" flag chooses between getCroppedImageOutputStream, which may downsample and
 * rotate the image, and getImageOutputStream, which copies the raw bytes. The cropped path falls
 * back to the raw copy whenever re-encoding is not needed or decoding fails.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.drarafen.android.App;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.UpdateUserBody;
import com.drarafen.android.service.model.UserHolderBody;
import com.drarafen.android.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;

public class MyAccountUpdateLoader extends BaseUserLoader<User> {

    public static final int ID = 800;

    public static Bundle createArguments(String username, String email, Uri image, boolean resize) {
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("email", email);
        args.putParcelable("image", image);
        // The resize argument is stored under the key "crop", which is the key createRequest
        // checks.
        args.putBoolean("crop", resize);
        return args;
    }

    public MyAccountUpdateLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<User> createRequest(Bundle args) throws Exception {
        Uri userImage = args.getParcelable("image");
        String pictureBase64 = null;

        if (userImage != null) {
            ByteArrayOutputStream bos = null;

            if (args.getBoolean("crop")) {
                bos = getCroppedImageOutputStream(userImage);
            } else {
                bos = getImageOutputStream(userImage);
            }

            // bos is null only when the content resolver gave no stream; pictureBase64 then stays
            // null and the update goes out without a picture.
            if (bos != null) {
                pictureBase64 = "data:image/png;base64," + Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            }
        }

        return APIService.getInstance().updateUser(new UserHolderBody<>(new UpdateUserBody(
                args.getString("username"),
                args.getString("email"),
                pictureBase64
        )));
    }

    @Nullable
    private ByteArrayOutputStream getCroppedImageOutputStream(@NonNull Uri userImage) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width, height and MIME type into options without allocating
        // pixels, so it can size the real decode.
        options.inJustDecodeBounds = true;

        decodeBitmapStream(userImage, options);
        // The sample size aims at a 300x300 target using CROP scaling and power-of-two steps. A
        // source already at or below that size gets 1.
        int sampleSize = ImageSizeUtils.computeImageSampleSize(new ImageSize(options.outWidth, options.outHeight), new ImageSize(300, 300), ViewScaleType.CROP, true);
        int rotation = ImageUtils.getImageRotation(userImage);

        // With no downsampling, no rotation, and a PNG or unknown MIME type, the original bytes
        // are sent unchanged rather than decoded and re-encoded.
        if (sampleSize < 2 && !ImageUtils.shouldRotateImage(rotation) && (options.outMimeType == null || options.outMimeType.endsWith("png"))) {
            return getImageOutputStream(userImage);
        }

        BitmapFactory.Options croppedOptions = new BitmapFactory.Options();
        croppedOptions.inSampleSize = sampleSize;

        // Decodes again on a fresh stream, this time with pixels, reduced by inSampleSize.
        Bitmap croppedImage = decodeBitmapStream(userImage, croppedOptions);
        if (croppedImage == null) {
            return getImageOutputStream(userImage);
        }

        // rotateBitmap may return null; the raw bytes are then used instead.
        croppedImage = ImageUtils.rotateBitmap(rotation, croppedImage);
        if (croppedImage == null) {
            return getImageOutputStream(userImage);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect. The bitmap is recycled right
        // after compressing, because only bos is used from here on.
        croppedImage.compress(Bitmap.CompressFormat.PNG, 80, bos);
        croppedImage.recycle();

        return bos;
    }

    @Nullable
    private ByteArrayOutputStream getImageOutputStream(@NonNull Uri userImage) throws IOException {
        InputStream is = null;

        try {
            is = App.getContext().getContentResolver().openInputStream(userImage);
            // openInputStream may return null; null goes back to createRequest, which then omits
            // the picture.
            if (is == null) {
                return null;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IOUtils.copy(is, bos);
            return bos;
        } finally {
            // closeQuietly also copes with is still being null if openInputStream threw.
            IOUtils.closeQuietly(is);
        }
    }

    @Nullable
    private static Bitmap decodeBitmapStream(@NonNull Uri userImage, @Nullable BitmapFactory.Options options) throws FileNotFoundException {
        // Each call opens a new stream, because the bounds-only pass consumes and closes the one
        // it used.
        InputStream is = App.getContext().getContentResolver().openInputStream(userImage);
        if (is == null) {
            return null;
        }

        try {
            // With inJustDecodeBounds set, decodeStream returns null and only fills the options'
            // out fields.
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

}
