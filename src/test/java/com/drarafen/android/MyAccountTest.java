/*
 * Drives the account screen through Robolectric: picking a profile picture from the gallery or
 * from the camera, renaming, and changing the password. Each test signs in through open, acts on
 * views found by id in the top activity, and hands external results back with receiveResult. It
 * then checks the dialog shown and the user state saved afterwards. Both picture tests use the
 * placeholder PNG bytes read in the constructor as the image that comes back from the gallery or
 * the camera.
 */
package com.drarafen.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.drarafen.android.activity.MyAccountActivity;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.EmailAuthenticateBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bytes of the app's own placeholder PNG, read once per test instance. The path is relative,
     * so the tests must run with the module directory as the working directory.
     */
    private final byte[] png;

    public MyAccountTest() throws IOException {
        png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/profile_placeholder.png"));
    }

    @Test
    public void renamesAndSavesGalleryPictureCroppedAskedAgainAfterARefusal() throws Exception {
        Activity account = open("ann");
        EditText email = text(R.id.my_account_email);
        // The signed-in user's email is shown, but the field can't be edited.
        assertTrue("ann@example.com".contentEquals(email.getText()) && !email.isEnabled());
        host.click(R.id.my_account_change_pic);
        // The first answer, with false first, is the refusal the test name refers to. The picture
        // button must then ask for the permissions again.
        host.answerPermissions(false, true);
        // asked again on the same screen
        host.click(R.id.my_account_change_pic);
        host.answerPermissions(true, true);
        // Fails unless the last intent that left the app asked for content, the gallery pick.
        Intent gallery = lastExternal(Intent.ACTION_GET_CONTENT);
        // the gallery app hands back a content uri of the picked picture
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on each call, so the screen can open the uri more than
        // once and still read the whole PNG.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        host.await(MyAccountActivity.class);
        text(R.id.my_account_name).setText("Annie");
        host.click(R.id.my_account_save);
        assertDialog(app.getString(R.string.my_account_save_success));
        assertEquals("Annie", Session.getUser().getUsername());
        // The saved picture, read back from its URL, must be 300 pixels wide after the crop.
        assertEquals(300, ImageIO.read(new URL(Session.getUser().getImageUrl())).getWidth());
    }

    @Test
    public void cameraPictureIsCroppedSavedAndItsFilesRemovedOnClose() throws Exception {
        ShadowPackageManager device = shadowOf(app.getPackageManager());
        // Declares a camera feature and an activity that resolves ACTION_IMAGE_CAPTURE, so a
        // capture intent has a target on this device.
        device.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = device.addActivityIfNotPresent(new ComponentName("com.example.camera", "com.example.camera.Shoot"));
        device.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity account = open("ann");
        host.click(R.id.my_account_change_pic);
        host.answerPermissions(true, true);
        // Picks the camera entry of the picture source dialog that opened after the permissions
        // were granted.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_source_chooser_item_camera).performClick();
        host.step();
        Intent shoot = lastExternal(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app writes its photo where it was asked to
        try (OutputStream out = app.getContentResolver().openOutputStream(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png);
        }
        // No result data is passed, since the photo is already at the EXTRA_OUTPUT uri written
        // above.
        shadowOf(account).receiveResult(shoot, Activity.RESULT_OK, null);
        host.await(MyAccountActivity.class);
        host.click(R.id.my_account_save);
        assertDialog(app.getString(R.string.my_account_save_success));
        assertEquals(300, ImageIO.read(new URL(Session.getUser().getImageUrl())).getHeight());
        host.click(R.id.my_account_close);
        // Closing must leave the app's external pictures directory empty, so the photo files made
        // for the capture are gone.
        assertArrayEquals(new String[0], app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list());
    }

    @Test
    public void passwordChangeNeedsCurrentPasswordAndMatchingConfirmation() throws Exception {
        open("bob");
        text(R.id.my_account_new_password).setText("newpass123");
        // The confirmation is one character short of the new password. No current password is
        // given, so the first save shows two field errors at once.
        text(R.id.my_account_confirm_password).setText("newpass12");
        host.click(R.id.my_account_save);
        assertEquals(app.getString(R.string.my_account_current_password_empty), layout(R.id.my_account_current_password).getError());
        assertEquals(app.getString(R.string.my_account_confirm_password_invalid), layout(R.id.my_account_confirm_password).getError());
        text(R.id.my_account_current_password).setText("wrongpass1");
        text(R.id.my_account_confirm_password).setText("newpass123");
        host.click(R.id.my_account_save);
        // A wrong current password passes the local checks and is refused with this literal text,
        // not a string resource.
        assertDialog("Current password is invalid");
        // Dismissed so that the next assertDialog waits for a newly shown dialog instead of
        // matching at once on this one.
        ShadowDialog.getLatestDialog().dismiss();
        text(R.id.my_account_current_password).setText("secret123");
        host.click(R.id.my_account_save);
        assertDialog(app.getString(R.string.my_account_save_success));
        // Signing in through the API proves that the server accepts only the new password now.
        assertFalse(signIn("secret123"));
        assertTrue(signIn("newpass123"));
    }

    private Activity open(String name) throws Exception {
        logIn(name);
        host = Host.launch(MyAccountActivity.class);
        return host.await(MyAccountActivity.class);
    }

    /**
     * Uses bob's address, so it only fits the password test, which opens the screen as bob.
     */
    private static boolean signIn(String password) throws IOException {
        return APIService.getInstance().authenticateEmail(new EmailAuthenticateBody("bob@example.com", password)).execute().isSuccessful();
    }

    /**
     * Takes the most recent intent that the host saw leave the app, and fails if its action
     * differs.
     */
    private Intent lastExternal(String action) {
        Intent intent = host.external.get(host.external.size() - 1);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /**
     * Polls for up to 10000 ms until the latest dialog is showing, then searches the texts of its
     * whole window for the message.
     */
    private void assertDialog(String message) {
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(message));
    }

    /**
     * These ids name TextInputLayouts. Errors are read from the layout, and typed text from its
     * EditText.
     */
    private TextInputLayout layout(int id) {
        return (TextInputLayout) host.top().findViewById(id);
    }

    private EditText text(int id) {
        return layout(id).getEditText();
    }
}
