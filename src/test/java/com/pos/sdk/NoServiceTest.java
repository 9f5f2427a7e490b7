package com.pos.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;

/**
 * With no system service registered, each manager's static instance calls getService().registerListener on
 * null, so the class cannot be initialised. Its own sandbox (other instrumented packages), so that the failed
 * classes do not reach the other tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pos.sdk")
public class NoServiceTest {

    private static void assertFailsOnNull(Runnable touch) {
        try {
            touch.run();
            fail();
        } catch (ExceptionInInitializerError e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause instanceof NullPointerException);
        }
    }

    @Test
    public void aManagerWithoutItsServiceFailsToInitialise() {
        assertFailsOnNull(PosCardManager::getDefault);
        assertFailsOnNull(PosEmvCoreManager::getDefault);
        assertFailsOnNull(PosSecurityManager::getDefault);
    }
}
