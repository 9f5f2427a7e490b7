package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSmootherTest {

    @Test
    public void aNewFixIsApproachedStepByStep() {
        List<BDLocation> heard = new ArrayList<>();
        LocationSmoother smoother = new LocationSmoother();
        smoother.start(heard::add);
        assertTrue(smoother.isRunning());
        smoother.updateLocation(fix(39.9000, 116.4000));
        smoother.updateLocation(fix(39.9010, 116.4020));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));

        assertEquals(1, heard.size());
        double lat = heard.get(0).getLatitude();
        double lng = heard.get(0).getLongitude();
        assertTrue(lat > 39.9000 && lat < 39.9010);
        assertTrue(lng > 116.4000 && lng < 116.4020);

        smoother.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(1, heard.size());
    }

    private static BDLocation fix(double lat, double lng) {
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
