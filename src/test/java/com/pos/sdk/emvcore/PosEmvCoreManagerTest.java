package com.pos.sdk.emvcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyrelio.read.client.PosServices;

import standin.IsoCard;

@RunWith(RobolectricTestRunner.class)
public class PosEmvCoreManagerTest {

    private final List<String> events = new ArrayList<String>();
    private final PosEmvCoreManager.EventListener listener = new PosEmvCoreManager.EventListener() {
        public void onCardDetected(PosEmvCoreManager manager, int category) {
            events.add("detected " + category);
        }

        public void onInfo(PosEmvCoreManager manager, int what, int extra) {
            events.add("info " + what + " " + extra);
        }

        public void onError(PosEmvCoreManager manager, int what, int extra) {
            events.add("error " + what + " " + extra);
        }
    };
    private PosEmvCoreManager manager;

    @Before
    public void setUp() throws Exception {
        PosServices.register();
        manager = PosEmvCoreManager.getDefault();
        manager.registerListener(listener);
    }

    @After
    public void tearDown() {
        manager.unregisterListener(listener);
        manager.EmvDevRelease();
        IsoCard.remove();
    }

    @Test
    public void terminalParametersRoundTrip() {
        PosEmvParam param = new PosEmvParam();
        param.MerchId = "123456789012345".getBytes();
        param.CountryCode = IsoCard.hex("0156");
        assertEquals(0, manager.EmvSetTermPara(param));
        PosEmvParam back = manager.EmvGetTermPara();
        assertArrayEquals(param.MerchId, back.MerchId);
        assertArrayEquals(param.CountryCode, back.CountryCode);
    }

    @Test
    public void aCapkIsAddedThenDeletedByRidAndIndex() {
        manager.EmvDelAllCapk();
        PosEmvCapk capk = new PosEmvCapk();
        capk.RID = IsoCard.hex("A000000333");
        capk.KeyID = (byte) 0x08;
        assertEquals(0, manager.EmvAddCapk(capk));
        assertTrue(manager.EmvGetParamFileSize(PosEmvCoreManager.EMV_PARAM_FILE_TYPE_CAPK) > 0);
        manager.EmvDelCapk((byte) 0x09, capk.RID);
        assertTrue(manager.EmvGetParamFileSize(PosEmvCoreManager.EMV_PARAM_FILE_TYPE_CAPK) > 0);
        manager.EmvDelCapk((byte) 0x08, capk.RID);
        assertEquals(0, manager.EmvGetParamFileSize(PosEmvCoreManager.EMV_PARAM_FILE_TYPE_CAPK));
    }

    @Test
    public void aContactlessCardIsDetectedAsCategoryTwo() throws Exception {
        IsoCard.present(IsoCard.load(getClass().getResourceAsStream("/standin/id-card.properties")));
        assertEquals(0, manager.EmvDevDetect(PosEmvCoreManager.DEVICC | PosEmvCoreManager.DEVPICC, 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("detected 2"), events);
    }

    @Test
    public void aSearchWithoutTheCardsReaderTimesOut() throws Exception {
        IsoCard.present(IsoCard.load(getClass().getResourceAsStream("/standin/id-card.properties")));
        assertEquals(0, manager.EmvDevDetect(PosEmvCoreManager.DEVMAG, 50));
        long end = System.currentTimeMillis() + 2000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("error 1 0"), events);
    }

    @Test
    public void recordsAreParsedIntoTheTlvStore() {
        byte[] record = IsoCard.hex("700E5A0862258877665544335F340101");
        assertEquals(0, manager.loadRecordToTlv(record, record.length, null));
        assertArrayEquals(IsoCard.hex("6225887766554433"), manager.EmvGetTlvData(0x5A));
        assertArrayEquals(IsoCard.hex("01"), manager.EmvGetTlvData(0x5F34));
    }

    @Test
    public void aMalformedRecordIsRefused() {
        byte[] record = IsoCard.hex("9F1A0501");
        assertEquals(-1, manager.loadRecordToTlv(record, record.length, null));
        assertNull(manager.EmvGetTlvData(0x9F1A));
    }
}
