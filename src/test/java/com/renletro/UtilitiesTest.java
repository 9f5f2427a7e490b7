package com.renletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.renletro.emv2.AppDirs;
import com.renletro.exception.LoggingException;
import com.renletro.language.LanguageUtils;
import com.renletro.loader.NativeLoader;
import com.renletro.log.Logger;
import com.renletro.validation.ParamValidator;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void anEmptyLogMessageBecomesAWarning() {
        Logger.logInfo(UtilitiesTest.class, "");
        ShadowLog.LogItem last = ShadowLog.getLogsForTag(UtilitiesTest.class.getName()).get(1);
        assertEquals(Log.WARN, last.type);
        assertEquals("[ warning: log is empty. ]", last.msg);
    }

    @Test
    public void textFollowsTheLanguageOfTheContextGivenToInit() {
        LanguageUtils.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("hello", LanguageUtils.getInstance().selectText("你好", "hello"));
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("你好", LanguageUtils.getInstance().selectText("你好", "hello"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void aValueBelowTheMinimumIsRefused() {
        LanguageUtils.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            new ParamValidator() { }.checkGreaterOrEqual(-1, "time", 0);
            fail();
        } catch (Exception e) {
            assertEquals("参数time[int]不可小于0", e.getMessage());
        }
    }

    @Test
    public void aLoggingExceptionSavesItsStackTrace() throws Exception {
        new LoggingException("card lost");
        File[] files = AppDirs.getLogDir().listFiles((dir, name) -> name.startsWith("bw-exception-") && name.endsWith(".log"));
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("LoggingException: card lost"));
        assertFalse(NativeLoader.getInstance().loadLibrary("idcard", "wlt"));
    }
}
