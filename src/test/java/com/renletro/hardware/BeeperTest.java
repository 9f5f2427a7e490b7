package com.renletro.hardware;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renletro.language.LanguageUtils;

@RunWith(RobolectricTestRunner.class)
public class BeeperTest {

    @Test
    public void beepsAndRefusesANegativeTime() throws Exception {
        LanguageUtils.getInstance().init(RuntimeEnvironment.getApplication());
        Beeper beeper = new Beeper(RuntimeEnvironment.getApplication());
        beeper.beep(200, 3000, 1);
        try {
            beeper.beep(-1, 3000, 1);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("time"));
        }
    }
}
