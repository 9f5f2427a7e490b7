/*
 * Drives an ID-card reader over a serial port. openSerialPort opens the device and starts a
 * SerialReadThread that parses replies. Request methods follow one pattern: preset a result field
 * (updateResult, fingerResult, writeResult, responseData or retIDCard), send a frame through
 * doInBackground, then call launchLatch; the read thread fills that field in handleDataWithCA or
 * handleDataWithDM and calls cancelLatch. Requests need serialState 2, otherwise 225 is returned.
 * A firmware update runs checkUpdate → UpdateArmHelper → SerialReadHandler → readUpdateFile →
 * SerialUpdateTask → sendUpdatePacket.
 */
package com.cyrelio.sdk.serial;

import android.content.Context;
import android.os.Handler;
import android.serialport.SerialPort;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.DeviceInfo;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.serial.update.UpdateArmHelper;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.CardCode;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class SerialReadClient extends KaerReadClient {
    /**
     * Number of send attempts per update packet in sendUpdatePacket.
     */
    private final int maxRetries = 3;
    /**
     * Leading bytes of the finger-module command; handleDataWithCA also recognises its replies by
     * them.
     */
    private final byte[] fingerCommandPrefix = {0x0A, 0x03};
    /**
     * 单例
     */
    private static SerialReadClient instance = new SerialReadClient();
    /**
     * Set by openSerialPort and cleared by closeSerialPort.
     */
    private SerialPort serialPort;
    /**
     * Created in openSerialPort; while it is null, doInBackground reports through
     * handleDataWithCB(null, null) instead of writing.
     */
    private SerialReadThread readThread;
    /**
     * 升级更新结果
     */
    private int updateResult;
    /**
     * 手指模块操作结果
     */
    private int fingerResult;
    /**
     * The serial port's streams, used by SerialReadThread; a null inputStream makes
     * checkConAvailable return 9.
     */
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * -1 while SerialReadThread waits for a frame header, otherwise the body length still to be
     * read.
     */
    int expectedLength;
    /**
     * Receive buffer, recreated by SerialReadThread.resetState before every write.
     */
    DataTransfer dataTransfer;
    /**
     * crypt 数据区
     */
    private byte[] responseData;
    /**
     * crypt 写操作结果
     */
    private int writeResult;
    /**
     * Last requested port and rate; openSerialPort skips reopening when both match and the port is
     * open.
     */
    private String portName;
    private int baudRate;
    /**
     * Set by checkUpdate and must be set before an update runs; it receives 4100 on failure and
     * 4099 on success.
     */
    Handler callbackHandler;
    /**
     * Receives the download result (4097 or 4098) from UpdateArmHelper.
     */
    private Handler updateHandler = new SerialReadHandler(this);
    /**
     * Header of the frame being received; for A_pre frames, byte 4 selects the reply handler.
     */
    byte[] frameHeader;

    /**
     * 0 未初始化, 2 串口打开成功
     */
    private int serialState = 0;
    /**
     * True only while readCertWithoutNet runs.
     */
    private boolean withoutNetMode;

    // 单例，通过 getInstance 获取
    private SerialReadClient() {
    }

    //串口请求开始
    private int firePreExecute() {
        // The do/while(false) lets each failed check break straight to the return. On success it
        // wakes the reader, requests the terminal ID and presets retIDCard before launchLatch.
        int ret = 0;
        do {
            if (serialState != 2) {
                ret = 225;
                break;
            }
            LogUtils.i("连接设备成功");
            ret = checkReadClientStatus();
            if (ret != 0) {
                break;
            }
            // 先做唤醒
            for (int i = 0; i < 5; i++) {
                // The wakeup command is sent five times in a row before each request.
                readThread.write(cmd_wakeup);
            }
            clientGetTerminalID();
            // Preset with code 2, so 2 remains if no card reply replaces it in handleDataWithCA.
            retIDCard = new IDCardItem(2);
            launchLatch();
        } while (false);
        return ret;
    }

    final int sendUpdatePacket(int total, int offset, byte[] kRT155UpdatePacketList) {
        // The frame is built once and resent as is. Each try resets updateResult to 2, so a try
        // without a reply counts as failed. Returns 0 on the first success, otherwise 2.
        int ret = 2;
        byte[] data = null;
        data = buildUpdateFrame(total, offset, kRT155UpdatePacketList);
        for (int i = 0; i < maxRetries; i++) {
            updateResult = 2;
            doInBackground(data);
            launchLatch(5);
            if (updateResult == 0) {
                ret = 0;
                break;
            }
        }
        return ret;
    }
    // 创建升级包
    final List readUpdateFile(String path) {
        // Splits the file into 1024-byte chunks in order, trimming only the last one, e.g. 2500
        // bytes give 1024, 1024 and 452. If opening or reading fails, the chunks read so far are
        // returned, possibly an empty list.
        LogUtils.i("readUpdateFile path = " + path);

        BufferedInputStream in = null;
        int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        List<byte[]> retList = new ArrayList<>();

        try {
            in = new BufferedInputStream(new FileInputStream(path));
            int len = -1;
            while ((len = in.read(buf, 0, buf.length)) > 0) {
                if (len != bufSize) {
                    byte[] newOne = Arrays.copyOfRange(buf, 0, len);
                    retList.add(newOne);
                } else {
                    retList.add(buf);
                }

                // A new buffer is needed because full chunks are stored without copying; reusing
                // buf would overwrite them.
                buf = new byte[bufSize];
            }
            in.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return retList;
    }

    //升级包数据协议
    private byte[] buildUpdateFrame(int total, int offset, byte[] data) {
        // Layout: header A, length, cmd_update, total and offset (each cut to one byte), data,
        // then a sum byte and a check byte. 1038 is only the starting capacity.
        ByteArrayBuffer bab = new ByteArrayBuffer(1038);
        byte[] head = A;
        bab.append(head, 0, head.length);
        // Counts six bytes besides the data, e.g. a 1024-byte chunk gives 1030.
        byte[] lenByte = getBytes(2 + 1 + 1 + 1 + 1 + data.length);
        bab.append(lenByte, 0, lenByte.length);
        bab.append(cmd_update, 0, cmd_update.length);
        bab.append((byte) total);
        bab.append((byte) offset);
        bab.append(data, 0, data.length);
        byte[] temp = bab.toByteArray();

        int sum = 0;
        int check = 0;
        // The sum covers bytes from index 9 on; the XOR covers bytes from index 5 on.
        for (int i = 5; i < temp.length; i++) {
            if (i > 8) {
                sum += temp[i];
            }
            check ^= temp[i];
        }
        LogUtils.i("check =" + check);
        byte[] ret = new byte[temp.length + 2];
        System.arraycopy(temp, 0, ret, 0, temp.length);
        // The sum byte is the sum mod 256, e.g. 300 gives 44. The last byte XORs in the sum byte
        // as well.
        ret[ret.length - 2] = (byte) (sum % 0x100);
        ret[ret.length - 1] = (byte) (check ^ ret[ret.length - 2]);
        LogUtils.i("sum =" + sum % 256 + " ,check =" + ret[ret.length - 1]);
        return ret;
    }

    /**
     * @return SerialReadClient 单例
     */
    public static SerialReadClient getInstance() {
        return instance;
    }

    /**
     * 从内部连续内存读取
     *
     * @param addr 地址
     * @param data 数据区
     * @return 业务码
     */
    public int I2C_ReadCrypt(byte[] data, int addr) {
        // Sends cmd_i2c_readcrypt followed by the low byte of addr in a 0x40 frame.
        // handleDataWithDM stores the reply payload in responseData, which is then copied into
        // data, so data must be at least as long as the payload. Returns 2 if no payload arrives.
        int ret = checkConAvailable();
        if (ret != 0) {
            return ret;
        }
        ret = 2;
        // Cleared so a payload left from an earlier read is not taken as this reply.
        responseData = null;
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.put(cmd_i2c_readcrypt);
        buffer.put((byte) addr);
        byte[] retCmd_A = getCommandA_pre(buffer.array(), (byte) 0x40);
        doInBackground(retCmd_A);
        launchLatch(5);
        if (responseData != null) {
            System.arraycopy(responseData, 0, data, 0, responseData.length);
            ret = 0;
        }
        return ret;
    }

    /**
     * 写入到内部连续内存
     *
     * @param data     数据区
     * @param dataSize 数据长度
     */
    public int I2C_WriteCrypt(byte[] data, int dataSize) {
        // Only the first dataSize bytes of data are sent. writeResult is preset to 2 and replaced
        // by handleDataWithDM when a reply comes.
        int ret = checkConAvailable();
        if (ret != 0) {
            writeResult = ret;
            return writeResult;
        }
        writeResult = 2;
        ByteBuffer buffer = ByteBuffer.allocate(dataSize + cmd_i2c_writecrypt.length);
        buffer.put(cmd_i2c_writecrypt);
        buffer.put(Arrays.copyOf(data, dataSize));
        byte[] retCmd_A = getCommandA_pre(buffer.array(), (byte) 0x40);
        doInBackground(retCmd_A);
        launchLatch(5);
        return writeResult;
    }

    @Override
    protected int checkConAvailable() {
        // Returns 225 if the port is not open, 9 if there is no input stream, otherwise 0.
        int ret = 0;
        if (serialState != 2) {
            ret = 225;
            return ret;
        } else if (inputStream == null) {
            ret = 9;
            return ret;
        }
        return ret;
    }

    /**
     * 检查固件更新
     *
     * @param context       上下文
     * @param clientHandler 更新进度的Handler
     * @param serverUrl     更新服务器地址
     */
    public void checkUpdate(Context context, Handler clientHandler, String serverUrl) {
        // The version text after the first "V" is parsed as a float and scaled by 100, e.g.
        // "V1.05" gives about 105. Without a "V", indexOf returns -1 and the whole string is
        // parsed. Each failure is reported to clientHandler as message 4100 with a text.
        this.callbackHandler = clientHandler;
        DeviceInfo deviceInfo = getDeviceInfo();
        if (deviceInfo.retCode != 0) {
            callbackHandler.obtainMessage(4100, "本地版本获取超时").sendToTarget();
            return;
        }
        String readerVersion = deviceInfo.softVersion;
        if (!TextUtils.isEmpty(readerVersion)) {
            readerVersion = readerVersion.substring(readerVersion.indexOf("V") + 1);
        }
        LogUtils.i("checkUpdate DeviceInfo " + deviceInfo.toString() + " , softVer = " + readerVersion);
        float localVersion;
        try {
            localVersion = Float.parseFloat(readerVersion) * 100;
        } catch (NumberFormatException | NullPointerException e) {
            callbackHandler.obtainMessage(4100, "本地版本获取失败").sendToTarget();
            return;
        }
        UpdateArmHelper armHelper = new UpdateArmHelper(context, localVersion,
                updateHandler);
        armHelper.checkUpdate(true, serverUrl);
    }

    /**
     * 关闭串口
     */
    public boolean closeSerialPort() {
        // Also sets serialState to 0 and clears readFlag, so later requests get 225 from
        // checkConAvailable.
        if (readThread != null) {
            readThread.interrupt();
        }
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        readFlag = false;
        serialState = 0;
        LogUtils.i("closeSerialPort");
        return true;
    }

    /**
     * 连接读卡服务器
     *
     * @return 结果码
     */
    public int connectServer(Context context, String ServerAddr, int port, String user,
                             String pwd, boolean isTls) {
        // The credentials are stored before the base init runs.
        this.account = user;
        this.password = pwd;
        return super.init(instance, context, ServerAddr, port, user, pwd, isTls);
    }

    /**
     * 通过地址连接读卡服务器
     *
     * @return 结果码
     */
    public int connectServer(Context context, String wsUrl, String user, String pwd) {
        // Returns 8 for an empty URL. The host, port and TLS flag come from the URI, with only
        // "wss" meaning TLS. A URL without a port passes -1, the value URI.getPort returns then.
        if (TextUtils.isEmpty(wsUrl)) {
            return 8;
        }
        URI wsUrlUri = URI.create(wsUrl);
        String host = wsUrlUri.getHost();
        int port = wsUrlUri.getPort();
        boolean isTls = wsUrlUri.getScheme().equalsIgnoreCase("wss");
        return connectServer(context, host, port, user, pwd, isTls);
    }

    @Override
    protected void doInBackground(byte[] params) {
        if (readThread != null) {
            readThread.write(params);
        } else {
            handleDataWithCB(null, null);
        }
    }

    /**
     * 关闭或启动手指模块
     *
     * @param isOpen 关闭还是打开 ,1为开启 0为关闭
     * @return 返回结果
     */
    public int fingerModuleOper(int isOpen) {
        // Sends 0x0A,0x03 followed by 1 (open) or 0 (close), and returns 240 for any other isOpen.
        // fingerResult is preset to 2. After a successful open it waits 500 ms before returning.
        int ret = checkConAvailable();
        if (ret != 0) {
            return ret;
        }
        for (int i = 0; i < 5; i++) {
            readThread.write(cmd_wakeup);
        }
        byte[] temp = new byte[3];
        System.arraycopy(fingerCommandPrefix, 0, temp, 0, fingerCommandPrefix.length);
        if (isOpen == 1) {
            // 0x0A,0x03,0x01 打开
            temp[2] = (byte) 0x01;
        } else if (isOpen == 0) {
            // 0x0A,0x03,0x00 关闭
            temp[2] = (byte) 0x00;
        } else {
            return 240;
        }
        fingerResult = 2;
        doInBackground(getCommandA(temp));
        launchLatch();
        if (isOpen == 1 && fingerResult == 0) {
            // 打开手指成功
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ret = fingerResult;
        return ret;
    }

    @Override
    protected String getReaderMac() {
        // Reports the TelephonyManager device ID as the reader MAC, using the context held by the
        // base.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    @Override
    protected String getReaderName() {
        return "";
    }

    @Override
    protected int getReaderType() {
        // Fixed reader type code reported to the base.
        return 0x21;
    }

    @Override
    protected String getReaderVersion() {
        return "";
    }

    public int getSerialState() {
        return this.serialState;
    }

    @Override
    protected String getSoftVersion() {
        return "android_5.8.1_201905291454";
    }

    /**
     * 身份证数据处理
     */
    @Override
    public boolean handleDataWithCA(byte[] data, int dataLen) {
        // Replies the base does not handle are routed by their first bytes: update replies go to
        // updateResult, finger replies to fingerResult. Status 0x90 becomes 0; any other status
        // byte is stored sign-extended, e.g. 0x91 gives -111. Other replies of at least 3 bytes
        // become card items: over 1000 bytes are parsed as card data, shorter ones carry the
        // unsigned status byte. Always returns true.
        boolean hasDealt = super.handleDataWithCA(data, dataLen);
        if (!hasDealt) {
            if (Arrays.equals(cmd_update, Arrays.copyOf(data, 2))) //升级
            {
                updateResult = data[2];
                if (data[2] == (byte) 0x90) {
                    updateResult = 0;
                }
            } else if (Arrays.equals(fingerCommandPrefix, Arrays.copyOf(data,
                    fingerCommandPrefix.length))) //手指模块
            {
                fingerResult = data[2];
                if (data[2] == (byte) 0x90) {
                    fingerResult = 0;
                }
            } else {
                if (dataLen >= 3) {
                    if (dataLen > 1000) //身份证图片回复数据包
                    {
                        retIDCard = new IDCardItem(data);
                    } else {
                        retIDCard = new IDCardItem(data[2] & 0xFF);
                    }
                }
            }
        }
        return true;
    }

    protected void handleDataWithDM(byte[] data, int length) {
        // On status 0x90 writeResult becomes 0, and replies longer than 4 bytes keep bytes 3 to
        // length-2 as the payload, e.g. length 10 gives indices 3..8 (6 bytes). Any other status
        // is stored as is. Exceptions such as those from a too-short reply are only logged.
        LogUtils.i(length + " handleDataWithDM " + ByteUtils.formatData(data, 64));
        try {
            if (data[2] == (byte) 0x90) {
                writeResult = 0;
                if (length > 4) {
                    responseData = Arrays.copyOfRange(data, 3, length - 1);
                }
            } else {
                writeResult = data[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开默认串口设备
     */
    public int openSerialPort() {
        // Default device path and baud rate.
        return openSerialPort("/dev/ttyS3", 115200);
    }

    /**
     * 打开串口设备
     */
    public int openSerialPort(String portName, int baudRate) {
        // Returns 0 at once if this port and rate are already open. If the device is not readable
        // and writable, it runs su with chmod 666; failure sets 5 but the open is still tried. An
        // open failure gives 1 unless 5 is already set. Success stores the streams, starts the
        // read thread and sets serialState to 2.
        int retCode = 0;
        do {
            if (portName.equals(this.portName) && this.baudRate == baudRate &&
                    serialState == 2) {
                break;
            }
            this.portName = portName;
            this.baudRate = baudRate;
            File device = new File(portName);
            if (!device.canRead() || !device.canWrite()) {
                try {
                    Process su = Runtime.getRuntime().exec("/system/bin/su");
                    String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
                            + "exit\n";
                    su.getOutputStream().write(cmd.getBytes());
                    if ((su.waitFor() != 0) || !device.canRead()
                            || !device.canWrite()) {
                        retCode = 5;
                    }
                } catch (Exception e) {
                    LogUtils.e("su.waitFor " + e.getMessage());
                    retCode = 5;
                }
            }
            try {
                LogUtils.i("device:" + device.getAbsolutePath() + ", baudrate:" + baudRate);
                serialPort = new SerialPort(device.getAbsolutePath(), baudRate);
                if (serialPort == null) {
                    retCode = 1;
                    break;
                }
                inputStream = serialPort.getInputStream();
                outputStream = serialPort.getOutputStream();
                readThread = new SerialReadThread(this);
                readThread.start();
                serialState = 2;
            } catch (Exception e) {
                e.printStackTrace();
                if (retCode == 0) {
                    retCode = 1;
                }
            }
        } while (false);
        return retCode;
    }

    /**
     * 同步读取二三代身份证信息
     *
     * @return 身份证信息
     */
    public IDCardItem readCardWithSync() {
        return readCertWithNet();
    }

    // 设备的认证操作
    public IDCardItem readCertWithNet() {
        // Clears retIDCard first. It then holds a precheck error, the code 2 preset, or whatever
        // the reply set. notifyResult receives it before it is returned.
        retIDCard = null;
        int ret = firePreExecute();
        if (ret != 0) {
            retIDCard = new IDCardItem(ret);
        }
        notifyResult(retIDCard);
        return retIDCard;
    }


    @Override
    public int searchIDCardWithoutNet() {
        return super.searchIDCardWithoutNet();
    }

    /**
     * 无联网读卡
     *
     * @return 身份证信息
     */
    public IDCardItem readCertWithoutNet() {
        // Runs search, select and read in order; each step goes on when the previous one returned
        // 0 or 2. readFlag stays true during the sequence.
        withoutNetMode = true;
        retIDCard = null;
        setInstance(this);
        int ret = checkConAvailable();
        if (ret != 0) {
            retIDCard = new IDCardItem(ret);
        } else {
            readFlag = true;
            ret = searchIDCardWithoutNet();
            LogUtils.i("searchIDCardWithoutNet " + ret);
            if (ret == 0 || ret == 2) {
                ret = selectIDCardWithoutNet();
                LogUtils.i("selectIDCardWithoutNet " + ret);
                if (ret == 0 || ret == 2) {
                    ret = readIDCardWihoutNet();
                } else {
                    LogUtils.w("selectIDCardWithoutNet " + ret + ", 描述:" +
                            CardCode.errorCodeDescription(ret));
                }
            } else {
                LogUtils.w("searchIDCardWithoutNet " + ret + ", 描述:" + CardCode.errorCodeDescription(ret));
            }
        }
        // If no step produced an item, the last return code becomes the result.
        if (retIDCard == null) {
            retIDCard = new IDCardItem(ret);
        }
        readFlag = false;
        // Both flags are cleared on every path before returning.
        withoutNetMode = false;
        return retIDCard;
    }
}
