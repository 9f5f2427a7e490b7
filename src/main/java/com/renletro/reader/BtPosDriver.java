package com.renletro.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;
import com.renletro.util.HexUtil2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 蓝牙读卡器会话：一条 RFCOMM 连接，55 AA 帧
 */
public class BtPosDriver implements CardSession {

    private static final String logTag = "BtPosDriver";

    private final Context context;
    private BluetoothSocket socket;
    private Connection link;
    private String address;
    private int state = ReadIDCardDriver.STATE_READER_NONE;
    private IdInfoListener2 stateAdapter;

    public BtPosDriver(Context context) {
        this.context = context;
    }

    /**
     * 连接读卡器，已有连接先关闭
     *
     * @param mac 读卡器蓝牙地址
     * @return 是否连接成功
     */
    public synchronized boolean connect(String mac) {
        close();
        address = mac;
        setState(ReadIDCardDriver.STATE_READER_CONNECTING);
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                    .createRfcommSocketToServiceRecord(ReadIDCardDriver.SERIAL_PORT_UUID);
            socket.connect();
            link = Connection.wrap(new DataInputStream(socket.getInputStream()),
                    new DataOutputStream(socket.getOutputStream()));
            setState(ReadIDCardDriver.STATE_READER_CONNECTED);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(logTag, "连接读卡器失败：" + mac, e);
            close();
            return false;
        }
    }

    @Override
    public int open() {
        return address != null && connect(address) ? 0 : -1;
    }

    @Override
    public int open(String mac) {
        return connect(mac) ? 0 : -1;
    }

    @Override
    public synchronized int close() {
        if (link != null) {
            link.close(false);
            link = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(logTag, "", e);
            }
            socket = null;
        }
        setState(ReadIDCardDriver.STATE_READER_NONE);
        return 0;
    }

    @Override
    public synchronized Packet transCmd(Packet cmd) {
        if (link == null) {
            return null;
        }
        try {
            link.send(cmd);
            return link.read();
        } catch (IOException e) {
            Log.e(logTag, "", e);
            return null;
        }
    }

    @Override
    public Packet transmitAPDU(Packet apdu) {
        return transCmd(apdu);
    }

    @Override
    public Packet authId(Packet info) {
        return transCmd(info);
    }

    @Override
    public Packet readInfo(Packet param) {
        return transCmd(param);
    }

    @Override
    public Packet cardPowerOn() {
        return transCmd(command(0x11));
    }

    @Override
    public Packet openId() {
        return transCmd(command(0x90));
    }

    @Override
    public int closeId() {
        return transCmd(command(0x91)) == null ? -1 : 0;
    }

    @Override
    public int state() {
        return state;
    }

    @Override
    public void setStateAdapter(IdInfoListener2 adapter) {
        this.stateAdapter = adapter;
    }

    /**
     * SIM卡上电
     *
     * @return 是否上电成功（有复位应答）
     */
    public boolean powerOn() {
        Packet p = cardPowerOn();
        return p != null && p.getSubCommand() == 0 && p.getBodyLength() > 0;
    }

    /**
     * SIM卡下电
     */
    public void powerOff() {
        transCmd(command(0x13));
    }

    /**
     * 向SIM卡发送APDU
     *
     * @param hex APDU的十六进制文本
     * @return 应答的十六进制文本，失败为null
     */
    public String transmit(String hex) {
        byte[] apdu = HexUtil2.fromHex(hex.replace(" ", ""));
        Packet p = transCmd(command(0x12).setBody(apdu == null ? new byte[0] : apdu));
        if (p == null || p.getSubCommand() != 0) {
            return null;
        }
        byte[] body = p.getBody();
        return HexUtil2.toSpacedHex(body, 0, 0, body.length);
    }

    private static Packet command(int cmd) {
        return new Packet().setCommand((byte) cmd).setSubCommand((byte) 0).setChecksum((byte) cmd);
    }

    private void setState(int state) {
        this.state = state;
        if (stateAdapter != null) {
            stateAdapter.stateChanged(state);
        }
    }
}
