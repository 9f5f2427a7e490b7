// Stand-in for one of the terminal's serial port services ("dralero_device_serial1"/"2"): two stand-ins
// wired together carry what one port sends to the other port's receiver.
package com.dralero.standin;

import com.dralero.dev.serial.ISerialDevStub;
import com.dralero.dev.serial.ISerialReceiver;

public class SerialStandIn extends ISerialDevStub {
    private final DeviceWorker worker;
    private SerialStandIn peer;
    private ISerialReceiver receiver;
    private int baudrate;

    public SerialStandIn(String name) {
        worker = new DeviceWorker(name);
    }

    /** Wires this port and the other together (each one's send reaches the other's receiver). */
    public static void wire(SerialStandIn a, SerialStandIn b) {
        a.peer = b;
        b.peer = a;
    }

    public synchronized int getBaudrate() {
        return baudrate;
    }

    @Override
    public synchronized int open(int baudrate, byte dataBits, byte parity, byte stopBits, byte flowControl,
            ISerialReceiver receiver) {
        if (baudrate <= 0 || dataBits < 5 || dataBits > 8 || parity < 0 || parity > 4
                || stopBits < 1 || stopBits > 2 || flowControl < 0 || flowControl > 1) {
            return -6;
        }
        this.baudrate = baudrate;
        this.receiver = receiver;
        return 0;
    }

    @Override
    public synchronized int close() {
        if (receiver == null) {
            return -4;
        }
        receiver = null;
        return 0;
    }

    @Override
    public int send(byte[] data) {
        synchronized (this) {
            if (receiver == null) {
                return -4;
            }
        }
        if (peer != null) {
            byte[] copy = data.clone();
            peer.deliver(copy);
        }
        return 0;
    }

    private synchronized void deliver(byte[] data) {
        ISerialReceiver r = receiver;
        if (r != null) {
            worker.post(() -> r.onReceive(data));
        }
    }
}
