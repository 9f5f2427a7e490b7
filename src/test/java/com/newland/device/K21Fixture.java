package com.newland.device;

import android.app.Application;
import android.newland.K21Terminal;
import android.newland.NlManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The K21 stand-in registered as the application's "k21_service", and a fresh DeviceController over it
 * (the controller is a process-wide singleton that would otherwise keep an earlier test's context).
 * Under Robolectric the controller's command timeouts do not fire (they mix the wall clock with Robolectric's), so a
 * command the stand-in never answers waits on: tests wait on the stand-in's state (e.g. isBusy()), not on sleeps.
 */
public class K21Fixture {

    public final Application app = RuntimeEnvironment.getApplication();
    public final K21Terminal terminal = new K21Terminal();
    public final NlManager nlManager = new NlManager(terminal);

    public K21Fixture() {
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService("k21_service", nlManager);
        forget();
    }

    public DeviceController controller() {
        return DeviceController.getInstance(app);
    }

    /** Closes the controller (its reader thread ends) and forgets it. */
    public void close() {
        controller().close();
        forget();
    }

    private static void forget() {
        try {
            Field instance = DeviceController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
