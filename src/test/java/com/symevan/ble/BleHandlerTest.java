package com.symevan.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.symevan.CommandCodes;
import com.symevan.enums.BleInitStatus;
import com.symevan.enums.CardDetected;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.BluetoothGattCharacteristicBuilder;
import org.robolectric.shadows.BluetoothGattServiceBuilder;
import org.robolectric.shadows.ShadowBluetoothGatt;

import stub.device.SymevanReader;

/** The reader over BLE (J8): BleHandler's GATT link to the reader stand-in, commands and a swipe. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "com.symevan.emv")
public class BleHandlerTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SymevanReader reader = new SymevanReader("SYM0042", "ffff9876543210e00001", 0x5a);
    private final List<CardDetected> cards = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private BleHandler handler;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic readCharacteristic;

    @Before
    public void setUp() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        handler = new BleHandler(context);
        BleHandler.getAppContext(handler).setHost("127.0.0.1");
        handler.setAutoScan(false);
        handler.addBleListener(new BleListener() {
            public void onCardDetected(CardDetected c) { cards.add(c); }
            public void onFinishedDiscovery() { events.add("finished"); }
            public void onDisconnect() { events.add("disconnect"); }
            public void onConnected() { events.add("connected"); }
            public void onParseData(String data) { }
            public void onPinPad(PinPadEvent event) { }
        });
    }

    @After
    public void tearDown() {
        handler.onDestroy();
    }

    /** connects and wires the GATT to the reader: written frames go to it, its line comes back as notifications */
    private void connect() throws Exception {
        assertEquals(BleInitStatus.SUCCESS, handler.init());
        handler.connect(MAC);
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = BluetoothGattServiceBuilder.newBuilder()
                .setUuid(UUID.fromString("11112233-4455-6677-8899-aabbccddeeff")).build();
        BluetoothGattCharacteristic write = BluetoothGattCharacteristicBuilder.newBuilder()
                .setUuid(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"))
                .setProperties(BluetoothGattCharacteristic.PROPERTY_WRITE).build();
        BluetoothGattCharacteristic read = BluetoothGattCharacteristicBuilder.newBuilder()
                .setUuid(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"))
                .setProperties(BluetoothGattCharacteristic.PROPERTY_NOTIFY).build();
        read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(read);
        shadow.addDiscoverableService(service);
        BluetoothGattCallback app = shadow.getGattCallback();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] b = shadow.getLatestWrittenBytes();
                frame.write(b, 0, b.length);
                byte[] f = frame.toByteArray();
                if (f.length >= (f[1] & 0xff) + 3) {
                    frame.reset();
                    StringBuilder hex = new StringBuilder();
                    for (byte x : f) {
                        hex.append(String.format("%02x", x & 0xff));
                    }
                    reader.frame(hex.toString());
                    notifyLine(g, read);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        });
        this.gatt = gatt;
        this.readCharacteristic = read;
        shadow.notifyConnection(MAC);
        for (int i = 0; i < 100 && !events.contains("connected"); i++) {
            Thread.sleep(50);
        }
    }

    /** what the reader sent, as notifications of the read characteristic */
    private void notifyLine(BluetoothGatt g, BluetoothGattCharacteristic read) {
        String text;
        while ((text = reader.poll(0)) != null) {
            String packet = SymevanReader.packet(text);
            byte[] value = new byte[packet.length() / 2];
            for (int i = 0; i < value.length; i++) {
                value[i] = (byte) Integer.parseInt(packet.substring(i * 2, i * 2 + 2), 16);
            }
            read.setValue(value);
            shadowOf(g).getGattCallback().onCharacteristicChanged(g, read);
        }
    }

    @Test
    public void connectThenCommandsOverBle() throws Exception {
        connect();
        assertTrue(handler.isConnected());
        assertEquals("53594d30303432", handler.getDataWithCipherCode(CommandCodes.GET_SN));
    }

    @Test
    public void plainSwipeGivesThePan() throws Exception {
        connect();
        reader.swipe(";6222021234567890123=49121010000000000?");
        notifyLine(gatt, readCharacteristic);
        assertEquals(CardDetected.SWIPED, cards.get(cards.size() - 1));
        assertEquals("6222021234567890123", handler.getMagPan());
        assertEquals("4912", handler.getMagExpDate());
    }

    @Test
    public void chipInsertedAndRemoved() throws Exception {
        connect();
        reader.insertChip(new byte[] {0x3b, 0x00}, apdu -> new byte[] {(byte) 0x90, 0x00});
        reader.removeChip();
        notifyLine(gatt, readCharacteristic);
        assertEquals(List.of(CardDetected.INSERTED, CardDetected.REMOVED), cards);
    }

    @Test
    public void icResetWithoutCardFails() throws Exception {
        connect();
        assertNull(handler.icReset());
    }

    @Test
    public void aLongCommandWaitsTillTheLinkTakesEachChunk() {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        BluetoothLeClass link = new BluetoothLeClass(context) {
            private long pendingTill;

            @Override
            public boolean writeCharacteristic(BluetoothGattCharacteristic c) {
                if (System.currentTimeMillis() < pendingTill) {
                    return false;
                }
                pendingTill = System.currentTimeMillis() + 20;
                sent.write(c.getValue(), 0, c.getValue().length);
                return true;
            }
        };
        StringBuilder hex = new StringBuilder("02");
        for (int i = 0; i < 45; i++) {
            hex.append(String.format("%02x", i));
        }
        new SerialWriter(link, new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)).send(hex.toString());
        StringBuilder got = new StringBuilder();
        for (byte b : sent.toByteArray()) {
            got.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), got.toString());
    }

    @Test
    public void noBleFeatureIsUnsupported() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(BleInitStatus.UNSUPPORTED, handler.init());
    }
}
