/*
 * Tests how the app uses a location fix for recorded uploads and for the near feed. openFeed seeds
 * the server from stubs/seed.json, logs in as ann and launches MainActivity. answer() replies to
 * the latest permission prompt and checks which permission it asked for, so the tests also pin the
 * prompt order: location first, then RECORD_AUDIO. With a simulated fix, both the user's own
 * upload and the near feed carry "Chicago"; without location permission the upload carries "Los
 * Angeles".
 */
package com.drarafen.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Location updates and their use by uploads and the near feed. */
public class LocationTest extends AppTest {

    private MainActivity openFeed() throws Exception {
        Host.startServer("stubs/seed.json");
        logIn("ann");
        host = Host.launch(MainActivity.class);
        return host.await(MainActivity.class);
    }

    /** The user's answer to the permission prompt shown last. */
    private void answer(Activity activity, String permission, boolean grant) {
        // Only the latest prompt is read, so answer must be called once per prompt, in the order
        // the app asks.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // The grant is given to the application before the callback runs, so permission checks
        // made inside onRequestPermissionsResult match the results passed. A denial grants
        // nothing.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Each permission in the request gets the same result, for example a two-permission
        // request with grant false gets two PERMISSION_DENIED values.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        host.step();
    }

    @Test
    public void fixIsUsedByUploadsAndTheNearFeed() throws Exception {
        MainActivity main = openFeed();
        answer(main, Manifest.permission.ACCESS_COARSE_LOCATION, true);
        answer(main, Manifest.permission.RECORD_AUDIO, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.88);
        fix.setLongitude(-87.63);
        fix.setTime(System.currentTimeMillis());
        // The fix reaches the app through the LocationManager shadow, and only after location was
        // granted above.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.step();
        RecordTest.record(host, 1500);
        assertEquals("Chicago", RecordTest.myMics()[0].getLocation().getCity());
        // The near feed is read straight from the API after the upload; the test expects the city
        // at index 1 to be the fix's city.
        Record[] near = APIService.getInstance().getNearMicsFeed(null, null, 10, "desc").execute().body().getItems();
        assertEquals("Chicago", near[1].getLocation().getCity());
    }

    @Test
    public void withoutLocationRecordingIsAskedNextAndUploadsUseTheDefault() throws Exception {
        MainActivity main = openFeed();
        // With rationale true the location denial is not a permanent one; the test then expects
        // RECORD_AUDIO as the next prompt.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        answer(main, Manifest.permission.ACCESS_COARSE_LOCATION, false);
        answer(main, Manifest.permission.RECORD_AUDIO, true);
        RecordTest.record(host, 1500);
        assertEquals("Los Angeles", RecordTest.myMics()[0].getLocation().getCity());
    }
}
