package com.newland.me.security;

import static org.junit.Assert.assertEquals;

import android.newland.K21Security;

import com.newland.device.K21Fixture;
import com.newland.mtype.DeviceType;
import com.newland.mtypex.BaseDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K21SecurityModuleImplTest {

    private final K21Fixture k21 = new K21Fixture();
    private final K21Security identity = new K21Security(k21.terminal, DeviceType.N900);
    private final K21SecurityModuleImpl security = new K21SecurityModuleImpl(new BaseDevice(k21.app));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void deviceInfoIsTheTerminalsType() {
        assertEquals(DeviceType.N900, security.getDeviceInfo().getPID());
    }
}
