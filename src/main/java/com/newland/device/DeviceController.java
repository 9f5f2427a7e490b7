/*
 * Singleton controller that sends command frames to a connected device through a DeviceTransport
 * and collects the replies that a ResponseReader thread publishes. open() connects the transport,
 * sets status to PREPARED and starts the reader. From then on the reader thread writes status,
 * pendingResponse and transactionActive, and the methods here poll those fields in short sleeps
 * instead of reading the socket themselves. sendCommand waits for any earlier command, writes the
 * frame, resends while the device reports busy, then waits for a final non-CONTINUE response or
 * its timeout. setTimeout, getStatus, abortTransaction and cancel each write a single control
 * byte, and close stops the reader before closing the transport.
 */
package com.newland.device;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Device侧发送指令管理类; 发送指令流程为等待设备是否可发起, 发送指令
 */
public class DeviceController {

    private final static boolean TRACE_ENABLED = false;

    /**
     * Three seconds: the timeout of the two-argument sendCommand, and the longest wait for the
     * reader to report a status in setTimeout and getStatus.
     */
    private static final long DEFAULT_TIMEOUT_SECONDS = 3;
    /**
     * Sent by setTimeout in place of any requested value below 1 second or above 3600 seconds.
     */
    private static final int MAX_TIMEOUT_SECONDS = 900;

    /**
     * Used only in sendCommand's frame check: buf[buf.length - LENGTH_PREFIX_SIZE -
     * SEPARATOR_LENGTH] is buf[length - 2], so ETX must be the second-to-last byte, with exactly
     * one byte after it.
     */
    private static final int LENGTH_PREFIX_SIZE = 1 * 1;
    /**
     * Smallest command length sendCommand accepts, two bytes.
     */
    private static final int FRAME_HEADER_SIZE = 1 * 2;
    private static final int FRAME_TAIL_SIZE = 1 * 2;
    private static final int FRAME_FLAG_SIZE = 1 * 1;
    private static final int FRAME_CHECK_SIZE = 1 * 2;

    /// DeviceController tag for trace log
    static final String TAG = DeviceController.class.getSimpleName();

    /**
     * First byte of every command frame sendCommand accepts, and the lead byte that makes
     * ResponseReader read a full response frame.
     */
    final static byte[] STX_BYTES = {0x02};
    private static final byte[] SEPARATOR_BYTES = {0x2f};
    final static byte[] ETX_BYTES = {0x03};

    private static final int STX_LENGTH = STX_BYTES.length;
    final static int SEPARATOR_LENGTH = SEPARATOR_BYTES.length;
    private static final int ETX_LENGTH = ETX_BYTES.length;

    /**
     * ResponseReader marks a response CONTINUE when its body starts with these two bytes;
     * sendCommand hands such responses to the listener and keeps waiting.
     */
    final static byte[] CONTINUE_MARK_BYTES = {0x30, 0x38};

    /**
     * Created on the first getInstance call with a non-null context and then reused by every later
     * call.
     */
    private static DeviceController instance = null;
    private Context context = null;

    /**
     * SDK服务是否开启
     */
    private boolean opened = false;

    /**
     * 设备连接状态
     */
    volatile DeviceStatus status = DeviceStatus.DIS_CONNECTED;

    /**
     * 读线程收到的最新响应
     */
    Response2 pendingResponse = null;

    /**
     * DeviceTransport的引用
     */
    DeviceTransport transport = null;

    /**
     * 读数据线程, 与底层保持通讯，实现交易控制
     */
    private ResponseReader transactionThread;

    /**
     * 收到交易完的情况下，才可以进行下次交易发送
     */
    private boolean commandInProgress = false;

    /// 是否需要cancel
    private boolean cancelRequested = false;

    /**
     * 是否开始交易
     */
    boolean transactionActive = false;

    /**
     * Set by setTimeout; ResponseReader calls its onTimeout on the reader thread when the device
     * sends F4.
     */
    TransactionCallback callback = null;

    /**
     * The transport is always a SocketTransport; it stays unconnected until open() runs.
     */
    private DeviceController(Context context) {
        this.context = context;
        transport = new SocketTransport();
    }

    /**
     * A null context returns null and creates nothing; once the instance exists, later contexts
     * are ignored and the first one is kept for open().
     */
    public static synchronized DeviceController getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new DeviceController(context);
        }
        return instance;
    }

    /**
     * 发送指令方法
     */
    public Response2 sendCommand(Command cmd, long timeout,
                                 TimeUnit timeUnit, ResponseListener listener) {
        // A timeout that converts to less than one millisecond, such as 500 microseconds, is
        // rejected here before anything is written.
        if (cmd == null || timeUnit == null || timeUnit.toMillis(timeout) < 1) {
            return new Response2(status, ResultCode.FAILED, null, new Throwable("Parameter is not currect!"));
        }
        if (!this.isConnected()) {
            return new Response2(status, ResultCode.FAILED, null, new Throwable("Device not connected to service!"));
        }
        // startTime anchors one budget of timeOutMillis covering the wait for the previous
        // command, busy resends and the wait for the reply; with 3 s, a 1 s wait for a busy device
        // leaves 2 s for the answer.
        long startTime = new Date().getTime();
        long timeOutMillis = timeUnit.toMillis(timeout);
        // The lock lets concurrent senders enter the send phase one at a time; the reply wait
        // below runs outside it, so the next sender is held back only by commandInProgress.
        synchronized (this) {
            // A grace wait of at most 20 × 10 ms = 200 ms while a previous command or a cancel
            // finishes; after it only commandInProgress is waited on.
            int times = 20;
            /// 这里修改时, 要确保变量修改的同步性
            while ((commandInProgress || cancelRequested) && times-- > 0) {
                SystemClock.sleep(10);
            }
            times = 0;
            // Wait for the previous sender to clear commandInProgress: give up with USER_CANCEL if
            // the connection is lost, or with CMD_INVOKE once the budget is spent, logging every
            // 30th pass, about every 0.9 s.
            while (commandInProgress) {
                if (!this.isConnected()) {
                    /* usercancel or disconnect cmd sheet */
                    return new Response2(status, ResultCode.USER_CANCEL,
                            null, new Throwable("K21 disconnected!"));
                }
                // 之前的指令还没执行完成
                long currentTime = System.currentTimeMillis();
                if ((currentTime - startTime) >= timeOutMillis) {
                    return new Response2(DeviceStatus.CMD_INVOKE,
                            ResultCode.FAILED, null, new Throwable("K21 is busy!"));
                }
                SystemClock.sleep(30);
                if (times++ % 30 == 0) {
                    Log.e(TAG, "cmd_invoke");
                }
            }
            // Reject malformed frames; for a 9-byte frame, buf[0] must be 0x02 and buf[7] must be
            // 0x03.
            byte[] buf = cmd.toBytes();
            if (buf == null || buf.length < FRAME_HEADER_SIZE || buf[0] != STX_BYTES[0]
                    || buf[buf.length - LENGTH_PREFIX_SIZE - SEPARATOR_LENGTH] != ETX_BYTES[0]) {
                commandInProgress = false;
                return new Response2(status, ResultCode.PACKAGE_ERROR, null, new Throwable("Data is not currect!"));
            }
            // 检测设备是否有响应
            while (this.isConnected()) {
                try {
                    pendingResponse = null;
                    // Clearing status lets the busy check see only a value the reader stores after
                    // this write; null counts as connected in isConnected, so the loop keeps
                    // running.
                    status = null;
                    transport.write(buf);
                } catch (IOException e) {
                    e.printStackTrace();
                    commandInProgress = false;
                    return new Response2(status, ResultCode.FAILED, null, e);
                }
                // Checked right after the write, so BUSY is seen only if the reader has already
                // stored it; a busy reply arriving later is handled by the resend branch of the
                // reply loop.
                if (status == DeviceStatus.BUSY
                        || status == DeviceStatus.BUSY_IN_TRANSACTION) {
                    long currentTime = System.currentTimeMillis();
                    // While busy, the frame is written again every 30 ms until the device stops
                    // reporting busy or the budget runs out.
                    if ((currentTime - startTime) >= timeOutMillis) {
                        commandInProgress = false;
                        return new Response2(status, ResultCode.FAILED, null, new Throwable("Device is not prepared!"));
                    }
                    SystemClock.sleep(30);
                    if (times++ % 30 == 0) {
                        Log.e(TAG, "cmd_busy");
                    }
                } else {
                    // From here other senders wait; every return path below resets the flag to
                    // false.
                    commandInProgress = true;
                    break;
                }
            }
            // Reached when the write loop ended because the connection dropped rather than through
            // break.
            if (!this.isConnected()) {
                commandInProgress = false;
                return new Response2(status, ResultCode.USER_CANCEL, null, new Throwable("K21 disconnected!"));
            }
        }
        Response2 response;
        // Reply loop, polled every 2 ms; it ends on a final response, a lost connection, a cancel
        // request or the timeout.
        do {
            if (!this.isConnected()) {
				/* usercancel or disconnect cmd sheet */
                commandInProgress = false;
                return new Response2(status, ResultCode.USER_CANCEL,
                        null, new Throwable("K21 disconnected!"));
            }
            // cancel() holds cancelRequested true for at least 50 ms, long enough for this 2 ms
            // poll to notice it.
            if (cancelRequested) {
				/* usercancel or disconnect cmd sheet */
                commandInProgress = false;
                return new Response2(status, ResultCode.USER_CANCEL,
                        null, new Throwable("K21 usercancel!"));
            }
            response = null;
            if (pendingResponse != null) {
                response = pendingResponse;
                // CONTINUE responses go to the listener on the calling thread and are dropped, so
                // the wait goes on; the first other result code ends the loop.
                if (response.getResultCode() == ResultCode.CONTINUE) {
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                    pendingResponse = null;
                    response = null;
                } else {
                    pendingResponse = null;
                    break;
                }
            } else if (status == DeviceStatus.BUSY
                    || status == DeviceStatus.BUSY_IN_TRANSACTION) {
                // 设备忙(FF/F1), 指令未被接收: 稍后重发
                status = null;
                // The same frame is rebuilt with cmd.toBytes() and written again after 30 ms.
                SystemClock.sleep(30);
                try {
                    transport.write(cmd.toBytes());
                } catch (IOException e) {
                    commandInProgress = false;
                    return new Response2(status, ResultCode.FAILED, null, e);
                }
            } else {
                SystemClock.sleep(2);
            }
        } while ((System.currentTimeMillis() - startTime) < timeOutMillis);
        // Timed out: report FAILED, send a cancel, and after a 30 ms pause drop any late reply so
        // the next command does not take it.
        if (response == null) {
            response = new Response2(DeviceStatus.PREPARED, ResultCode.FAILED, null, new Throwable("Time out!"));
            this.cancel();
            SystemClock.sleep(30);
            pendingResponse = null;
        }
        commandInProgress = false;
        return response;
    }

    /**
     * 默认方式发送指令
     */
    public Response2 sendCommand(Command cmd, ResponseListener listener) {
        return sendCommand(cmd, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS, listener);
    }

    /**
     * 设置交易超时时间
     */
    public void setTimeout(long timeout, TimeUnit timeUnit, TransactionCallback callback) throws DeviceException {
        // Refused while disconnected or while a command is in progress.
        if (!this.isConnected()) {
            throw new DeviceException(status, "Device is not connected ,pleasy check device status！");
        } else if (commandInProgress) {
            throw new DeviceException(DeviceStatus.CMD_INVOKE, "K21 is busy!");
        } else {
            try {
                // The callback is stored before the device replies, so it stays set even when this
                // call throws below.
                this.callback = callback;
                // Seconds go out as two big-endian bytes; 90 s gives 0x00 0x5A, while 0 s or 7200
                // s become 900, giving 0x03 0x84.
                int tsec = (int) timeUnit.toSeconds(timeout);
                Log.e(TAG, "{timeOut}" + tsec);
                if (tsec < 1 || tsec > 60 * 60) {
                    tsec = MAX_TIMEOUT_SECONDS;
                }
                byte[] buf = {
                        (byte) ((tsec & 0xff00) >> 8),
                        (byte) (tsec & 0x00ff)
                };
                buf = new byte[]{ProtocolCommands.CODE_A0[0], buf[0], buf[1]};
                // Wait up to three seconds for the reader to store any status reply.
                status = null;
                transport.write(buf);
                long waitStart = System.currentTimeMillis();
                while (status == null && (System.currentTimeMillis() - waitStart)
                        < TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT_SECONDS)) {
                    SystemClock.sleep(2);
                }
                // Refused on a busy reply or when a transaction is already active, from an earlier
                // call or from the reader on F2; otherwise it stays active until the reader sees
                // A5, F3 or F4.
                if (status == DeviceStatus.BUSY
                        || status == DeviceStatus.BUSY_IN_TRANSACTION
                        || transactionActive) {
                    throw new DeviceException(status, "K21 is busy, try latter！");
                }
                transactionActive = true;
            } catch (IOException e) {
                e.printStackTrace();
                // CONNECT_FAILED makes isConnected false, so later sends are refused until open()
                // runs again.
                status = DeviceStatus.CONNECT_FAILED;
                throw new DeviceException(status, e.getMessage());
            }
        }
    }

    /**
     * 状态不是断开、被攻击或连接失败时，即为已连接
     */
    public boolean isConnected() {
        // Only these three states count as disconnected; null, BUSY and every other state count as
        // connected.
        return status != DeviceStatus.DIS_CONNECTED
                && status != DeviceStatus.SECURITY_ATTACK
                && status != DeviceStatus.CONNECT_FAILED;
    }

    /**
     * 开启服务
     */
    public void open() throws DeviceException {
        // Does nothing when already connected; status starts as DIS_CONNECTED, so the first call
        // connects.
        synchronized (DeviceController.this) {
            if (!isConnected()) {
                try {
                    int result = transport.connect(context);
                    // Any result other than the two error codes is treated as a successful
                    // connect.
                    if (result == ProtocolCommands.SECURITY_ATTACK_CODE) {
                        status = DeviceStatus.SECURITY_ATTACK;
                        throw new DeviceException(status, "Device security attack! Need clear security！");
                    } else if (result == ProtocolCommands.CONNECT_ERROR_CODE) {
                        status = DeviceStatus.CONNECT_FAILED;
                        throw new DeviceException(status, "Device connect abnoramlity!Try to reboot device!");
                    } else {
                        status = DeviceStatus.PREPARED;
                    }
                    // A new reader thread is started on each successful open; close() only clears
                    // its running flag.
                    transactionThread = new ResponseReader(this);
                    transactionThread.setRunning(true);
                    transactionThread.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    status = DeviceStatus.CONNECT_FAILED;
                    throw new DeviceException(status, "Device connect abnoramlity!Try to reboot device!");
                }
            }
        }
    }

    /**
     * 关闭服务
     */
    public synchronized void close() {
        // The reader is told to stop first, then a cancel and the FE close code are written,
        // leftover input is drained and the socket closed after 100 ms; clearBuffer still runs
        // because status turns DIS_CONNECTED only afterwards.
        if (isConnected()) {
            try {
                Log.e(TAG, "close start");
                transactionThread.setRunning(false);
                transactionThread = null;
                this.cancel();
                transport.write(ProtocolCommands.CODE_FE);
                clearBuffer();
                SystemClock.sleep(100);
                transport.close();
                status = DeviceStatus.DIS_CONNECTED;
                transactionActive = false;
                commandInProgress = false;
                SystemClock.sleep(100);
            } catch (IOException e) {
                e.printStackTrace();
                status = DeviceStatus.CONNECT_FAILED;
            } finally {
                // The finally overrides the CONNECT_FAILED set in the catch, so close always ends
                // DIS_CONNECTED with both flags cleared.
                status = DeviceStatus.DIS_CONNECTED;
                transactionActive = false;
                commandInProgress = false;
                Log.e(TAG, "close end");
            }
        }
    }

    /**
     * 清空缓存
     */
    public void clearBuffer() {
        // Does nothing unless connected; a failing drain is only logged.
        if (isConnected()) {
            try {
                transport.clearBuffer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取连接状态
     */
    public synchronized DeviceStatus getStatus() {
        if (isConnected()) {
            try {
                // While a command is running the device is not queried and CMD_INVOKE is returned.
                if (commandInProgress) {
                    return DeviceStatus.CMD_INVOKE;
                } else {
                    // A7 is written and the reader given up to three seconds to store the reply;
                    // with no reply the method returns null.
                    status = null;
                    transport.write(ProtocolCommands.CODE_A7);
                    long waitStart = System.currentTimeMillis();
                    while (status == null && (System.currentTimeMillis() - waitStart)
                            < TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT_SECONDS)) {
                        SystemClock.sleep(2);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                status = DeviceStatus.CONNECT_FAILED;
            }
        }
        return status;
    }

    /**
     * 取消交易，仅在交易进行中时发送
     */
    public void abortTransaction() throws DeviceException {
        // A1 is sent only while transactionActive is true, and the flag is left for the reader to
        // clear; a failed write marks the connection failed instead of throwing.
        if (isConnected() && transactionActive) {
            try {
                transport.write(ProtocolCommands.CODE_A1);
            } catch (Exception e) {
                e.printStackTrace();
                status = DeviceStatus.CONNECT_FAILED;
            }
        }
    }

    /**
     * 取消当前指令
     */
    public synchronized void cancel() {
        try {
            // cancelRequested stays true for the whole call, at least 50 ms, so a sendCommand
            // reply loop returns USER_CANCEL; A2 is written whether or not a command runs. Being
            // synchronized, this waits while another thread is in sendCommand's locked send phase.
            if (!isConnected()) return;
            cancelRequested = true;
            if (commandInProgress) {
                Log.d(TAG, "cancel... wait sendCmd");
                SystemClock.sleep(10);
            }
            transport.write(ProtocolCommands.CODE_A2);
            SystemClock.sleep(50);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            cancelRequested = false;
        }
    }
}
