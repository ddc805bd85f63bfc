package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the cropper library's crop screen (com.theartofdev.edmodo.cropper, not served):
 * with no user to frame the crop, it cuts the centre of the picked image to the requested aspect
 * ratio, scales it to the requested size and writes it in the requested format (else JPEG) to the
 * output uri (else a file in the cache dir). The result is RESULT_OK with that uri as its data, or
 * RESULT_CANCELED when the image cannot be read or written.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            Bitmap bitmap;
            InputStream input = getContentResolver().openInputStream(request.getData());
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
            if (bitmap == null) {
                throw new IOException("Not an image: " + request.getData());
            }
            int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
            int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            if (aspectX > 0 && aspectY > 0) {
                int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
                int height = Math.min(bitmap.getHeight(), bitmap.getWidth() * aspectY / aspectX);
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                        (bitmap.getHeight() - height) / 2, width, height);
            }
            int width = request.getIntExtra(CropImage.EXTRA_WIDTH, 0);
            int height = request.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            String formatName = request.getStringExtra(CropImage.EXTRA_FORMAT);
            Bitmap.CompressFormat format = formatName != null
                    ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
            Uri output = request.getParcelableExtra(CropImage.EXTRA_OUTPUT);
            if (output == null) {
                output = Uri.fromFile(File.createTempFile("cropped", "." + format.name().toLowerCase(), getCacheDir()));
            }
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                bitmap.compress(format, request.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException e) {
            Log.e("CropImageActivity", "Cannot crop " + request.getData(), e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
