/*
 * Background thread that reads the device's byte stream and turns it into state on the owning
 * DeviceController. It reads one byte at a time until it meets a known lead byte. Single-byte
 * status codes update owner.status or owner.transactionActive, and F4 also fires the owner's
 * callback. STX starts a full frame that is read field by field, reassembled and published as
 * owner.pendingResponse for sendCommand to pick up, while AA publishes a USER_CANCEL response with
 * no data. The loop runs until running is cleared or an IOException escapes a frame read.
 */
package com.newland.device;

import static com.newland.device.DeviceController.CONTINUE_MARK_BYTES;
import static com.newland.device.DeviceController.ETX_BYTES;
import static com.newland.device.DeviceController.SEPARATOR_LENGTH;
import static com.newland.device.DeviceController.STX_BYTES;
import static com.newland.device.DeviceController.TAG;
import static com.newland.device.ProtocolCommands.CODE_A4;
import static com.newland.device.ProtocolCommands.CODE_A5;
import static com.newland.device.ProtocolCommands.CODE_A8;
import static com.newland.device.ProtocolCommands.CODE_A9;
import static com.newland.device.ProtocolCommands.CODE_AA;
import static com.newland.device.ProtocolCommands.CODE_B0;
import static com.newland.device.ProtocolCommands.CODE_F1;
import static com.newland.device.ProtocolCommands.CODE_F2;
import static com.newland.device.ProtocolCommands.CODE_F3;
import static com.newland.device.ProtocolCommands.CODE_F4;
import static com.newland.device.ProtocolCommands.CODE_FF;

import android.util.Log;

import com.newland.codec.BcdUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ResponseReader extends Thread {

    /**
     * Response under construction; replaced for each frame, and the TimeoutException handler marks
     * whichever one was being built.
     */
    private Response2 result;
    final DeviceController owner;
    private boolean running = false;
    /**
     * Each readWithTimeout call here waits at most 10 ms, so every field of a response must
     * already be buffered or arrive within that time.
     */
    private int pollTimeout = 10;
    private TimeUnit pollUnit = TimeUnit.MILLISECONDS;

    ResponseReader(DeviceController owner) {
        this.owner = owner;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            try {
                // A new one-byte array holds 0, which matches none of the codes below, so while
                // running is true the scan reads before any dispatch.
                byte[] temp = new byte[STX_BYTES.length];
                // 等待可识别的报文头
                while (running
                        && !Arrays.equals(temp, STX_BYTES)
                        && !Arrays.equals(temp, CODE_A4)
                        && !Arrays.equals(temp, CODE_F2)
                        && !Arrays.equals(temp, CODE_A5)
                        && !Arrays.equals(temp, CODE_F3)
                        && !Arrays.equals(temp, CODE_F1)
                        && !Arrays.equals(temp, CODE_F4)
                        && !Arrays.equals(temp, CODE_FF)
                        && !Arrays.equals(temp, CODE_AA)
                        && !Arrays.equals(temp, CODE_A8)
                        && !Arrays.equals(temp, CODE_A9)
                        && !Arrays.equals(temp, CODE_B0)) {
                    try {
                        // Timeouts and other read errors are swallowed so the scan keeps polling;
                        // unknown bytes are read and dropped one at a time.
                        owner.transport.readWithTimeout(temp, pollTimeout, pollUnit);
                    } catch (Exception e) {
                        // 读取超时后继续轮询
                    }
                }
                // Status codes only update the owner's fields and return to scanning, never
                // touching pendingResponse; A4 and F2 both mean HOLD_TRANSACTION, and F2 also
                // marks a transaction active.
                if (Arrays.equals(temp, CODE_A4)) {
                    owner.status = DeviceStatus.HOLD_TRANSACTION;
                    continue;
                } else if (Arrays.equals(temp, CODE_F2)) {
                    owner.transactionActive = true;
                    owner.status = DeviceStatus.HOLD_TRANSACTION;
                    continue;
                } else if (Arrays.equals(temp, CODE_A5) || Arrays.equals(temp, CODE_F3)) {
                    // Clearing transactionActive lets setTimeout start another transaction.
                    owner.transactionActive = false;
                    continue;
                } else if (Arrays.equals(temp, CODE_F1)) {
                    owner.status = DeviceStatus.BUSY_IN_TRANSACTION;
                    continue;
                } else if (Arrays.equals(temp, CODE_F4)) {
                    // Ends the transaction and calls the owner's callback on this reader thread.
                    owner.transactionActive = false;
                    if (owner.callback != null) {
                        owner.callback.onTimeout();
                    }
                    Log.e(TAG, "transaction time out ................");
                    continue;
                } else if (Arrays.equals(temp, CODE_A8)) {
                    owner.status = DeviceStatus.PREPARED;
                    continue;
                } else if (Arrays.equals(temp, CODE_FF)) {
                    owner.status = DeviceStatus.BUSY;
                    continue;
                } else if (Arrays.equals(temp, CODE_A9)) {
                    // CONNECT_FAILED and SECURITY_ATTACK make owner.isConnected false, which ends
                    // any sendCommand loop.
                    owner.status = DeviceStatus.CONNECT_FAILED;
                    continue;
                } else if (Arrays.equals(temp, CODE_B0)) {
                    owner.status = DeviceStatus.SECURITY_ATTACK;
                    continue;
                }
                // 发收交易指令
                owner.pendingResponse = null;
                result = new Response2();
                result.setResultCode(ResultCode.SUCCESS);
                // AA yields a USER_CANCEL response without data, and no further bytes are read for
                // it.
                if (Arrays.equals(temp, CODE_AA)) {
                    result.setResultCode(ResultCode.USER_CANCEL);
                    result.setStatus(DeviceStatus.PREPARED);
                } else {
                    // After the STX byte already in temp, a frame is read as a 2-byte length,
                    // 2-byte header, 1-byte separator slot, 1-byte result code, body, ETX and one
                    // check byte.
                    byte[] head = new byte[2];
                    byte[] reqHead = new byte[2];
                    byte[] reqData = new byte[SEPARATOR_LENGTH];
                    byte[] retCode = new byte[1];
                    // 获取响应指令字长
                    owner.transport.readWithTimeout(head, pollTimeout, pollUnit);
                    // dl is the length declared in the frame, decoded from the two length bytes by
                    // BcdUtil.bcdToInt.
                    int dl = BcdUtil.bcdToInt(head, 4);
                    owner.transport.readWithTimeout(reqHead, pollTimeout, pollUnit);
                    owner.transport.readWithTimeout(reqData, pollTimeout, pollUnit);
                    owner.transport.readWithTimeout(retCode, pollTimeout, pollUnit);
                    // body 前两字节为继续标志
                    int bodyLength = dl - head.length - reqData.length - retCode.length;
                    // A negative length publishes PACKAGE_ERROR without reading the rest of the
                    // frame; those bytes then pass through the lead-byte scan.
                    if (bodyLength < 0) {
                        Log.e(TAG, "invalid response length: " + dl);
                        result.setResultCode(ResultCode.PACKAGE_ERROR);
                        result.setStatus(DeviceStatus.PREPARED);
                        owner.pendingResponse = result;
                        continue;
                    }
                    byte[] body = new byte[bodyLength];
                    owner.transport.readWithTimeout(body, pollTimeout, pollUnit);
                    byte[] check = new byte[2];
                    // Bodies shorter than two bytes cannot carry the continue mark and stay
                    // SUCCESS.
                    if (body.length >= check.length) {
                        System.arraycopy(body, 0, check, 0, check.length);
                        if (Arrays.equals(check, CONTINUE_MARK_BYTES)) {
                            result.setResultCode(ResultCode.CONTINUE);
                        }
                    }
                    byte[] end = new byte[ETX_BYTES.length];
                    owner.transport.readWithTimeout(end, pollTimeout, pollUnit);
                    byte[] cs = new byte[1];
                    owner.transport.readWithTimeout(cs, pollTimeout, pollUnit);
                    // The frame is rebuilt in wire order into one array of body length + 9 bytes;
                    // a 6-byte body gives 15 bytes, stored as the response data.
                    byte[] buf = new byte[temp.length + head.length + reqHead.length + reqData.length
                            + retCode.length + body.length + end.length + cs.length];
                    int offset = 0;
                    System.arraycopy(temp, 0, buf, offset, temp.length);
                    offset += temp.length;
                    System.arraycopy(head, 0, buf, offset, head.length);
                    offset += head.length;
                    System.arraycopy(reqHead, 0, buf, offset, reqHead.length);
                    offset += reqHead.length;
                    System.arraycopy(reqData, 0, buf, offset, reqData.length);
                    offset += reqData.length;
                    System.arraycopy(retCode, 0, buf, offset, retCode.length);
                    offset += retCode.length;
                    System.arraycopy(body, 0, buf, offset, body.length);
                    offset += body.length;
                    System.arraycopy(end, 0, buf, offset, end.length);
                    offset += end.length;
                    System.arraycopy(cs, 0, buf, offset, cs.length);
                    result.setStatus(DeviceStatus.PREPARED);
                    result.setData(buf);
                }
                // Publishing here is what advances or ends sendCommand's reply loop.
                owner.pendingResponse = result;
            } catch (IOException e) {
                // An IOException on a frame field ends the thread; owner.status is left as it was.
                e.printStackTrace();
                break;
            } catch (TimeoutException e) {
                // A field that does not arrive within the poll time publishes the partial response
                // as PACKAGE_ERROR; bytes already read are consumed and scanning resumes.
                e.printStackTrace();
                result.setResultCode(ResultCode.PACKAGE_ERROR);
                result.setStatus(DeviceStatus.PREPARED);
                owner.pendingResponse = result;
            }
        }
    }
}
