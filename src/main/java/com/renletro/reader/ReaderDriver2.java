/*
 * Drives a USB reader found by a fixed vendor and product id, moving all traffic in 64-byte
 * transfers. open locates the device, asks for permission if it is missing, and hands the device
 * to openDevice, which picks the in and out endpoints and claims the interface. The send and read
 * helpers work only after that, and close releases everything. transmit and endSession send Packet
 * commands and parse the length-prefixed reply from readPacket, while send_cmd_to_reader sends raw
 * bytes and reads a differently framed reply through readResponse. State changes go to a listener
 * when one is set.
 */
package com.renletro.reader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.util.HexUtil2;

import java.io.IOException;
import java.util.Iterator;

public class ReaderDriver2 {

    /**
     * Used by open both to look up the USB service and to build the permission request intent.
     */
    private Context context;

    public ReaderDriver2(Context context) {
        this.context = context;
    }

    /**
     * Holds the last value passed to setState; it starts at 0 and is read only through getState.
     */
    private int state;

    //设备连接
    private UsbDeviceConnection usbConnection;

    //USB设备 输入endpoint
    private UsbEndpoint inEndpoint;

    //USB设备 输出endpoint
    private UsbEndpoint outEndpoint;

    //USB管理 通过它管理多个连接的usb设备
    private UsbManager usbManager;

    //USB权限请求
    private PendingIntent permissionIntent;

    //状态监听
    private IdInfoListener2 listener;


    /**发送数据包给设备
     * 
     * @param data
     * @return
     */
    private int sendPacket(byte[] data) {
        // Returns 0 on success and -1 on failure. Every write is a full 64-byte buffer, so short
        // data is padded with zeros: 10 bytes go out as 10 data bytes followed by 54 zeros.
        int reslut = 0;
        int sendLen = 64;
        byte[] temp = new byte[sendLen];
        int tlen = data.length;
        if (this.usbConnection == null) {
            return -1;
        }
        // Longer data is sent 64 bytes at a time. For 100 bytes, the first pass copies bytes 0-63,
        // then tlen drops to 36 and the second pass copies the last 36. Any transfer that moves
        // nothing aborts with -1.
        if (data.length >= sendLen) {
            int p = 0;
            while (p < data.length) {
                if (tlen < sendLen) {
                    System.arraycopy(data, p, temp, 0, tlen);
                } else {
                    System.arraycopy(data, p, temp, 0, sendLen);
                }
                if (this.usbConnection == null) {
                    return -1;
                }
                if (this.usbConnection.bulkTransfer(this.outEndpoint, temp, temp.length, 100) <= 0) {
                    return -1;
                }
                p += sendLen;
                tlen -= sendLen;
            }
        } else {
            System.arraycopy(data, 0, temp, 0, data.length);
            // A single short packet counts as sent only when all 64 bytes were transferred.
            if (this.usbConnection.bulkTransfer(this.outEndpoint, temp, temp.length, 100) != 64) {
                reslut = -1;
            }
        }
        return reslut;
    }

    /**打开USB设备
     * 
     * @param dev
     * @return
     */
    private boolean openDevice(UsbDevice dev) {

        // Only interface 0 and its first two endpoints are examined. Each endpoint is kept only if
        // it is an interrupt endpoint, and its direction decides whether it becomes the input or
        // the output channel.
        UsbInterface intf = dev.getInterface(0);
        UsbEndpoint usbEndpoint0 = intf.getEndpoint(0);
        UsbEndpoint usbEndpoint1 = intf.getEndpoint(1);
        if (usbEndpoint0 == null || usbEndpoint1 == null) {
            return false;
        }
        if (usbEndpoint0.getType() == (UsbConstants.USB_ENDPOINT_XFER_INT)) {
            if (usbEndpoint0.getDirection() == UsbConstants.USB_DIR_IN) {
                this.inEndpoint = usbEndpoint0;// 设置输入通道
            }
            if (usbEndpoint0.getDirection() == UsbConstants.USB_DIR_OUT) {
                this.outEndpoint = usbEndpoint0;// 设置输出通道
            }
        }
        if (usbEndpoint1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
            if (usbEndpoint1.getDirection() == UsbConstants.USB_DIR_IN) {
                this.inEndpoint = usbEndpoint1;
            } else if (usbEndpoint1.getDirection() == UsbConstants.USB_DIR_OUT) {
                this.outEndpoint = usbEndpoint1;
            }
        }
        // Both directions must be found, otherwise the device is rejected before any connection is
        // opened.
        if (this.inEndpoint == null || this.outEndpoint == null) {
            return false;
        }
        UsbDeviceConnection conn = null;
        if (dev != null) {
            // usbManager must already be set, which open does before calling this method. Claiming
            // with force true detaches any kernel driver bound to the interface.
            conn = usbManager.openDevice(dev);
            if (conn != null && conn.claimInterface(intf, true)) {
                Log.d("hidreader", "open SUCCESS");
                this.usbConnection = conn;
            } else {
                Log.d("hidreader", "open FAIL");
                this.usbConnection = null;
            }
        }
        // Success is reported through usbConnection, which the send and read helpers check before
        // their transfers.
        return this.usbConnection != null;
    }

    /**读取读卡器返回的报文
     * 
     *@return
     */
    private byte[] readPacket() {
        // Returns the whole reply assembled from 64-byte reads, or null if the connection is gone,
        // if no full first packet arrives, or if a follow-up read falls short.
        byte[] data = null;

        byte[] temp = new byte[64];
        int looptimes = 0;
        int result = 0;
        // A read of 0 bytes means nothing has arrived yet, so the read is retried up to 10000
        // times with a 5000 ms timeout each. A negative result ends the loop and is treated as
        // failure.
        while (result == 0 && looptimes < 10000) {
            looptimes++;
            if (this.usbConnection == null) {
                return data;
            }
            result = this.usbConnection.bulkTransfer(this.inEndpoint, temp, temp.length, 5000);
        }
        if (result == 64) {
            // The total length is the little-endian 16-bit value in bytes 2-3 plus 5. For example,
            // bytes 2-3 of 0x3C 0x00 give 60 + 5 = 65, so one more 64-byte read is needed and only
            // its first byte is kept.
            int tlen = (temp[2] & 255) + ((temp[3] & 255) << 8) + 5;

            byte[] temp2 = new byte[tlen];

            if (tlen < 64) {
                System.arraycopy(temp, 0, temp2, 0, tlen);
            } else {
                System.arraycopy(temp, 0, temp2, 0, 64);
                int p = 64;
                while (p < tlen) {
                    byte[] temp3 = new byte[64];
                    if (this.usbConnection != null && this.usbConnection.bulkTransfer(this.inEndpoint, temp3, temp3.length, 5000) == 64) {
                        if (tlen - p < 64) {
                            System.arraycopy(temp3, 0, temp2, p, tlen - p);
                        } else {
                            System.arraycopy(temp3, 0, temp2, p, 64);
                        }
                        p += 64;
                    } else {
                        return data;
                    }
                }
            }
            data = temp2;
        }
        return data;
    }

    /**读取读卡器对控制指令的应答
     * 
     *@return
     */
    private byte[] readResponse() {
        // Works like readPacket but signals failure with a 1-byte array instead of null, so
        // callers must check the length.
        byte[] temp = new byte[64];
        int looptimes = 0;
        int result = 0;
        while (result == 0 && looptimes < 10000) {
            looptimes++;
            if (this.usbConnection == null) {
                return new byte[1];
            }
            result = this.usbConnection.bulkTransfer(this.inEndpoint, temp, temp.length, 5000);
        }
        if (result != 64) {
            return new byte[1];
        }
        byte b1 = temp[3];
        byte b2 = temp[2];
        // Here bytes 2-3 are read big-endian and taken as the full length, with nothing added. For
        // example, 0x00 0x80 gives 128, filled by the first packet and one follow-up read.
        int tlen = (b1 & 0xff) + ((b2 & 0xff) << 8);
        byte[] temp2 = new byte[tlen];

        if (tlen < 64) {
            System.arraycopy(temp, 0, temp2, 0, tlen);
        } else {
            System.arraycopy(temp, 0, temp2, 0, 64);
            int p = 64;
            while (p < tlen) {
                byte[] temp3 = new byte[64];
                if (this.usbConnection != null && this.usbConnection.bulkTransfer(this.inEndpoint, temp3, temp3.length, 5000) == 64) {
                    if (tlen - p < 64) {
                        System.arraycopy(temp3, 0, temp2, p, tlen - p);
                    } else {
                        System.arraycopy(temp3, 0, temp2, p, 64);
                    }
                    p += 64;
                } else {
                    return new byte[1];
                }
            }
        }
        return temp2;
    }

    /**返回当前状态
     * 
     *@return
     */
    public int getState() {
        return this.state;
    }

    /**把报文分包发送给读卡器，并读取返回的报文
     *
     *@param packet
     *@return
     */
    public Packet transmit(Packet packet) {
        // Only commands with sub-command 0 and one of the listed command bytes are sent; any other
        // packet returns null without touching the device. The negative literals are the signed
        // byte forms of values above 127.
        Packet packet1 = null;
        try {
            if (packet.getSubCommand() == 0 && (packet.getCommand() == -112/* 144 */|| packet.getCommand() == -92/* 164 */|| packet
                    .getCommand() == -91/* 165 */
                    || packet.getCommand() == -111 || packet.getCommand() == 17 || packet.getCommand() == 18 || packet.getCommand() == 38 || packet.getCommand() == 40 || packet.getCommand() == 25 || packet.getCommand() == -12/* F4, readBattery */)) {
                // Longer frames are cut into 64-byte slices, each sent on its own. For example,
                // 150 bytes go out as slices starting at 0, 64 and 128, and the last slice holds
                // 22 bytes plus 42 bytes of zero padding.
                if (packet.toBytes().length > 64) {
                    for (int p = 0; p < packet.toBytes().length; p += 64) {
                        byte[] temp = new byte[64];
                        if (packet.toBytes().length - p < 64) {
                            System.arraycopy(packet.toBytes(), p, temp, 0, packet.toBytes().length
                                    - p);
                            this.sendPacket(temp);
                            continue;
                        }
                        System.arraycopy(packet.toBytes(), p, temp, 0, temp.length);
                        this.sendPacket(temp);
                    }
                } else {
                    this.sendPacket(packet.toBytes());
                }
                // The reply is read only after the whole command has been written; a failed read
                // leaves the result null.
                byte[] data = this.readPacket();
                if (data != null) {
                    packet1 = new Packet();
                    packet1.parse(data);
                }
            }
        } catch (IOException e) {
            // An IOException raised while building or parsing the packet is logged, and the method
            // then returns null.
            Log.d("OTGCardReader", Log.getStackTraceString(e));
        }
        return packet1;
    }

    /**设置读卡器状态
     *
     *@param state
     */
    public void setState(int state) {
        // Every change is logged and forwarded to the listener, if one is set.
        ReaderUtil.log("READER_STATE:" + state);
        this.state = state;
        if (this.listener != null) {
            this.listener.stateChanged(state);
        }
    }

    /*
     * 关闭读卡器
     */
    public void close() {
        if (this.usbConnection != null) {
            this.usbConnection.close();
        }
        // The endpoints are cleared as well, so a later open has to find them again through
        // openDevice.
        this.usbConnection = null;
        this.inEndpoint = null;
        this.outEndpoint = null;
    }

    /*
     * 连接USB设备
     */
    public boolean open() {
        try {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // Only the first attached device matching the fixed vendor and product id is used;
            // other devices are ignored.
            Iterator it = usbManager.getDeviceList().values().iterator();
            while (it.hasNext()) {
                UsbDevice usbDevice = (UsbDevice) it.next();
                if (usbDevice.getVendorId() == 0x2015 && usbDevice.getProductId() == 0x0008) {
                    if (usbManager.hasPermission(usbDevice)) {
                        return openDevice(usbDevice);
                    } else {
                        // Without permission the method asks the user and returns false at once,
                        // so the caller has to call open again after permission is granted.
                        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"), 0);
                        usbManager.requestPermission(usbDevice, permissionIntent);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while enumerating or opening devices is swallowed and reported as
            // false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取卡信息
     *
     * @return
     */

    public byte[] endSession() {
        // Sends command 0x91, which transmit accepts, and returns the bytes of the parsed reply.
        // When no reply comes back, transmit returns null, the toBytes call throws, and the catch
        // leaves the result null.
        byte[] data = null;
        try {
            Packet p = new Packet().setCommand(((byte) 0x91)).setSubCommand((byte) 0x00).setChecksum(((byte) 0x91));
            p = transmit(p);
            data = p.toBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**发送USB的控制指令
     * 
     *@param aPacket
     *@return
     */
    public byte[] send_cmd_to_reader(byte[] aPacket) {
        // Unlike transmit, no command filter applies here. The reply comes from readResponse, so a
        // failed read yields a 1-byte array rather than null.
        byte[] rlt = null;
        try {
            this.sendPacket(aPacket);
            byte[] packet = this.readResponse();
            if (packet == null) {
                ReaderUtil.log("recive from reader fail:" + HexUtil2.toSpacedHex(aPacket, 0, 0, aPacket.length));
            } else {
                rlt = packet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rlt;
    }

}
