package com.pos.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.cyrelio.read.client.PosServices;

@RunWith(RobolectricTestRunner.class)
public class PosSecurityManagerTest {

    @Test
    public void theAppServiceStateIsSetAndCleared() throws Exception {
        PosServices.register();
        PosSecurityManager manager = PosSecurityManager.getDefault();
        manager.SysSetAppServiceState(true);
        assertTrue(manager.SysGetAppServiceState());
        manager.SysSetAppServiceState(false);
        assertFalse(manager.SysGetAppServiceState());
    }

    @Test
    public void aServiceInAnotherProcessReachesTheListeners() throws Exception {
        PosServices.register();
        PosSecurityManager manager = PosSecurityManager.getDefault();
        List<String> events = new ArrayList<>();
        EventListener listener = new EventListener() {
            public void onError(PosSecurityManager m, int err) { }
            public void onHwSelftCheckRet(PosSecurityManager m, int retCode, String info) { }
            public void onHwSensorTriggered(PosSecurityManager m, int triggerCause) { }
            public void onInfo(PosSecurityManager m, String info) { }
            public void onKeyboardInput(PosSecurityManager m, int keycode) { events.add("key " + keycode); }
            public void onKeyboardShow(PosSecurityManager m, String inputOut) { }
            public void onPedGetPinBlockRet(PosSecurityManager m, int retCode, String pData) { events.add("pin " + retCode + " " + pData); }
            public void onPedKeyManage(PosSecurityManager m, int retCode, String info) { }
            public void onPedVerifyPinRet(PosSecurityManager m, int retCode) { }
        };
        manager.registerListener(listener);
        IBinder managerSide = ReflectionHelpers.getField(manager, "mSecurityListener");
        // the manager's listener as the service's process sees it: no local interface, calls go through transact
        IPosSecurityListener service = IPosSecurityListener$Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return managerSide.transact(code, data, reply, flags);
            }
        });
        service.onKeyboardInput(3);
        service.onPedGetPinBlockRet(0, "8A3F");
        shadowOf(Looper.getMainLooper()).idle();
        manager.unregisterListener(listener);
        assertEquals(List.of("key 3", "pin 0 8A3F"), events);
    }
}
