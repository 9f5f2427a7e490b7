package com.newland.me.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.device.K21Fixture;
import com.newland.me.cardreader.K21CardReaderImpl;
import com.newland.me.emv.internal.Level2Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDevice;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmvModuleImplTest {

    private static final byte[] AID = ISOUtils.hex2byte("A000000333010101");
    private static final byte[] RID = ISOUtils.hex2byte("A000000333");

    private final K21Fixture k21 = new K21Fixture();
    private final BaseDevice device = new BaseDevice(k21.app);
    private final K21CardReaderImpl reader = new K21CardReaderImpl(device);
    private final Level2Module kernel = new Level2Module(device);
    private final EmvModuleImpl emv = new EmvModuleImpl(device);
    private final Events events = new Events();

    {
        device.register(reader);
        device.register(kernel);
        kernel.insertCard("6222020000000001", "6222020000000001=2512101", new byte[]{1, 2, 3, 4});
        kernel.setFloorLimit(5000);
    }

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void aidsCaKeysAndTerminalParamsAreLoaded() {
        AIDConfig aid = new AIDConfig();
        aid.setAid(AID);
        aid.setFloorLimit(5000);
        assertTrue(emv.addAID(aid));
        CAPublicKey key = new CAPublicKey();
        key.setRid(RID);
        key.setIndex(3);
        key.setModulus(ISOUtils.hex2byte("B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF84"));
        key.setExponent(new byte[]{3});
        assertTrue(emv.addCAPublicKey(RID, key));
        TerminalConfig terminal = new TerminalConfig();
        terminal.setTerminalCountryCode(ISOUtils.hex2byte("0156"));
        terminal.setTerminalType(0x22);
        assertTrue(emv.setTrmnlParams(terminal));
        assertEquals("9F1A0201569F350122", ISOUtils.hexString(k21.terminal.emv.getTerminalParams()));

        assertEquals(1, emv.fetchAllAID().size());
        assertEquals(Integer.valueOf(5000), emv.fetchSpecifiedAID(AID).getFloorLimit());
        assertArrayEquals(key.getModulus(), emv.fetchSpecifiedCAPublicKey(RID, 3).getModulus());
        assertTrue(emv.deleteAID(AID));
        assertTrue(emv.fetchAllAID().isEmpty());
    }

    @Test
    public void contactTransactionGoesOnlineAndCompletesWithTheHostAnswer() throws Exception {
        detect(ModuleType.COMMON_ICCARDREADER);
        EmvTransController controller = emv.getEmvTransController(events);
        controller.startEmv(new BigDecimal("123.45"), null, false);

        EmvTransInfo online = events.next("confirm");
        assertEquals(Integer.valueOf(0x80), online.getCryptogramInformationData());
        assertEquals("contact", kernel.jni.getActiveInterface());
        SecondIssuanceRequest answer = new SecondIssuanceRequest();
        answer.setAuthorisationResponseCode("00");
        controller.secondIssuance(answer);

        EmvTransInfo done = events.next("finished true");
        assertEquals(Integer.valueOf(0x40), done.getCryptogramInformationData());
        assertEquals("6222020000000001", done.getCardNo());
    }

    @Test
    public void contactlessTransactionUnderTheFloorLimitIsApprovedOffline() throws Exception {
        detect(ModuleType.COMMON_RFCARDREADER);
        emv.getEmvTransController(events).startEmv(new BigDecimal("12.34"), null, false);

        EmvTransInfo done = events.next("finished true");
        assertEquals(Integer.valueOf(0x40), done.getCryptogramInformationData());
        assertEquals(8, done.getAppCryptogram().length);
        assertEquals("contactless", kernel.jni.getActiveInterface());
    }

    @Test
    public void fetchPbocLogReadsTheCardsLog() throws Exception {
        detect(ModuleType.COMMON_ICCARDREADER);
        // a card without a log gives none, and no wait without end
        assertEquals(0, Executors.newSingleThreadExecutor().submit(() -> emv.fetchPbocLog(null)).get(10, TimeUnit.SECONDS).size());
        byte[] first = new byte[Level2Module.LOG_RECORD_LENGTH];
        byte[] second = new byte[Level2Module.LOG_RECORD_LENGTH];
        Arrays.fill(first, (byte) 1);
        Arrays.fill(second, (byte) 2);
        kernel.addLogRecord(first);
        kernel.addLogRecord(second);

        List logs = emv.fetchPbocLog(null);
        assertEquals(2, logs.size());
        assertArrayEquals(second, ((PbocTransLog) logs.get(1)).getRecord());
    }

    @Test
    public void getAccountInfoReadsTheCardNumber() {
        detect(ModuleType.COMMON_ICCARDREADER);
        assertEquals("6222020000000001", emv.getAccountInfo(null).getCardNo());
    }

    @Test
    public void cancelEndsTheTransactionUnfinished() throws Exception {
        detect(ModuleType.COMMON_ICCARDREADER);
        EmvTransController controller = emv.getEmvTransController(events);
        controller.startEmv(new BigDecimal("123.45"), null, false);
        events.next("confirm");

        controller.cancelEmv();
        events.next("finished false");
        assertTrue(kernel.isFinished());
    }

    private void detect(ModuleType readerType) {
        k21.terminal.peripherals.insert(readerType);
        reader.openCardReader("请插卡", new ModuleType[]{readerType}, null, false, true, 5, TimeUnit.SECONDS);
    }

    /** Records each callback as "name" with its transaction info. */
    static class Events implements EmvControllerListener {
        private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        EmvTransInfo next(String name) throws InterruptedException {
            Object[] e = queue.poll(5, TimeUnit.SECONDS);
            assertEquals(name, e == null ? null : e[0]);
            return (EmvTransInfo) e[1];
        }

        private void add(String name, EmvTransInfo info) {
            queue.add(new Object[]{name, info});
        }

        @Override
        public void onEmvFinished(boolean success, EmvTransInfo context) {
            add("finished " + success, context);
        }

        @Override
        public void onError(EmvTransController controller, Exception error) {
            add("error " + error, null);
        }

        @Override
        public void onFallback(EmvTransInfo context) {
            add("fallback", context);
        }

        @Override
        public void onRequestAmountEntry(EmvTransController controller, EmvTransInfo context) {
            add("amount", context);
        }

        @Override
        public void onRequestOnline(EmvTransController controller, EmvTransInfo context) {
            add("online", context);
        }

        @Override
        public void onRequestPinEntry(EmvTransController controller, EmvTransInfo context) {
            add("pin", context);
        }

        @Override
        public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo context) {
            add("select", context);
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo context) {
            add("confirm", context);
        }
    }
}
