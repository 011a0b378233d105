/*
 * Checks AdvertisingIdClient.INSTANCE.getAdvertisingInfo against packages installed in
 * Robolectric's package manager, and against a fake binder bound for the advertising-id service
 * intent. fetch() runs the call on a worker thread, because on the main thread it throws.
 * Meanwhile it keeps idling the main looper until the worker ends, so anything posted to the main
 * thread can run.
 */
package com.sydalor.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.calvabex.testing.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String name, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private AdvertisingIdClient.Info fetch() throws Exception {
        // A one-element array lets the lambda hand back its result. A null result means the client
        // returned null.
        AdvertisingIdClient.Info[] result = {null};
        Thread worker = new Thread(() -> result[0] = AdvertisingIdClient.INSTANCE.getAdvertisingInfo(app));
        worker.start();
        LoopbackServer.waitFor(() -> !worker.isAlive());
        return result[0];
    }

    /** With Play Store and Play services, the id and flag come through the bound service binder. */
    @Test
    public void readsIdThroughBoundService() throws Exception {
        install("com.android.vending", true);
        install("com.google.android.gms", true);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Any bind for this intent is given this binder under that component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Each reply starts with the no-exception status the proxy reads first.
                // Transaction code 1 answers the id; any other code answers int 1, which must read
                // as limit-ad-tracking true.
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("ad-id-1");
                } else {
                    reply.writeInt(1);
                }
                return true;
            }
        });
        AdvertisingIdClient.Info info = fetch();
        assertEquals("ad-id-1", info.getAdvertisingId());
        assertTrue(info.isLimitAdTrackingEnabled());
    }

    /** Null without the Play Store or with Play services disabled; refused on the main thread. */
    @Test
    public void nullWithoutPlayStoreOrServicesAndRefusedOnMainThread() throws Exception {
        // With no packages installed, the result is null.
        assertNull(fetch());
        install("com.android.vending", true);
        // The services package is present but disabled, which still gives null.
        install("com.google.android.gms", false);
        assertNull(fetch());
        // A direct call on the test's main thread must throw.
        assertThrows(IllegalStateException.class, () -> AdvertisingIdClient.INSTANCE.getAdvertisingInfo(app));
    }
}
