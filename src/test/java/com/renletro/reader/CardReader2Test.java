package com.renletro.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.renletro.apdu.Packet;
import com.renletro.icardreader.model.IdentityCardZ;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.device.IdCardChip;
import stub.device.SunriseReader;
import stub.server.SunriseDecodeServer;
import stub.server.SunriseLicenceServer;

/** The OTG reader (CardReader2 over ReaderDriver2) on the USB reader stand-in, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOtgUsbLink.class)
public class CardReader2Test {

    private static final String KEY = "00112233445566778899AABBCCDDEEFF0011223344556677";

    private CardReader2 reader;
    private SunriseLicenceServer licence;
    private SunriseDecodeServer decode;
    private final ManagerInfo mi = new ManagerInfo().accessAccount("demo").accessPassword("demo").key(KEY);

    @Before
    public void setUp() {
        ShadowOtgUsbLink.reader = new SunriseReader("SR-OTG", "A1F3B20A3F").setCard(new IdCardChip(
                new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "张三", "1", "01", "19900102", "北京市东城区", "110101199001021234",
                "北京市公安局", "20150301", "20350301", new byte[1024], null));
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device(), true);
        IdInfoListener listener = new IdInfoListener() {
            public void idImage(byte[] avatar) { }
            public void idInfo(IdentityCardZ card) { }
            public void idInfoText(byte[] originalBytes) { }
            public void onNetDelayChange(long delay) { }
        };
        reader = new CardReader2(RuntimeEnvironment.getApplication(), listener, null, null, mi);
    }

    @After
    public void tearDown() throws Exception {
        ReaderAuthenticator.authServers.clear();
        if (licence != null) licence.close();
        if (decode != null) decode.close();
    }

    private static UsbDevice device() {
        Class<?> serialReader = ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(), "android.hardware.usb.IUsbSerialReader");
        Object serial = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[] {serialReader}, (p, m, a) -> null);
        UsbInterface intf = new UsbInterface(0, 0, "reader", 3, 0, 0);
        ReflectionHelpers.callInstanceMethod(intf, "setEndpoints",
                ClassParameter.from(Parcelable[].class, new Parcelable[] {new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x02, 3, 64, 1)}));
        UsbConfiguration config = new UsbConfiguration(1, "reader", 0x80, 50);
        ReflectionHelpers.callInstanceMethod(config, "setInterfaces", ClassParameter.from(Parcelable[].class, new Parcelable[] {intf}));
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/003"),
                ClassParameter.from(int.class, 0x2015), ClassParameter.from(int.class, 0x0008),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "sunrise"), ClassParameter.from(String.class, "reader"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {config}),
                ClassParameter.from(serialReader, serial),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void readerOpensAndGivesItsSerial() throws Exception {
        assertEquals(0, reader.toggleMode());
        assertEquals("000000000000" + "41314633423230413346", reader.readCardSn());
    }

    @Test
    public void readBatteryGivesTheReadersLevel() throws Exception {
        ShadowOtgUsbLink.reader.setBattery(4.05f);
        assertEquals(0, reader.toggleMode());
        assertEquals(0.5, reader.readBattery(), 1e-5);
    }

    /** A record that ends before a whole DN after the photo is parsed without one. */
    @Test
    public void aRecordWithoutAWholeDnIsParsed() {
        byte[] body = new byte[262 + 4 + 3 + 10];
        body[260] = 4;
        mi.authorise(false);
        reader.postInfoReturned(new Packet().setCommand((byte) 0xF2).setBody(body));
    }

    @Test
    public void detectReaderEndsInTheLicenceRefusal() throws Exception {
        licence = new SunriseLicenceServer(0);
        decode = new SunriseDecodeServer(0, KEY);
        ReaderAuthenticator.authServers.put("127.0.0.1:" + licence.port(), "127.0.0.1");
        ReaderAuthenticator.authPort = licence.port();
        mi.theSetServer().add(new ReaderServerInfo().host("127.0.0.1").port(decode.port()));
        assertEquals(0, reader.toggleMode());
        assertEquals(-11, reader.detectReader(5000));
        assertEquals(Collections.singletonList("auth"), licence.actions());
    }
}
