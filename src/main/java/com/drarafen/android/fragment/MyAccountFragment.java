/*
 * Lets a logged-in user edit their name, replace their profile picture and optionally change their
 * password, then sends the changes through two chained loaders. Picking a picture is a chain of
 * activity results: a storage permission check, then either a source chooser dialog or the
 * gallery, then a square crop written to pictureCropFile. Whether that crop file exists decides
 * which URI is uploaded. Saving validates the fields and runs the profile update loader; only
 * after it succeeds does the password loader start, and only if a new password was typed. The
 * three picture fields survive recreation through the saved state bundle.
 */
package com.drarafen.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.AlertDialogFragment;
import com.pelderix.android.support.task.AlertDialogTask;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.validation.FocusViewValidateListener;
import com.pelderix.android.validation.ValidateManager;
import com.pelderix.android.validation.validator.EmptyTextValidator;
import com.pelderix.android.validation.validator.LimitLenTextValidator;
import com.pelderix.android.validation.validator.NotEmptyValidatorList;
import com.pelderix.android.validation.validator.PatternValidator;
import com.pelderix.android.validation.validator.Validator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.loader.MyAccountUpdateLoader;
import com.drarafen.android.loader.MyAccountUpdatePasswordLoader;
import com.drarafen.android.model.User;
import com.drarafen.android.util.ImageUtils;
import com.drarafen.android.validation.InputLayoutValidateViewHolder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MyAccountFragment extends BaseLoaderFragment implements EasyPermissions.PermissionCallbacks
{
    private static final int ID_REQUEST_SELECT_GALLERY_PICTURE = 1001;
    private static final int ID_REQUEST_TAKE_CAMERA_PICTURE    = 1002;
    /**
     * Reuses the crop library's own request code so its result can be recognised in
     * onActivityResult next to the codes below.
     */
    private static final int ID_REQUEST_CROP_IMAGE             = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;

    /**
     * 1050 tags the runtime permission request, while 1060 tags the return from the system app
     * settings screen opened after a permanent denial.
     */
    private static final int ID_REQUEST_GALLERY_PERMISSION        = 1050;
    private static final int ID_REQUEST_ENABLE_GALLERY_PERMISSION = 1060;

    /**
     * Shared across view lifetimes and cleared both in onCreateView and in onDestroyView, so the
     * holders it keeps never refer to views from an earlier layout.
     */
    private final ValidateManager validator = new ValidateManager(new FocusViewValidateListener(3));

    private Unbinder unbinder;

    @BindView(R.id.my_account_change_pic) ImageButton   picView;
    @BindView(R.id.my_account_name)       TextInputLayout nameView;
    @BindView(R.id.my_account_email)      TextInputLayout emailView;

    @BindView(R.id.my_account_current_password) TextInputLayout currentPasswordView;
    @BindView(R.id.my_account_new_password)     TextInputLayout newPasswordView;
    @BindView(R.id.my_account_confirm_password) TextInputLayout confirmPasswordView;

    /**
     * pictureCameraFile is the file the camera app writes to, and pictureCropFile is the crop
     * output. pictureUri holds the last uncropped selection, which is used as a fallback while no
     * crop file exists.
     */
    private File pictureCropFile, pictureCameraFile;
    private Uri  pictureUri;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The camera and crop screens run in other activities, so this fragment can be recreated
        // before their results arrive. Without these entries, onActivityResult would find null
        // files.
        outState.putSerializable("pictureCropFile", pictureCropFile);
        outState.putSerializable("pictureCameraFile", pictureCameraFile);
        outState.putParcelable("pictureUri", pictureUri);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            pictureCropFile = (File) savedInstanceState.getSerializable("pictureCropFile");
            pictureCameraFile = (File) savedInstanceState.getSerializable("pictureCameraFile");

            pictureUri = savedInstanceState.getParcelable("pictureUri");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.my_account, container, false);
        unbinder = ButterKnife.bind(this, view);

        validator.clear();

        // When nobody is logged in, the view is returned bare, without listeners, validators or
        // user data, so Session.getUser() below is never reached.
        if (!Session.isLogged()) {
            return view;
        }

        // Next or Enter on the name field jumps straight to the current password and skips the
        // email field. onSaveClick sends the session email rather than the email field's text.
        nameView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT || ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    currentPasswordView.requestFocusFromTouch();
                    return true;
                }
                return false;
            }
        });

        validator.add(new InputLayoutValidateViewHolder(nameView))
          .addValidator(new EmptyTextValidator().withMessage(R.string.sign_up_name_empty));

        // A password must have at least Constants.MIN_PASSWORD_LENGTH characters and contain both
        // a letter and a digit in either order. For example, "abc123" and "1abc" match the
        // pattern, but "abcdef" does not.
        validator
          .add(new InputLayoutValidateViewHolder(currentPasswordView))
          .addValidator(new NotEmptyValidatorList().withValidators(
            new LimitLenTextValidator().withMinLen(Constants.MIN_PASSWORD_LENGTH, R.string.sign_up_password_invalid),
            new PatternValidator(Pattern.compile(".*?(\\d.*[a-z]|[a-z].*?\\d).*", Pattern.CASE_INSENSITIVE))
              .withMessage(R.string.sign_up_password_invalid)))
          .addValidator(new Validator<String>()
          {
              @Override
              public boolean validate(String data)
              {
                  if (newPasswordView == null) {
                      return true;
                  }
                  return !(newPasswordView.getEditText().getText().length() != 0 && data.length() <= 0);
              }

              @Override
              public String getValidationMessage(Context context)
              {
                  return context.getString(R.string.my_account_current_password_empty);
              }
          });

        validator
          .add(new InputLayoutValidateViewHolder(newPasswordView))
          .addValidator(new NotEmptyValidatorList().withValidators(
            new LimitLenTextValidator().withMinLen(Constants.MIN_PASSWORD_LENGTH, R.string.sign_up_password_invalid),
            new PatternValidator(Pattern.compile(".*?(\\d.*[a-z]|[a-z].*?\\d).*", Pattern.CASE_INSENSITIVE))
              .withMessage(R.string.sign_up_password_invalid)));

        validator
          .add(new InputLayoutValidateViewHolder(confirmPasswordView))
          .addValidator(new Validator<String>() {
              @Override
              public boolean validate(String data) {
                  if (newPasswordView == null) {
                      return true;
                  }
                  if (newPasswordView.getEditText().getText().length() != 0) {
                      if (!data.equals(newPasswordView.getEditText().getText().toString())) {
                          return false;
                      }
                  }
                  return true;
              }

              @Override
              public String getValidationMessage(Context context) {
                  return context.getString(R.string.my_account_confirm_password_invalid);
              }
          });

        //load user
        User user     = Session.getUser();
        // Prefers an existing crop file, then a pending selection, then the server image. A
        // picture chosen before a rotation therefore stays visible instead of reverting to the
        // stored one.
        Uri  imageUri = getPictureUri();

        String imageUrl = null;
        if (imageUri != null) {
            imageUrl = imageUri.toString();
        }
        else {
            imageUrl = user.getImageUrl();
        }

        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, picView);
        }

        // Fills the fields only on first creation, so text the user typed and the framework
        // restored is not overwritten.
        if (savedInstanceState == null) {
            nameView.getEditText().setText(user.getUsername());
            emailView.getEditText().setText(user.getEmail());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Registration here pairs with the unregister in onDestroyView, so each view lifetime
        // subscribes exactly once to the retry events handled by onDialogRetry.
        EventBus.register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //restore Fragment Target for Dialog
        Fragment fragment = getFragmentManager().findFragmentByTag("selectPictureSource");
        if (fragment != null) {
            fragment.setTargetFragment(this, 1);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }

        EventBus.unregister(this);

        validator.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            // Coming back from the settings screen, the permission is checked again and selection
            // resumes only if it was granted.
            case ID_REQUEST_ENABLE_GALLERY_PERMISSION:
                if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    selectPicture();
                }
                break;
            case ID_REQUEST_SELECT_GALLERY_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    onPictureSelected(data.getData());
                }
                break;
            // A successful camera shot is passed to cropping through the pre-created file's URI. A
            // cancelled shot deletes the unused file.
            case ID_REQUEST_TAKE_CAMERA_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    onPictureSelected(ImageUtils.getAppFileUri(pictureCameraFile));
                }
                else {
                    FileUtils.deleteQuietly(pictureCameraFile);
                }
                break;
            // On a failed or cancelled crop, the crop file is removed so getPictureUri falls back
            // to the uncropped pictureUri.
            case ID_REQUEST_CROP_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    onPictureCropped();
                }
                else {
                    FileUtils.deleteQuietly(pictureCropFile);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions sorts the results and calls back onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        if (requestCode == ID_REQUEST_GALLERY_PERMISSION) {
            selectPicture();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        if (requestCode == ID_REQUEST_GALLERY_PERMISSION) {
            // The settings screen is offered only after a "don't ask again" denial. Its return
            // arrives in onActivityResult with ID_REQUEST_ENABLE_GALLERY_PERMISSION.
            if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AppSettingsDialog dialog = new AppSettingsDialog.Builder(this)
                  .setRequestCode(ID_REQUEST_ENABLE_GALLERY_PERMISSION)
                  .setRationale(R.string.permissions_gallery)
                  .setPositiveButton(R.string.dialog_button_yes)
                  .setNegativeButton(R.string.dialog_button_cancel)
                  .build();

                dialog.show();
            }
        }
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args)
    {
        showPreloader();

        // restartLoader, unlike initLoader, always starts a fresh load with the new arguments, so
        // repeated saves and retries are not answered with a cached result.
        getLoaderManager().restartLoader(id, args, MyAccountFragment.this);
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args)
    {

    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle bundle)
    {
        // Only the profile and password loaders are valid ids; any other id throws.
        switch (id) {
            case MyAccountUpdateLoader.ID:
                return new MyAccountUpdateLoader(getContext(), bundle);

            case MyAccountUpdatePasswordLoader.ID:
                return new MyAccountUpdatePasswordLoader(getContext(), bundle);

            default:
                throw new IllegalArgumentException("Loader not supported: " + id);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result)
    {
        // Returns before touching views or the loader manager once the fragment is no longer
        // usable.
        if (!isFragmentValid()) {
            return;
        }

        hidePreloader();

        // Destroying the finished loader keeps its result from being delivered again when the
        // fragment reattaches to the loader manager.
        getLoaderManager().destroyLoader(loader.getId());

        if (result.isSuccess()) {
            switch (loader.getId()) {
                case MyAccountUpdateLoader.ID:
                    onProfileUpdated((User) result.getData());
                    break;

                case MyAccountUpdatePasswordLoader.ID:
                    onPasswordUpdated();
                    break;
            }
        }
        else {
            // Failures go to the base class. A retry from the resulting dialog returns through
            // onDialogRetry.
            processLoaderError(loader, result);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event)
    {
        // match filters out retry events meant for other subscribers. A matching event reruns the
        // same loader id with the same arguments.
        if (event.match(this)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    public void onFinishActivity()
    {
        // Removes both temporary picture files; deleteQuietly returns quietly for null or missing
        // files.
        FileUtils.deleteQuietly(pictureCropFile);
        FileUtils.deleteQuietly(pictureCameraFile);
    }

    @OnClick(R.id.my_account_close)
    public void onCloseClick()
    {
        getActivity().finish();
    }

    @OnClick(R.id.my_account_change_pic)
    public void onChangePicClick()
    {
        selectPicture();
    }

    @OnClick(R.id.my_account_save)
    public void onSaveClick()
    {
        // Stops with no request when any registered field fails validation.
        if (!validator.validate(getContext())) {
            return;
        }

        // This local variable shadows the field and resolves to the crop file, then the raw
        // selection, then null. The last argument is true whenever no crop file exists.
        Uri pictureUri = getPictureUri();

        requestActionWithInternet(MyAccountUpdateLoader.ID, MyAccountUpdateLoader.createArguments(
          nameView.getEditText().getText().toString(),
          Session.getUser().getEmail(),
          pictureUri,
          (pictureCropFile == null || !pictureCropFile.exists())
        ));
    }

    private void onProfileUpdated(User user)
    {
        // Once the upload succeeds, the crop file is deleted and both picture fields are reset, so
        // a later save does not send the same image again.
        FileUtils.deleteQuietly(pictureCropFile);

        pictureCropFile = null;
        pictureUri = null;

        ImageLoader.getInstance().displayImage(user.getImageUrl(), picView);

        // The password change is chained after the profile update. With no new password typed, the
        // flow skips directly to the success step, so each save shows exactly one success dialog.
        if (newPasswordView.getEditText().getText().length() > 0) {
            requestActionWithInternet(MyAccountUpdatePasswordLoader.ID, MyAccountUpdatePasswordLoader.createArguments(
              currentPasswordView.getEditText().getText().toString(),
              newPasswordView.getEditText().getText().toString()
            ));
        }
        else {
            onPasswordUpdated();
        }
    }

    private void onPasswordUpdated()
    {
        // Posted to the handler, so the dialog is shown after onLoadFinished has returned rather
        // than during it.
        handler.post(AlertDialogTask.newInstance(this, new AlertDialogFragment.Builder().setMessage(getString(R.string.my_account_save_success))));
    }

    @Nullable
    private Uri getPictureUri()
    {
        if (pictureCropFile != null && pictureCropFile.exists()) {
            return Uri.fromFile(pictureCropFile);
        }
        return pictureUri;
    }

    private void onPictureSelected(Uri imageUri)
    {
        // pictureUri is set before cropping, so a cancelled crop still leaves the uncropped image
        // to show and upload.
        pictureUri = imageUri;

        ImageLoader.getInstance().displayImage(imageUri.toString(), picView);

        // Any earlier crop is deleted and a new name is built from the current time. If no file
        // can be created, cropping is skipped and the raw selection stays in use.
        FileUtils.deleteQuietly(pictureCropFile);

        pictureCropFile = ImageUtils.getNewFile("cropped_" + System.currentTimeMillis(), null, "png");

        if (pictureCropFile == null) {
            return;
        }

        // Produces a 1:1 image of USER_PICTURE_UPLOAD_SIZE on each side as PNG into
        // pictureCropFile. The result arrives in onActivityResult as ID_REQUEST_CROP_IMAGE.
        CropImage.activity(imageUri)
          .setCropShape(CropImageView.CropShape.RECTANGLE)
          .setAspectRatio(1, 1)
          .setRequestedSize(Constants.USER_PICTURE_UPLOAD_SIZE, Constants.USER_PICTURE_UPLOAD_SIZE)
          .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
          .setOutputCompressQuality(80)
          .setOutputUri(Uri.fromFile(pictureCropFile))
          .start(getContext(), this);
    }

    private void onPictureCropped()
    {
        // Normally resolves to the fresh crop file; otherwise it falls back to the pictureUri set
        // in onPictureSelected.
        ImageLoader.getInstance().displayImage(getPictureUri().toString(), picView);
    }

    protected void selectPicture()
    {
        // Without READ_EXTERNAL_STORAGE, the method asks for it and returns. A grant comes back
        // through onPermissionsGranted, which calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(this, getString(R.string.permissions_gallery), ID_REQUEST_GALLERY_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
        }

        // The camera file is created before the chooser opens because its URI is handed to the
        // camera app. If creating the file or showing the dialog throws, the flow drops through to
        // a plain gallery pick.
        if (PictureSourceChooserDialogFragment.canTakePictureFromCamera(getContext())) {
            try {
                File cameraFile = pictureCameraFile = ImageUtils.getNewImageFile("camera_" + System.currentTimeMillis());

                PictureSourceChooserDialogFragment dialog = PictureSourceChooserDialogFragment
                  .createInstance(ImageUtils.getAppFileUri(cameraFile), ID_REQUEST_TAKE_CAMERA_PICTURE, ID_REQUEST_SELECT_GALLERY_PICTURE);

                dialog.setTargetFragment(this, 1);
                dialog.show(getFragmentManager(), "selectPictureSource");
                return;
            }
            catch (Exception ignored) {
            }
        }
        PictureSourceChooserDialogFragment.selectPictureFromGallery(this, ID_REQUEST_SELECT_GALLERY_PICTURE);
    }
}
