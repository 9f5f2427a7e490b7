/*
 * Holds the protocol state of one device session and turns decoded frames into callbacks on
 * reader.readerConfig. handleResponse dispatches on each frame's type byte: power-up replies fill
 * in version and ksn, configuration frames adjust reader.frameSender, and 0x11 frames run an
 * alternating-bit exchange. That exchange acknowledges, reassembles and delivers incoming data,
 * and sends multi-block commands one block at a time. Timeouts use one mode-plus-deadline timer
 * armed through reader.headsetDetector, with the same mode numbers that HeadsetMonitor.runLoop
 * maps to onRetry, onTimeout, resendLastCommand or resetTransfer. reader.transport is itself a
 * DeviceSession, since this code reads its private fields and calls its private scheduleAfter.
 */
package com.newland.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import com.renletro.reader.CSwiperControllerState;

final class DeviceSession {
    /**
     * 设备是否就绪
     */
    boolean ksnReady;

    /**
     * Low six bits of byte 4 of a type-58 power-up reply.
     */
    int version;

    /**
     * Sixteen uppercase hex digits taken from eight reply bytes; empty until a reply carries them.
     */
    String ksn;

    /**
     * 连续错误次数
     */
    int errorCount;

    /**
     * 是否已发送确认
     */
    boolean ackSent;

    /**
     * Set after a power-up reply, and whenever an outgoing transfer completes or is abandoned.
     */
    boolean hasKsn;

    // 指令包
    int packetCount;

    /**
     * Index of the block in flight among packetCount blocks of reader.pendingData; a packetCount
     * of 0 means a single-frame command.
     */
    int packetIndex;

    /**
     * Owner of the frame sender, audio source, timer and listener that this session drives. It is
     * final, so a session stays bound to one reader.
     */
    final AudioReader reader;

    /**
     * Alternating sequence bit compared with bit 0x10 of a frame's control nibble. It flips on
     * each accepted frame or acknowledgement, so a repeated frame that still carries the old bit
     * is treated as a duplicate.
     */
    boolean toggleSeq;

    /**
     * Payload bytes gathered in reader.lastResponse for a multi-part reply; cleared when the reply
     * is delivered or the transfer is reset.
     */
    int pendingLength;

    /**
     * True while a sent command is waiting for its acknowledgement; resendLastCommand acts only
     * while it is set.
     */
    boolean resendPending;

    /**
     * Resends of the current frame so far, from 0 to 2.
     */
    int resendCount;

    /**
     * Running total of resend counts across frames. It is reported with delivered data, or plus 2
     * on a failed transfer, and then zeroed.
     */
    int bytesSent;

    /**
     * Data for onDataReceived, held only until the listener has been called.
     */
    private byte[] payload;

    public DeviceSession(AudioReader reader, Context ctx) {
        this.reader = reader;
        this.ksnReady = false;
        this.ksn = "";
        this.version = 0;
        this.errorCount = 0;
        this.ackSent = false;
        this.hasKsn = false;
        this.packetCount = 0;
        this.packetIndex = 0;
        this.toggleSeq = false;
        this.resendPending = false;
        this.resendCount = 0;
        this.bytesSent = 0;
        this.payload = null;
        this.pendingLength = 0;
        context = ctx;
    }

    public void setWaitingState() {
        this.reader.state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
        if (this.reader.readerConfig != null)
            this.reader.readerConfig.onWaitingForDevice();
    }

    /**
     * 是否将录音数据写入日志文件
     */
    public boolean isSupported() {
        // Always false here, so AudioRecorder never opens its recording log file.
        return false;
    }

    public void sendCommand(int delayMs) {
        // Arms the timer in mode 5. When it expires, resendLastCommand resends the frame unless an
        // acknowledgement has already cleared resendPending.
        this.reader.transport.scheduleAfter(5, delayMs);
    }

    /**
     * 接收超时
     */
    public void scheduleTimeout(long delayMs) {
        // Mode 1: when this expires, onRetry runs, which restarts the frame sender once and then
        // reports a timeout.
        this.reader.transport.scheduleAfter(1, delayMs);
    }

    public void onIdle() {
    }

    /**
     * 错误时返回
     */
    public void onError(DeviceError error) {
        this.reader.stopDetect();
        // Codes are folded before reporting. -3 is kept and anything above -4 becomes -2, so 5 or
        // -1 becomes -2. Lower codes become -3 if DeviceError.fromCode yields the message checked
        // below, and -1 otherwise. A null error becomes -1 with a generic message. The listener
        // then receives reader.transport's error, which is cleared afterwards.
        if (error == null) error = new DeviceError(-1, "unknown error");
        else if (error.code != -3) {
            if (error.code > -4)
                error.code = -2;
            else if ("KSN/密钥尚未设置".equals(DeviceError.fromCode((byte) error.code).message))
                error.code = -3;
            else
                error.code = -1;
        }
        this.error = error;
        if (this.reader.readerConfig != null) {
            this.reader.readerConfig.onError(this.reader.transport.error.code,
                    this.reader.transport.error.message);
        }
        this.reader.transport.error = null;
    }

    private void scheduleAfter(int what, long delayMs) {
        // Forwards to reader.headsetDetector.setModeWithDelay; callers pass -1 to cancel the
        // pending deadline while setting the mode.
        this.reader.headsetDetector.setModeWithDelay(what, delayMs);
    }

    private Context context;

    /**
     * 处理应答
     */
    public void handleResponse(DecodeResult resultArgs) {
        // A decode error discards the whole result without looking at its frames. errorCount
        // counts such results and wraps to 0 when it reaches 4, so it cycles 1, 2, 3, 0.
        if (resultArgs.getErrorCode() != 0) {
            switch (resultArgs.getErrorCode()) {
                default:
                    if (resultArgs.getErrorCode() == 0) {
                        this.errorCount = 0;
                    } else {
                        this.errorCount = (errorCount + 1);
                        if (errorCount > 3) {
                            this.errorCount = 0;
                        }
                    }
                    break;
            }
            return;
        }
        // Byte 3 of each frame selects its type; a null frame stops processing of the remaining
        // frames.
        for (int i = 0; i < resultArgs.getFrameCount(); i++) {
            byte[] responseFrame = resultArgs.getFrame(i);
            if (responseFrame == null) return;
            switch (responseFrame[3]) {
                // Types 58 and 59 are power-up replies. The retry timer is cancelled (mode 1 with
                // no deadline) before the reply is parsed.
                case 58:
                case 59:
                    this.reader.cancelTimeout();
                    this.scheduleAfter(1, -1);
                    handleInitReply(responseFrame);
                    break;
                // Only the first -15 frame in a session is confirmed, with a two-byte -14 frame
                // that echoes its byte 4. onRetry clears ackSent so that a retry can confirm
                // again.
                case -15:
                    if (!this.ackSent) {
                        this.ackSent = true;
                        byte[] cfm = new byte[2];
                        cfm[0] = -14;
                        cfm[1] = responseFrame[4];
                        reader.frameSender.send(cfm, true);
                    }
                    break;
                case -14: {
                    // Bits 4 to 6 of byte 4 choose one of five sender settings. For example, 0x25
                    // & 0x70 = 0x20 = 32 gives setModes(0, 1, 0); the values 80, 96 and 112 change
                    // nothing.
                    switch (responseFrame[4] & 0x70) {
                        case 0:
                            reader.frameSender.setModes(1, 0, 0);
                            break;
                        case 16:
                            reader.frameSender.setModes(2, 0, 0);
                            break;
                        case 32:
                            reader.frameSender.setModes(0, 1, 0);
                            break;
                        case 48:
                            reader.frameSender.setModes(0, 2, 0);
                            break;
                        case 64:
                            reader.frameSender.setModes(0, 0, 1);
                            break;
                    }
                    break;
                }
                case 17: {
                    // Only the high nibble of byte 1 is kept. 0x20 marks an acknowledgement of our
                    // frame and 0x40 a frame delivered at once. On other frames, 0x80 means more
                    // parts follow. 0x10 is the sequence bit compared with toggleSeq.
                    byte ctrl = (byte) (responseFrame[1] & ~0x0F);
                    if ((ctrl & (byte) 0x20) != 0) {
                        // An acknowledgement counts only if its sequence bit matches toggleSeq; a
                        // mismatched one is ignored, leaving resendPending and the timer as they
                        // were.
                        if (((ctrl & (byte) 0x10) != 0 && reader.transport.toggleSeq)
                                || (((ctrl & (byte) 0x10) == 0) && !reader.transport.toggleSeq)) {
                            // A packetCount of 0 means a single-frame command, so this
                            // acknowledgement completes it.
                            if (reader.transport.packetCount == 0) {
                                reader.transport.toggleSeq = !reader.transport.toggleSeq;
                                reader.transport.resendPending = false;
                                reader.transport.bytesSent += reader.transport.resendCount;
                                reader.transport.resendCount = 0;
                                reader.pendingFrame = null;
                                reader.transport.hasKsn = true;
                            } else {
                                // While blocks remain, the next blockSize bytes are sent with 0x80
                                // set in the control byte; the last block takes whatever is left
                                // and has 0x80 clear. Every block is prefixed with the type byte
                                // 17. For example, with packetCount 3, index 1 carries bytes
                                // blockSize to 2*blockSize - 1 and index 2 carries the rest.
                                if (reader.transport.packetIndex != reader.transport.packetCount - 1 && reader.pendingData != null) {
                                    reader.transport.packetIndex += 1;
                                    reader.transport.toggleSeq = !reader.transport.toggleSeq;
                                    int seqBit;
                                    byte[] dataChunk;
                                    if (reader.transport.packetIndex == reader.transport.packetCount - 1) {
                                        seqBit = reader.transport.toggleSeq ? 0x10 : 0x00;
                                        dataChunk = new byte[reader.pendingData.length - packetIndex * AudioReader.blockSize + 1];
                                        System.arraycopy(reader.pendingData, packetIndex * AudioReader.blockSize, dataChunk, 1, (reader.pendingData.length - packetIndex * AudioReader.blockSize));

                                    } else {
                                        seqBit = reader.transport.toggleSeq ? 0x90 : 0x80;
                                        dataChunk = new byte[AudioReader.blockSize + 1];
                                        System.arraycopy(reader.pendingData, packetIndex * AudioReader.blockSize, dataChunk, 1, AudioReader.blockSize);
                                    }
                                    dataChunk[0] = 17;

                                    byte[] pkt = AudioReader.buildFrame(dataChunk, (byte) seqBit);
                                    this.reader.audioSource.clear();
                                    this.reader.pendingFrame = pkt;
                                    int frameBits = reader.frameSender.loadCommand(pkt);
                                    // The resend delay is loadCommand's result divided by 96, plus
                                    // 800 ms; for example, 48000 gives 500 + 800 = 1300 ms.
                                    // resendLastCommand reuses the same delay.
                                    AudioReader.sendDelay = ((frameBits / 96) + 800);
                                    this.reader.transport.sendCommand(AudioReader.sendDelay);
                                    reader.transport.resendPending = true;
                                    reader.transport.bytesSent += reader.transport.resendCount;
                                    reader.transport.resendCount = 0;
                                } else {
                                    // The last block has been acknowledged, so the multi-block
                                    // state is cleared.
                                    reader.transport.toggleSeq = !reader.transport.toggleSeq;
                                    reader.transport.packetCount = (0);
                                    reader.transport.packetIndex = (0);
                                    reader.pendingData = (null);
                                    reader.transport.resendPending = false;
                                    reader.transport.bytesSent += reader.transport.resendCount;
                                    reader.transport.resendCount = 0;
                                    reader.pendingFrame = null;
                                    reader.transport.hasKsn = true;
                                }
                            }
                        }
                    } else if ((ctrl & (byte) 0x40) != 0) {
                        // A 0x40 frame is accepted without a sequence check: toggleSeq flips, any
                        // pending resend is dropped, and an acknowledgement carrying the new
                        // toggle value is loaded. The thread then sleeps for loadCommand's result
                        // / 96 ms before the payload is handed on.
                        reader.transport.toggleSeq = !reader.transport.toggleSeq;
                        reader.transport.resendPending = false;
                        reader.transport.bytesSent += reader.transport.resendCount;
                        reader.transport.resendCount = 0;
                        reader.pendingFrame = null;
                        reader.transport.hasKsn = true;
                        byte ctrlByte = reader.transport.toggleSeq ? (byte) 0x30 : (byte) 0x20;
                        byte[] ackFrame = AudioReader.buildFrame(new byte[]{(byte) 0x11}, ctrlByte);
                        this.reader.audioSource.clear();
                        int frameBits = reader.frameSender.loadCommand(ackFrame);
                        try {
                            Thread.sleep(frameBits / 96);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The payload is the frame without its first four and last two bytes, so a
                        // 10-byte frame yields bytes 4 to 7.
                        byte[] accumulated = new byte[responseFrame.length - 6];
                        System.arraycopy(responseFrame, 4, accumulated, 0, accumulated.length);
                        onDataReceived(accumulated);
                    } else {
                        // Incoming data is taken only when no outgoing command is in progress. The
                        // response timer is disarmed first and re-armed below if more parts are
                        // expected.
                        if (reader.transport.packetCount == 0 && !reader.transport.resendPending) {
                            this.scheduleAfter(3, -1);
                            // A matching sequence bit means a new part: it is acknowledged with
                            // its own bit, its payload is appended to reader.lastResponse, and
                            // toggleSeq flips. For example, parts of 20 and 16 bytes, the first
                            // with 0x80 set, accumulate 14 and then 24 bytes, which are delivered
                            // when the second part arrives.
                            if (((ctrl & (byte) 0x10) != 0 && reader.transport.toggleSeq)
                                    || ((byte) (ctrl & 0x10) == 0 && !reader.transport.toggleSeq)) {
                                reader.transport.toggleSeq = !reader.transport.toggleSeq;
                                byte ctrlByte = (ctrl & (byte) 0x10) != 0 ? (byte) 0x30 : (byte) 0x20;
                                byte[] ackFrame = AudioReader.buildFrame(new byte[]{(byte) 0x11}, ctrlByte);
                                this.reader.audioSource.clear();
                                int frameBits = reader.frameSender.loadCommand(ackFrame);
                                byte[] combined;
                                if (reader.lastResponse != null) {
                                    combined = new byte[reader.lastResponse.length + responseFrame.length - 6];
                                    System.arraycopy(reader.lastResponse, 0, combined, 0, reader.lastResponse.length);
                                    System.arraycopy(responseFrame, 4, combined, reader.lastResponse.length, responseFrame.length - 6);
                                } else {
                                    combined = new byte[responseFrame.length - 6];
                                    System.arraycopy(responseFrame, 4, combined, 0, combined.length);
                                }
                                reader.lastResponse = combined;
                                reader.transport.pendingLength += (responseFrame.length - 6);
                                // With 0x80 clear this is the final part: after a wait of
                                // loadCommand's result / 96 ms, the whole payload is delivered and
                                // the buffers reset. Otherwise a 4 s timer waits for the next
                                // part.
                                if ((ctrl & (byte) 0x80) == 0) {
                                    try {
                                        Thread.sleep((long) (frameBits / 96));
                                        System.out.println("" + (frameBits / 96));
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    onDataReceived(reader.lastResponse);
                                    reader.lastResponse = null;
                                    reader.transport.pendingLength = 0;
                                } else {
                                    this.startResponseTimer();
                                }
                            } else {
                                // A repeated part with the old sequence bit is acknowledged again,
                                // but its payload is not appended, and the 4 s timer restarts.
                                byte ctrlByte = (ctrl & (byte) 0x10) != 0 ? (byte) 0x30 : (byte) 0x20;
                                byte[] ackFrame = AudioReader.buildFrame(new byte[]{(byte) 0x11}, ctrlByte);
                                this.reader.audioSource.clear();
                                int frameBits = reader.frameSender.loadCommand(ackFrame);
                                this.startResponseTimer();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 处理返回结果
     */
    private void handleInitReply(byte[] result) {
        System.out.println("上电成功！！！！！！！！！！！！！！");
        // Replies shorter than 4 bytes are ignored.
        if (result == null || result.length < 4)
            return;
        String ksnHex = "";
        switch (result[3]) {
            case 58:
                // Type 58 needs at least 15 bytes; a shorter reply still marks the session ready,
                // with an empty ksn.
                if (result.length < 15)
                    break;
                byte ver = (byte) (result[4]);
                // The version is the low six bits, so 0x83 gives 3. Each ksn byte prints as two
                // uppercase digits even when negative, because %X on a Byte uses its 8-bit value;
                // -1 prints as FF.
                this.version = (int) ((result[4]) & 0x3F);
                ksnHex = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
                        result[5], result[6],
                        result[7], result[8],
                        result[9], result[10],
                        result[11], result[12]);
                System.out.println("Ver:" + ver + "\n" + "ksn:" + ksnHex);
                System.out.println("SDK:3.2.1_ME11");

                break;
            case 59:
                // Type 59 takes the ksn from bytes 17 to 24 when at least 27 bytes arrived.
                // Otherwise ksn stays empty, but the session is still marked ready.
                if (result.length >= 27) {
                    ksnHex = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
                            result[17], result[18],
                            result[19], result[20],
                            result[21], result[22],
                            result[23], result[24]);
                }
                break;
            default:
                return;
        }
        this.ksnReady = true;
        this.hasKsn = true;
        this.ksn = ksnHex;
        this.reader.message = this.ksn;
        // When reader.status is non-zero, the reader is moved to the recording state and the
        // listener is told the device is ready.
        if (this.reader.status != 0) {
            this.onRecording();
        }
    }

    /**
     * 开始应答计时器
     */
    public void startResponseTimer() {
        // Mode 3 with 4000 ms: if the next part does not arrive in time, resetTransfer runs.
        this.reader.transport.scheduleAfter(3, 4000L);
    }

    /**
     * 重试回调函数
     */
    public void onRetry() {
        // This only has an effect before a power-up reply. While attempt is at most 1, it restarts
        // the frame sender (after 50 ms, and only when the reader is not idle) and arms another
        // 3500 ms retry. Once attempt exceeds 1, it gives up through onTimeout. attempt is still
        // counted after ksnReady.
        reader.attempt += 1;
        if (!this.ksnReady) {
            if (reader.attempt > 1) {
                this.onTimeout();
            } else {
                this.ackSent = false;
                this.reader.audioSource.clear();
                this.reader.frameSender.stop();
                if (this.reader.state != CSwiperControllerState.STATE_IDLE) {
                    System.out.println("retry start...");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    this.reader.frameSender.start();
                }
                this.scheduleTimeout(3500);
            }
        }
    }

    public void notifyReady() {
        if (this.reader.ready && this.reader.readerConfig != null)
            this.reader.readerConfig.onDevicePlugged();
    }

    public void onReset() {
        // Clears the message and stops detection; the unplug and detect-stopped callbacks fire
        // only when reader.ready is set.
        this.reader.message = "";
        this.reader.stopDetect();
        if (this.reader.ready && this.reader.readerConfig != null) {
            this.reader.readerConfig.onDeviceUnplugged();
            this.reader.readerConfig.onDetectStopped();
        }
    }

    public void onRecording() {
        // Status 3 and STATE_RECORDING are set before the listener receives onDeviceReady.
        this.reader.status = 3;
        this.reader.state = CSwiperControllerState.STATE_RECORDING;
        if (this.reader.readerConfig != null)
            this.reader.readerConfig.onDeviceReady();
    }

    public void onTimeout() {
        this.reader.stopDetect();
        if (this.reader.ready && this.reader.readerConfig != null)
            this.reader.readerConfig.onTimeout();
    }

    protected void onDataReceived(byte[] data) {
        // The listener receives reader.transport's payload and bytesSent, which are then cleared
        // so the next delivery starts counting resends from zero.
        this.payload = data;
        if (this.reader.readerConfig != null)
            this.reader.readerConfig.onDataReceived(this.reader.transport.payload, this.reader.transport.bytesSent);
        this.reader.transport.payload = null;
        this.reader.transport.bytesSent = 0;
    }

    public void resetTransfer() {
        // Abandons any transfer in either direction. It clears the outgoing blocks, the pending
        // frame, the resend state and any partly assembled reply. It then reports bytesSent + 2 as
        // the failure value (for example, 1 becomes 3) and zeros bytesSent.
        this.reader.transport.packetCount = 0;
        this.reader.transport.packetIndex = 0;
        this.reader.pendingData = null;
        this.reader.transport.resendPending = false;
        this.reader.transport.resendCount = 0;
        this.reader.pendingFrame = null;
        this.hasKsn = true;
        this.reader.lastResponse = null;
        this.reader.transport.pendingLength = 0;
        if (this.reader.readerConfig != null)
            this.reader.readerConfig.onTransferFailed(this.reader.transport.bytesSent + 2);
        this.reader.transport.bytesSent = 0;
    }

    public void resendLastCommand() {
        // The pending frame is resent at most twice, each time re-arming the mode-5 timer with
        // sendDelay, so it is played up to three times. The third expiry abandons the transfer
        // through resetTransfer. Nothing happens once an acknowledgement has cleared
        // resendPending.
        if (this.resendPending) {
            if (resendCount < 2) {
                int bits = reader.frameSender.loadCommand(this.reader.pendingFrame);
                System.out.println("onResendCmd!");
                AudioReader reader = this.reader;
                reader.transport.sendCommand(AudioReader.sendDelay);
                this.resendCount = this.resendCount + 1;
            } else {
                this.resendPending = false;
                this.resendCount = 0;
                this.resetTransfer();
            }
        }
    }

    private DeviceError error;

    public String getExternalFilesPath() {
        // Builds <external storage>/Android/data/<package>/files; AudioRecorder uses this as its
        // log directory.
        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = context.getPackageName();
        return storageRoot + "/Android/data/" + packageName + "/files";
    }

    public AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public Context getContext() {
        return this.context;
    }

}
