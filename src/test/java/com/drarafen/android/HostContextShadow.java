package com.drarafen.android;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Tells the Host of each service start and stop the app asks for, which Robolectric only records.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Host.serviceRequests.add(new Intent(service));
        return super.startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        Host.serviceRequests.add(new Intent(name).putExtra(Host.STOP, true));
        return super.stopService(name);
    }
}
