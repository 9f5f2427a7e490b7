package com.symevan.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.symevan.CommandCodes;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.device.SymevanReader;

/** The reader on USB (J9): UsbHandler finds 0x0801/0x0005, opens its interrupt endpoints and exchanges commands. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "com.symevan.emv", shadows = ShadowUsbLink.class)
public class UsbHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private UsbHandler handler;

    @Before
    public void setUp() {
        ShadowUsbLink.reader = new SymevanReader("SYM0042", "ffff9876543210e00001", 0x5a);
        handler = new UsbHandler(context);
        handler.setUpload(false);
    }

    @After
    public void tearDown() {
        handler.close();
    }

    private static UsbDevice device(int vendorId, int productId) {
        Class<?> serialReader = ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(), "android.hardware.usb.IUsbSerialReader");
        Object serial = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[] {serialReader}, (p, m, a) -> null);
        UsbInterface intf = new UsbInterface(0, 0, "reader", 3, 0, 0);
        ReflectionHelpers.callInstanceMethod(intf, "setEndpoints",
                ClassParameter.from(Parcelable[].class, new Parcelable[] {new UsbEndpoint(0x81, 3, 8, 1), new UsbEndpoint(0x02, 3, 8, 1)}));
        UsbConfiguration config = new UsbConfiguration(1, "reader", 0x80, 50);
        ReflectionHelpers.callInstanceMethod(config, "setInterfaces",
                ClassParameter.from(Parcelable[].class, new Parcelable[] {intf}));
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, vendorId), ClassParameter.from(int.class, productId),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "symevan"), ClassParameter.from(String.class, "reader"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {config}),
                ClassParameter.from(serialReader, serial),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void connectThenCommandsOverUsb() {
        shadowOf(usbManager).addOrUpdateUsbDevice(device(0x0801, 0x0005), true);
        assertEquals(USBConstants.USB_STATUS_OK, handler.connect());
        assertEquals("53594d30303432", handler.getDataWithCipherCode(CommandCodes.GET_SN));
    }

    @Test
    public void anotherDeviceIsNotTheReader() {
        shadowOf(usbManager).addOrUpdateUsbDevice(device(0x1234, 0x0005), true);
        assertEquals(USBConstants.USB_NOT_FIND_DEVICE, handler.connect());
    }

    @Test
    public void noPermissionEndsTheConnect() {
        shadowOf(usbManager).addOrUpdateUsbDevice(device(0x0801, 0x0005), false);
        assertEquals(USBConstants.USB_STATUS_ERR, handler.connect());
    }
}
