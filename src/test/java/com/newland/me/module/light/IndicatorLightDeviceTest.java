package com.newland.me.module.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.device.K21Fixture;
import com.newland.mtype.module.common.light.LightType;
import com.newland.mtypex.BaseDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndicatorLightDeviceTest {

    private final K21Fixture k21 = new K21Fixture();
    private final IndicatorLightDevice lights = new IndicatorLightDevice(new BaseDevice(k21.app));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void turnOnLightSwitchesTheLightOn() {
        assertTrue(lights.turnOnLight(new LightType[]{LightType.RED_LIGHT}));
        assertEquals("on", k21.terminal.peripherals.getLight(LightType.RED_LIGHT));
        assertEquals("off", k21.terminal.peripherals.getLight(LightType.GREEN_LIGHT));
    }

    @Test
    public void operateLightBlinksWithItsTimes() {
        assertTrue(lights.operateLight(LightType.GREEN_LIGHT, 200, 300));
        assertEquals("blink 200/300", k21.terminal.peripherals.getLight(LightType.GREEN_LIGHT));
    }

    @Test
    public void aClosedChannelMakesTheSwitchFail() {
        k21.controller().close();
        assertEquals(false, lights.turnOffLight(new LightType[]{LightType.RED_LIGHT}));
    }
}
