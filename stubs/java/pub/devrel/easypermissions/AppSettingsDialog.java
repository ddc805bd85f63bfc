/*
 * Builder keeps an activity or a fragment, never both, and show starts the settings screen from
 * whichever is set.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Stands in for EasyPermissions' AppSettingsDialog (pub.devrel.easypermissions): show() opens the
 * app's settings screen straight away, for a result that returns to the activity or fragment
 * under the request code (16061 unless set). With no dialog, its texts are not shown.
 */
public class AppSettingsDialog {

    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
        activity = builder.activity;
        fragment = builder.fragment;
        requestCode = builder.requestCode;
    }

    public void show() {
        Context context = fragment != null ? fragment.getContext() : activity;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class Builder {

        private final Activity activity;
        private final Fragment fragment;
        private int requestCode = 16061;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder setRationale(String rationale) {
            return this;
        }

        public Builder setRationale(int rationale) {
            return this;
        }

        public Builder setPositiveButton(int text) {
            return this;
        }

        public Builder setNegativeButton(int text) {
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
