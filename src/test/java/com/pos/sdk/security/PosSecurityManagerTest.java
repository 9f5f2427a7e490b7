package com.pos.sdk.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
