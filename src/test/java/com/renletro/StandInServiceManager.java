package com.renletro;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Publishes the system-service stand-ins of stubs/ by name: ServiceManager.getService(name) returns the stand-in binder
 * itself (Robolectric's addService is a no-op, and addBinderService wraps the object in a new Binder, which raw
 * transact calls miss). Tests use @Config(shadows = StandInServiceManager.class).
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class StandInServiceManager extends ShadowServiceManager {

    public static final Map<String, IBinder> services = new ConcurrentHashMap<>();

    @Implementation
    protected static IBinder getService(String name) {
        IBinder service = services.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }
}
