package com.dralero.mid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralero.frame.aidl.NetWorkViewController;
import com.dralero.frame.aidl.OnServiceStateChangeListener;
import com.dralero.iccardinterface.util.ICCardUtil;
import com.dralero.mid.bean.PrintCmd;
import com.dralero.mid.bean.TrackData;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.imp.socketimp.UnsupportInterfaceException;
import com.dralero.mid.util.BitMapHandle;
import com.dralero.mid.util.ConfigurationFile;
import com.dralero.standin.ApduCard;
import com.dralero.standin.DraleroStandIns;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mid layer's jobs: the device factory and IC card channel on the v2 (device service) terminal, and its utilities. */
@RunWith(RobolectricTestRunner.class)
public class MidLayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        DraleroStandIns.registerAll();
        app = RuntimeEnvironment.getApplication();
        DeviceFactory.setCtx(app);
    }

    @Test
    public void deviceFactoryHandsOutTheV2IcCardAndRefusesWhatIsMissing() throws Exception {
        assertEquals("com.dralero.mid.imp.socketimp.v8.ICCardDevSocketImp", DeviceFactory.getICCardDev().getClass().getName());
        try {
            DeviceFactory.getMagCardDev();
            fail();
        } catch (UnsupportInterfaceException expected) {
        }
    }

    @Test
    public void icCardUtilResetsTheCardAndExchangesApdus() {
        byte[] aid = {(byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01};
        DraleroStandIns.IC_CARD.insert(new ApduCard(new byte[]{0x43, 0x54}).df("DF01", aid).ef("0015", new byte[]{0x11, 0x22}));
        ICCardUtil util = new ICCardUtil();
        assertArrayEquals(new byte[]{0x3B, 0x02, 0x43, 0x54}, util.open());
        byte[] select = new byte[5 + aid.length];
        System.arraycopy(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length}, 0, select, 0, 5);
        System.arraycopy(aid, 0, select, 5, aid.length);
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, util.sendApdu(select));
        util.sendApdu(new byte[]{0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x00, 0x15});
        assertArrayEquals(new byte[]{0x11, 0x22, (byte) 0x90, 0x00}, util.sendApdu(new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, 0x00}));
        assertTrue(util.close());
    }

    @Test
    public void networkViewControllerCannotBindItsImplicitIntent() {
        Exception[] error = new Exception[1];
        new NetWorkViewController(app).initConnection(new OnServiceStateChangeListener() {
            public void connected() {
            }

            public void disConnected() {
            }

            public void onConnectedError(Exception e) {
                error[0] = e;
            }
        });
        assertTrue(error[0] instanceof IllegalArgumentException);
    }

    @Test
    public void trackDataGivesTheMaskedCardNumberAndThePacket() throws Exception {
        TrackData track = new TrackData();
        track.setSecondTrackData(";6222021234567890123=2512?".getBytes(StandardCharsets.US_ASCII));
        assertEquals("6222021234567890123", track.getCardNo());
        assertEquals("622202*********0123", track.getPartEncrypedCardNo());
        assertArrayEquals(bytes("186222021234567890123D2512009000"), track.getPacket());
    }

    @Test
    public void bitMapHandleCentresTheBitmapInPrinterBytes() {
        Bitmap bmp = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                bmp.setPixel(x, y, Color.BLACK);
            }
        }
        List<?> strips = BitMapHandle.createPrintBmp(bmp, PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER);
        assertEquals(1, strips.size());
        byte[] strip = (byte[]) strips.get(0);
        // GS *, width 16/8/2 + 24, height 8/8, the left margin, then one byte per column
        assertArrayEquals(new byte[]{0x1D, 0x2A, 25, 1}, Arrays.copyOf(strip, 4));
        assertEquals(4 + (48 - 2) * 4 + 16, strip.length);
        byte[] columns = Arrays.copyOfRange(strip, strip.length - 16, strip.length);
        byte[] expected = new byte[16];
        Arrays.fill(expected, 0, 8, (byte) 0xFF);
        assertArrayEquals(expected, columns);
    }

    @Test
    public void configurationFileReadsAKeyOfItsSection() throws Exception {
        File ini = folder.newFile("device.ini");
        Files.write(ini.toPath(), "[printer]\nport = 1\n[serial]\nport = 2\nbaud=115200\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("2", ConfigurationFile.getProfileString(ini.getPath(), "serial", "port", "x"));
        assertEquals("x", ConfigurationFile.getProfileString(ini.getPath(), "serial", "parity", "x"));
    }

    private static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
