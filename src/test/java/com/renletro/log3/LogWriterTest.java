package com.renletro.log3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderAuthenticator;
import com.renletro.util.Log2;

import stub.server.SunriseLicenceServer;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {

    @Test
    public void log2KeepsTheLast200LinesAndTheWriterFilesThemByDay() throws Exception {
        for (int i = 0; i < 300; i++) {
            Log2.info("line " + i);
        }
        assertEquals(200, LogWriter.pendingLogs.size());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "sunrise/btreader/logs/Service-"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        // the thread LogWriter.startWorker() starts once per process (the reader's start may have started it unmounted)
        new LogWriterThread().start();
        String text = "";
        for (int i = 0; i < 500 && !text.contains("\tline 299"); i++) {
            Thread.sleep(10);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        List<String> lines = Files.readAllLines(file.toPath());
        assertTrue(lines.stream().anyMatch(line -> line.endsWith("\tline 101")));
        assertTrue(lines.stream().anyMatch(line -> line.endsWith("\tline 299")));
        assertFalse(lines.stream().anyMatch(line -> line.endsWith("\tline 99")));
    }

    @Test
    public void logcatUploadStaysOffUntilEnabled() throws Exception {
        SunriseLicenceServer licence = new SunriseLicenceServer(0);
        ReaderAuthenticator.authServers.clear();
        ReaderAuthenticator.authServers.put("127.0.0.1:" + licence.port(), "127.0.0.1");
        ReaderAuthenticator.authPort = licence.port();
        ManagerInfo mi = new ManagerInfo().key("00112233445566778899AABBCCDDEEFF0011223344556677");
        try {
            assertEquals(99, ReaderAuthenticator.INSTANCE.authenticate(mi));
            LogcatHelper.INSTANCSE.init(RuntimeEnvironment.getApplication(), mi);
            LogcatHelper.INSTANCSE.upload();
            Thread.sleep(200);
            assertEquals(List.of("auth"), licence.actions());
            LogcatHelper.INSTANCSE.uploadEnabled = true;
            LogcatHelper.INSTANCSE.upload();
            for (int i = 0; i < 500 && licence.actions().size() < 2; i++) {
                Thread.sleep(10);
            }
            assertEquals(List.of("auth", "logup"), licence.actions());
        } finally {
            LogcatHelper.INSTANCSE.uploadEnabled = false;
            ReaderAuthenticator.authServers.clear();
            licence.close();
        }
    }
}
