/*
 * Connects a subclass to a named system service. The constructor reads the names from the
 * @DeviceName annotation and gets the service binder from ServiceManager, starting the service by
 * intent and polling when it is missing or dead. It then hands the binder to the subclass through
 * onServiceStart. A linked death recipient repeats the start-and-hand-over steps whenever the
 * service process dies, so subclasses must accept onServiceStart more than once.
 */
package com.dralero.dev.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.util.List;

public abstract class AbstractDeviceManager {
    private Context mContext;
    String bName;
    private String sName;

    public AbstractDeviceManager(Context c) throws Exception {
        this.mContext = c;
        getDeviceName();
        IBinder binder = makeSureServiceStarted();
        // Calls into the subclass before the subclass's own constructor body and field
        // initializers have run.
        onServiceStart(binder);
        try {
            binder.linkToDeath(new DeviceDeathNote(), 0);
            return;
        } catch (RemoteException e) {
            // linkToDeath fails with RemoteException when the binder has already died; that is
            // printed, and construction still finishes.
            e.printStackTrace();
        }
    }

    public AbstractDeviceManager(Context c, String bName) throws Exception {
        this.mContext = c;
        // The annotation is still required here, even though its bName is then replaced by the
        // argument; a class without it throws IllegalArgumentException.
        getDeviceName();
        this.bName = bName;
        IBinder binder = makeSureServiceStarted();
        onServiceStart(binder);
        try {
            binder.linkToDeath(new DeviceDeathNote(), 0);
            return;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an explicit copy only when exactly one service matches; with zero matches, or two or
     * more, it returns null.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        Intent intent = null;
        if (list != null) {
            int size = list.size();
            if (size == 1) {
                ResolveInfo info = list.get(0);
                String packageName = info.serviceInfo.packageName;
                String className = info.serviceInfo.name;
                ComponentName componentName = new ComponentName(packageName, className);
                intent = new Intent(implicitIntent);
                intent.setComponent(componentName);
            }
        }
        return intent;
    }

    private void getDeviceName() {
        String bName = null;
        String sName = null;
        // During construction both fields are still null, so the annotation is read; an annotation
        // with an empty name fails the same way as a missing one.
        if ((this.bName == null) || (this.sName == null)) {
            Class<?> cls = getClass();
            Annotation annotation = cls.getAnnotation(DeviceName.class);
            if ((annotation instanceof DeviceName)) {
                DeviceName deviceName = (DeviceName) annotation;
                bName = deviceName.bName();
                sName = deviceName.sName();
            }
            if (TextUtils.isEmpty(bName) || TextUtils.isEmpty(sName)) {
                throw new IllegalArgumentException("unknown DeviceName");
            }
            this.bName = bName;
            this.sName = sName;
        }
    }

    final IBinder makeSureServiceStarted() throws Exception {
        IBinder binder = ServiceManager.getService(this.bName);
        // When the service is absent or dead, it is started and the lookup repeats with a 50 ms
        // pause after each try, blocking the calling thread until a live binder appears.
        if (binder == null || !binder.isBinderAlive()) {
            pullDeviceServiceUp();
            do {
                binder = ServiceManager.getService(this.bName);
                Thread.sleep(50L);
            } while (binder == null || !binder.isBinderAlive());
        }
        return binder;
    }

    final void pullDeviceServiceUp() throws Exception {
        Intent intent = new Intent(this.sName);
        // Apps targeting API 21 or later may not start a service with an implicit intent, so the
        // action is first resolved to a single component.
        if (this.mContext.getApplicationInfo().targetSdkVersion >= 21) {
            intent = createExplicitFromImplicitIntent(this.mContext, intent);
            if (intent == null) {
                throw new Exception("Device Service Doesn't exsist");
            }
        }
        if (this.mContext.startService(intent) == null) {
            throw new Exception("Device Service Doesn't exsist");
        }
    }

    protected abstract void onServiceStart(IBinder b);

    /**
     * Only later lookups use these names, such as the reconnection after the service dies; the
     * connection made in the constructor is unchanged.
     */
    public void setDeviceName(String bName, String sName) {
        this.bName = bName;
        this.sName = sName;
    }

    class DeviceDeathNote implements IBinder.DeathRecipient {
        DeviceDeathNote() {
        }

        @Override
        public void binderDied() {
            IBinder binder = null;
            try {
                binder = makeSureServiceStarted();
                if (binder != null) {
                    onServiceStart(binder);
                    // The link is made again on the new binder, since the old link ended with the
                    // old binder.
                    binder.linkToDeath(this, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
