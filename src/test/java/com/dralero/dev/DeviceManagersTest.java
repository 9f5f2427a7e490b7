package com.dralero.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.nfc.Tag;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.barcode.BarCodeManager;
import com.dralero.dev.emv.EmvManager;
import com.dralero.dev.emv.ICCardFinancialAppCmdManager;
import com.dralero.dev.error.BarCodeException;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.MagCardException;
import com.dralero.dev.error.Memory4442CardException;
import com.dralero.dev.error.PSAMCardException;
import com.dralero.dev.error.PinpadException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.externalpinpad.ExternalPINpadUtil;
import com.dralero.dev.externalpinpad.ExternalPinPadManager;
import com.dralero.dev.magcard.MagCardManager;
import com.dralero.dev.magcard.MagCardTrackData;
import com.dralero.dev.magcard.MagcardCmdBuilder;
import com.dralero.dev.magcard.OnSwipedListener;
import com.dralero.dev.memorycard.MemoryCard4442Manager;
import com.dralero.dev.oled.OledManager;
import com.dralero.dev.pinpad.GetMacCmd;
import com.dralero.dev.pinpad.GetPinCmd;
import com.dralero.dev.pinpad.IGetPinListener$Stub;
import com.dralero.dev.pinpad.IPinPad;
import com.dralero.dev.pinpad.IPinPad$Stub;
import com.dralero.dev.pinpad.PinPadManager;
import com.dralero.dev.printer.PrinterDataBuilder;
import com.dralero.dev.printer.PrinterManager;
import com.dralero.dev.psamcard.PSAMCardManager;
import com.dralero.dev.rfcard.RFCardHostListener;
import com.dralero.dev.rfcard.RFCardManager;
import com.dralero.dev.rfcard.RFLegacyManager;
import com.dralero.dev.serial.SerialPortManager;
import com.dralero.standin.ApduCard;
import com.dralero.standin.DraleroStandIns;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device managers' jobs, each through XxxManager.getManager(ctx) against its device's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagersTest {
    private static final Charset GBK = Charset.forName("GBK");
    private static final byte[] SELECT_EF = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x00, 0x15};
    private static final byte[] READ_BINARY = {0x00, (byte) 0xB0, 0x00, 0x00, 0x00};

    private Application app;

    @Before
    public void setUp() {
        DraleroStandIns.registerAll();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("callback did not come", done.getAsBoolean());
    }

    // J1
    @Test
    public void scanBarCodeAnswersTheLabelAndRefusesABadCheckDigit() throws Exception {
        BarCodeManager manager = BarCodeManager.getManager(app);
        DraleroStandIns.BAR_CODE.show("6901234567892");
        assertEquals("6901234567892", new String(manager.scanBarCode(), "US-ASCII"));
        DraleroStandIns.BAR_CODE.show("6901234567893");
        try {
            manager.scanBarCode();
            fail();
        } catch (BarCodeException e) {
            assertEquals(BarCodeException.EXP_BARCODE_FAILED, e.getErrorId());
        }
    }

    // J2
    @Test
    public void swipe3ReportsTheCardOnTheMainLooper() throws Exception {
        MagCardTrackData[] got = new MagCardTrackData[1];
        MagCardManager.getManager(app).swipe3(new OnSwipedListener() {
            public void onSwipeCanceled() {
            }

            public void onSwipeFailed(int errorcode, String failreason) {
            }

            public void onSwipeSuccess(MagCardTrackData trackData) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                got[0] = trackData;
            }
        });
        DraleroStandIns.MAG_CARD.swipeCard("%B6222021234567890123^ZHANG/SAN^2512?", "6222021234567890123=2512", null);
        idleUntil(() -> got[0] != null);
        assertEquals("6222021234567890123", got[0].getCardNumber());
        assertEquals("%B6222021234567890123^ZHANG/SAN^2512?", new String(got[0].getFirstTrackData(), "US-ASCII"));
    }

    @Test
    public void swipeSyncInAnEncryptedModeFails() {
        DraleroStandIns.MAG_CARD.swipeCard(null, "6222021234567890123=2512", null);
        try {
            MagCardManager.getManager(app).swipeSync(new MagcardCmdBuilder().setMode(2).build());
            fail();
        } catch (DeviceBaseException e) {
            assertTrue(e instanceof MagCardException);
            assertEquals(MagCardException.EXP_MAGCARD_SWIP_FAILED, ((MagCardException) e).getErrorId());
        }
    }

    // J3
    @Test
    public void tappedCardIsReportedAndAnswersApdus() throws Exception {
        byte[] uid = {0x04, 0x11, 0x22, 0x33};
        Tag[] tag = new Tag[1];
        int[] type = new int[1];
        RFCardManager.getManager(app).registCardHostListener(new RFCardHostListener() {
            public void onCardDetected(int cardType, Tag t) {
                type[0] = cardType;
                tag[0] = t;
            }

            public void onCardLost() {
            }
        });
        DraleroStandIns.RF_CARD.tap(RFCardManager.NFC_A, uid, new byte[]{0x44, 0x00}, new byte[]{0x05, 0x78}, new ApduCard(new byte[]{0x31}).ef("0015", new byte[]{1, 2, 3}));
        idleUntil(() -> tag[0] != null);
        assertEquals(RFCardManager.NFC_A, type[0]);
        assertArrayEquals(uid, tag[0].getId());

        RFLegacyManager legacy = RFLegacyManager.getManager(app);
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, legacy.apdu(SELECT_EF));
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0x90, 0x00}, legacy.apdu(READ_BINARY));
    }

    // J4
    @Test
    public void psamSlot1AnswersGetChallenge() throws Exception {
        DraleroStandIns.PSAM_1.insert(new ApduCard(new byte[]{0x50}));
        PSAMCardManager manager = PSAMCardManager.getManager(app, PSAMCardManager.PSAMCARD_1);
        assertArrayEquals(new byte[]{0x3B, 0x01, 0x50}, manager.reset());
        byte[] answer = manager.apdu(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08});
        assertEquals(10, answer.length);
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, Arrays.copyOfRange(answer, 8, 10));
    }

    @Test(timeout = 5000)
    public void managerWithoutItsServiceIsNull() {
        assertNull(PSAMCardManager.getManager(app, PSAMCardManager.PSAMCARD_2));
    }

    // J5
    @Test
    public void memoryCardChecksPscAndProtection() throws Exception {
        byte[] memory = new byte[256];
        memory[0] = (byte) 0xA2;
        DraleroStandIns.MEMORY_CARD_4442.insert(new byte[]{(byte) 0xA2, 0x13, 0x10, (byte) 0x91}, memory, new byte[]{0x12, 0x34, 0x56});
        MemoryCard4442Manager manager = MemoryCard4442Manager.getManager(app);
        try {
            manager.verify((byte) 0, new byte[]{0, 0, 0});
            fail();
        } catch (Memory4442CardException e) {
            assertEquals(2, DraleroStandIns.MEMORY_CARD_4442.getTries());
        }
        assertTrue(manager.verify((byte) 0, new byte[]{0x12, 0x34, 0x56}));
        assertTrue(manager.write((byte) 0x40, new byte[]{7, 8, 9}));
        assertArrayEquals(new byte[]{7, 8, 9}, manager.read((byte) 0x40, (byte) 3));
        assertTrue(manager.writeProtectData((byte) 0, new byte[]{(byte) 0xA2}));
        try {
            manager.write((byte) 0, new byte[]{0});
            fail();
        } catch (Memory4442CardException e) {
            assertArrayEquals(new byte[]{(byte) 0xA2}, manager.read((byte) 0, (byte) 1));
        }
    }

    // J6
    @Test
    public void pinPadRefusesAWrongKcvAndComputesX919() throws Exception {
        PinPadManager manager = PinPadManager.getManager(app);
        byte[] mk = bytes("0123456789ABCDEFFEDCBA9876543210");
        try {
            manager.loadMainkey(1, mk, new byte[]{1, 2, 3, 4});
            fail();
        } catch (PinpadException expected) {
        }
        manager.loadMainkey(1, mk, Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, mk, new byte[8]), 4));
        byte[] mak = bytes("11111111111111112222222222222222");
        manager.loadWorkKey(PinPadManager.WKEY_TYPE_MAK, 1, 3, tdes(Cipher.ENCRYPT_MODE, mk, mak),
                Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, mak, new byte[8]), 4));

        byte[] data = "0200 12.00 TERMINAL01".getBytes("US-ASCII");
        GetMacCmd cmd = new GetMacCmd();
        cmd.setwKeyID((byte) 3);
        cmd.setType(GetMacCmd.TYPE_X919);
        cmd.setUseSm4(false);
        cmd.setData(data, GetMacCmd.DATA_FORMAT_NOTENOUGH_00);

        byte[] padded = Arrays.copyOf(data, 24);
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(mak, 8), "DES"), new IvParameterSpec(new byte[8]));
        byte[] last = Arrays.copyOfRange(cbc.doFinal(padded), 16, 24);
        assertArrayEquals(x919Tail(mak, last), manager.getMac(cmd));
    }

    @Test
    public void getPinGivesTheIso0BlockUnderThePinKey() throws Exception {
        PinPadManager manager = PinPadManager.getManager(app);
        byte[] mk = bytes("00112233445566778899AABBCCDDEEFF");
        byte[] pik = bytes("A1A1A1A1A1A1A1A1B2B2B2B2B2B2B2B2");
        manager.loadMainkey(2, mk, null);
        manager.loadWorkKey(PinPadManager.WKEY_TYPE_PIK, 2, 4, tdes(Cipher.ENCRYPT_MODE, mk, pik), null);

        GetPinCmd cmd = new GetPinCmd();
        cmd.setwKeyId((byte) 4);
        cmd.setMin((byte) 4);
        cmd.setMax((byte) 6);
        cmd.setCardNo("6222021234567890123".getBytes("US-ASCII"));
        byte[][] block = new byte[1][];
        int[] typed = new int[1];
        manager.getPin(cmd, new PinPadManager.GetPinListener() {
            public void onCancel() {
            }

            public void onFailed(int ret, String msg) {
            }

            public void onInputChanged(int length) {
                typed[0] = length;
            }

            public void onSuccess(byte[] pinBlock) {
                block[0] = pinBlock;
            }
        });
        DraleroStandIns.PIN_PAD.pressDigits("1234");
        DraleroStandIns.PIN_PAD.pressConfirm();
        idleUntil(() -> block[0] != null);
        assertEquals(4, typed[0]);
        byte[] expected = bytes("041234FFFFFFFFFF");
        byte[] pan = bytes("0000123456789012");
        for (int i = 0; i < 8; i++) {
            expected[i] ^= pan[i];
        }
        assertArrayEquals(expected, tdes(Cipher.DECRYPT_MODE, pik, block[0]));
    }

    // J7
    @Test
    public void getPinReachesAListenerInAnotherProcess() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        IGetPinListener$Stub listener = new IGetPinListener$Stub() {
            public void onCancel() {
                events.add("cancel");
            }

            public void onFailed(int ret, String msg) {
                events.add("failed " + ret);
            }

            public void onInputChanged(int length) {
                events.add("input " + length);
            }

            public void onSuccess(byte[] pinBlock) {
                events.add("success");
            }
        };
        GetPinCmd cmd = new GetPinCmd();
        cmd.setwKeyId((byte) 4);
        cmd.setMin((byte) 4);
        cmd.setMax((byte) 6);
        IPinPad pad = IPinPad$Stub.asInterface(elsewhere(DraleroStandIns.PIN_PAD));
        pad.getPin(cmd, IGetPinListener$Stub.asInterface(elsewhere(listener)));
        DraleroStandIns.PIN_PAD.pressDigits("12");
        DraleroStandIns.PIN_PAD.pressConfirm();
        idleUntil(() -> events.size() == 3);
        assertEquals(List.of("input 1", "input 2", "failed " + 0x83), events);
    }

    /** the binder as another process sees it: no local interface, calls go through transact */
    private static IBinder elsewhere(IBinder target) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void externalPinPadVersionIsSplitIntoItsFields() {
        DraleroStandIns.EXTERNAL_PIN_PAD.setIdentity("HW-01", "SN2026000000001", "ID7", "AX3", "01", "FW1.2.3");
        ExternalPINpadUtil.ExternalPINPadVersion v = ExternalPinPadManager.getManager(app).getVersion();
        assertEquals("SN2026000000001", new String(v.getSn()).trim());
        assertEquals("FW1.2.3", new String(v.getFirm()).trim());
        assertEquals(2, v.getNo().length);
        assertEquals("HW-01", new String(v.getHardware()).trim());
    }

    // J8
    @Test(timeout = 10000)
    public void printSyncPutsTheGbkTextOnPaper() throws Exception {
        DraleroStandIns.PRINTER.tearOff();
        PrinterDataBuilder builder = new PrinterDataBuilder();
        builder.addLn("合计 12.00");
        PrinterManager.getManager(app).printSync(builder);
        byte[] paper = DraleroStandIns.PRINTER.getPaper();
        byte[] text = "合计 12.00\n".getBytes(GBK);
        assertArrayEquals(text, Arrays.copyOfRange(paper, paper.length - text.length, paper.length));
    }

    @Test(timeout = 10000)
    public void printSyncWithoutPaperThrows() throws Exception {
        DraleroStandIns.PRINTER.setPaperOut(true);
        try {
            PrinterDataBuilder builder = new PrinterDataBuilder();
            builder.addLn("x");
            PrinterManager.getManager(app).printSync(builder);
            fail();
        } catch (PrinterException e) {
            assertEquals("打印机缺纸", e.getErrorReason());
        } finally {
            DraleroStandIns.PRINTER.setPaperOut(false);
        }
    }

    // J9
    @Test
    public void oledShowsAndClears() {
        OledManager manager = OledManager.getManager(app);
        assertEquals(0, manager.show("欢迎光临", "12.00"));
        assertArrayEquals(new String[]{"欢迎光临", "12.00"}, DraleroStandIns.OLED.getScreen());
        manager.clear();
        assertArrayEquals(new String[]{"", ""}, DraleroStandIns.OLED.getScreen());
    }

    // J10
    @Test
    public void serialPort1SendsToPort2() throws Exception {
        BlockingQueue<byte[]> received = new ArrayBlockingQueue<>(1);
        SerialPortManager.getManager(app, SerialPortManager.SERIAL_PORT_2).open(received::add);
        SerialPortManager port1 = SerialPortManager.getManager(app, SerialPortManager.SERIAL_PORT_1);
        port1.open(9600, data -> { });
        port1.send(new byte[]{0x02, 0x41, 0x03});
        assertArrayEquals(new byte[]{0x02, 0x41, 0x03}, received.poll(5, TimeUnit.SECONDS));
        try {
            port1.open(9600, (byte) 9, SerialPortManager.CHECK_BITS_NONE, SerialPortManager.STOP_BITS_1,
                    SerialPortManager.FLOW_CONTROL_NONE, null);
            fail();
        } catch (DeviceArgsException expected) {
        }
    }

    // J11
    @Test
    public void emvKeepsAidParameters() throws Exception {
        ICCardFinancialAppCmdManager manager = EmvManager.getManager(app).getICCardFinancialAppCmdManager();
        byte[] aid = bytes("9F0607A0000003330101DF0101009F08020020");
        manager.updateAIDParams((byte) 1, aid);
        assertArrayEquals(aid, manager.aidParamRead(bytes("9F0607A0000003330101")));
        try {
            manager.aidParamRead(bytes("9F0607A0000000031010"));
            fail();
        } catch (DeviceNotFoundException expected) {
        }
    }

    // J12
    @Test
    public void errorCodesMapToTheirExceptions() {
        try {
            DeviceErrorHandler.throwException(-(0x81 << 8 | 4));
            fail();
        } catch (DeviceBaseException e) {
            assertEquals(PSAMCardException.PSAMCard1Exception.class, e.getClass());
            assertEquals(0x81, ((PSAMCardException) e).getErrorId());
        }
        try {
            DeviceErrorHandler.throwException(-5);
            fail();
        } catch (DeviceBaseException e) {
            assertTrue(e instanceof DeviceNotFoundException);
        }
    }

    private static byte[] x919Tail(byte[] key, byte[] cbcLast) throws Exception {
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, 8, 16), "DES"));
        byte[] d = des.doFinal(cbcLast);
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        return des.doFinal(d);
    }

    private static byte[] tdes(int mode, byte[] key16, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    private static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
