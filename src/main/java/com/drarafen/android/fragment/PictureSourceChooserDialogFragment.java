/*
 * A dialog that lets the user pick a picture source: the camera or an image from the gallery. A
 * click on either item starts the matching activity from the target fragment with the request code
 * stored in the arguments, so the result goes to that fragment. The static helpers can also be
 * called without the dialog.
 */
package com.drarafen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.drarafen.android.R;

public class PictureSourceChooserDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The camera file Uri and both request codes are stored in the arguments, so they survive
     * recreation of the dialog.
     */
    public static PictureSourceChooserDialogFragment createInstance(Uri cameraFileUri, int cameraRequestCode, int galleryRequestCode) {
        Bundle args = new Bundle();
        args.putParcelable("cameraFileUri", cameraFileUri);
        args.putInt("cameraRequestCode", cameraRequestCode);
        args.putInt("galleryRequestCode", galleryRequestCode);
        PictureSourceChooserDialogFragment fragment = new PictureSourceChooserDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picture_source_chooser, null, false);
        view.findViewById(R.id.picture_source_chooser_item_camera).setOnClickListener(this);
        view.findViewById(R.id.picture_source_chooser_item_gallery).setOnClickListener(this);
        return new AlertDialog.Builder(getContext(), getTheme())
                .setTitle(R.string.dialog_picture_source_chooser_title)
                .setView(view)
                .create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_source_chooser_item_camera:
                // The result goes to the target fragment, which the caller must set. Without one,
                // the helpers below do nothing.
                selectPictureFromCamera(getTargetFragment(), (Uri) getArguments().getParcelable("cameraFileUri"), getArguments().getInt("cameraRequestCode"));
                break;
            case R.id.picture_source_chooser_item_gallery:
                selectPictureFromGallery(getTargetFragment(), getArguments().getInt("galleryRequestCode"));
                break;
        }
        // Dismisses after any click, whether or not an activity was started.
        dismiss();
    }

    /**
     * Returns true only if the device reports some camera and an app resolves the capture intent.
     * A camera without a capture app gives false.
     */
    public static boolean canTakePictureFromCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            return intent.resolveActivity(packageManager) != null;
        }
        return false;
    }

    public static void selectPictureFromCamera(Fragment fragment, Uri fileUri, int requestCode) {
        // Returns without starting anything if there is no fragment to receive the result or no
        // file to write to.
        if (fragment == null || fileUri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture app writes the full image to fileUri, and the write grant lets it write
        // there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void selectPictureFromGallery(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Asks for any image type through a content picker.
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

}
