/*
 * Drives an audio-jack card reader. Construction wires a DeviceSession, a WaveBuffer of samples,
 * and recorder, collector and tone-sender workers that share them, then registers a headset
 * broadcast receiver. startDetect needs the controller idle and a headset plugged; it then starts
 * the three workers, a 10 s timer and a 3.5 s session timeout. sendData frames the payload with
 * buildFrame, splitting data longer than blockSize, and loads it into the tone sender. stopDetect
 * clears session and pending fields and stops the workers, and release also unregisters the
 * receiver.
 */
package com.newland.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.newland.reader.CardReader2;
import com.renletro.reader.CSwiperControllerState;
import com.renletro.reader.ReaderDevice;

import java.util.Timer;
import java.util.TimerTask;

public final class AudioReader extends CardReader2 {
    /**
     * Set to 0 by init and stopDetect, to 1 when no headset is plugged, and to 2 by
     * enterDetecting; enterDetecting refuses to start again while it is 2 or 3.
     */
    int status;
    boolean ready;
    int attempt = 0;
    byte[] pendingFrame = null;
    byte[] pendingData = null;
    byte[] lastResponse = null;
    DeviceSession transport = null;

    ReaderDevice readerConfig;
    WaveBuffer audioSource;
    private Context context;
    private int readerType = 1;
    CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;

    /**
     * Static, so each sendData call overwrites it for every instance.
     */
    static int sendDelay = 0;
    private AudioRecorder detector;
    ToneSender frameSender;

    HeadsetMonitor headsetDetector;
    private SignalCollector collector;
    private HeadsetReceiver headsetReceiver;

    private boolean keepRunning = false;

    String message = "";
    private Timer timer = null;
    private TimerTask timeoutTask = null;
    /**
     * Static largest payload per frame, default 250; setBlockSize changes it for all instances.
     */
    static int blockSize = 250;

    boolean flag = false;

    public AudioReader(Context context, ReaderDevice device) {
        this(context, device, 1);
    }

    private AudioReader(Context context, ReaderDevice device, int type) {
        // The public constructor always passes 1, so this only guards the private path.
        if (type != 1)
            throw new IllegalStateException("Reader Type Error");

        this.readerType = type;
        readerConfig = device;
        this.context = context;

        // The session must exist before init, because init passes it to every worker it builds.
        transport = new DeviceSession(this, context);

        init();
    }

    /**
     * Builds a frame: 0xA5, command high nibble with length high nibble, length low byte,
     * data, checksum, 0x5A.
     *
     * @param data frame payload
     * @param cmd  command bits in the high nibble
     * @return frame bytes
     */
    public static byte[] buildFrame(byte[] data, byte cmd) {
        // Five bytes of overhead: 0xA5, command/length-high byte, length-low byte, checksum, 0x5A.
        byte[] frame = new byte[5 + data.length];
        frame[0] = (byte) 0xA5;
        // Length is split over 12 bits: for a 300-byte payload and cmd 0x60, byte 1 is 0x61 and
        // byte 2 is 0x2C; lengths above 4095 lose their high bits.
        frame[1] = (byte) (((data.length >> 8) & 0x0F) | (cmd & 0xF0));
        frame[2] = (byte) (data.length & 0xFF);
        System.arraycopy(data, 0, frame, 3, data.length);
        // The checksum comes from Checksum.compute, starting after the 0xA5 header.
        frame[frame.length - 2] = Checksum.compute(frame,
                1, frame.length - 2);
        frame[frame.length - 1] = (byte) 0x5A;

        return frame;
    }

    private boolean startDetection(boolean enable) {
        // Detection only starts from STATE_IDLE; any other state returns false without touching
        // the session.
        if (!(state == CSwiperControllerState.STATE_IDLE)) {
            System.out.println("status != CSwiperControllerState.STATE_IDLE");
            return false;
        }

        transport.ksn = "";
        transport.version = 0;
        transport.ackSent = false;
        keepRunning = enable;

        headsetDetector.start();
        // Without a headset, status becomes 1 and the call returns false; the monitor started
        // above keeps running.
        if (!isHeadsetPlugged())
            status = 1;
        else {
            // startDetect passes false, so that path always puts the session in its waiting state
            // before recording starts.
            if (!keepRunning) {
                transport.setWaitingState();
            }
            return enterDetecting();/* 录入数据 */
        }
        return false;
    }

    /**
     * Any existing timer is cancelled first, so at most one TimeoutTask is scheduled by this
     * object.
     */
    private void startTimeout(boolean enable) {
        if (timer != null) {
            cancelTimeout();
        }
        timer = new Timer();
        timeoutTask = new TimeoutTask(this);
        timer.schedule(timeoutTask, 10000);// 10秒
    }

    private void init() {
        if (transport.isSupported()) {
            System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
            System.out.println("BRAND       : " + Build.BRAND);
            System.out.println("PRODUCT     : " + Build.PRODUCT);
            System.out.println("MODEL       : " + Build.MODEL);
            System.out.println("BOARD       : " + Build.BOARD);
            System.out.println("DEVICE      : " + Build.DEVICE);
            System.out.println("DISPLAY     : " + Build.DISPLAY);
        }

        // Fresh reader starts idle with status 0, matching what stopDetect restores.
        state = CSwiperControllerState.STATE_IDLE;
        status = 0;

        audioSource = new WaveBuffer();
        detector = new AudioRecorder(transport, audioSource);
        headsetDetector = new HeadsetMonitor(transport);
        collector = new SignalCollector(transport, audioSource);
        frameSender = new ToneSender(transport);

        setReady(true);
        registerReceiver();
    }

    /**
     * Starts recording, collecting and sending unless detection is already running.
     */
    private boolean enterDetecting() {
        // Returns false while already detecting, so repeated startDetect calls do not start
        // duplicate workers.
        if (status == 2 || status == 3) {
            System.out.println("runStatusChange == STATUS_DETECTING || runStatusChange == STATUS_READY");
            return false;
        }

        status = 2;
        attempt = 0;
        // The 10 s TimeoutTask starts before the workers, then the buffer is cleared so no stale
        // samples reach the collector.
        startTimeout(keepRunning);
        audioSource.clear();
        detector.start();
        collector.start();
        frameSender.start();
        // A separate 3.5 s timeout on the session, independent of the 10 s Timer.
        transport.scheduleTimeout(3500L);
        return true;
    }

    private void registerReceiver() {
        try {
            if (headsetReceiver == null) {
                headsetReceiver = new HeadsetReceiver(this);
                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction("android.intent.action.HEADSET_PLUG");
                intentfilter.addAction("android.intent.action.MEDIA_BUTTON");
                // Integer.MAX_VALUE priority; registration happens once while headsetReceiver is
                // non-null, and any exception is printed and swallowed.
                intentfilter.setPriority(2147483647);
                context.registerReceiver(headsetReceiver, intentfilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            if (headsetReceiver != null) {
                context.unregisterReceiver(this.headsetReceiver);
            }
            // Cleared only after a successful unregister; if unregister throws, the field keeps
            // its receiver.
            headsetReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void cancelTimeout() {
        // Fields are reset only when cancel() succeeds; if the task already ran, timer and
        // timeoutTask stay set until the next startTimeout replaces them.
        if (timeoutTask != null && timeoutTask.cancel()) {
            timer.purge();
            timer.cancel();
            timeoutTask = null;
            timer = null;
        }
    }

    /**
     * @see CardReader2#release()
     */
    @Override
    public void release() {
        // super.release calls stopDetect again, which returns at once because status is now 0, and
        // then clears the shared instance.
        stopDetect();
        unregisterReceiver();
        super.release();
    }

    /**
     * @see CardReader2#setBlockSize(int)
     */
    @Override
    public void setBlockSize(int size) {
        blockSize = size;
    }

    /**
     * @see CardReader2#setDevice(ReaderDevice)
     */
    @Override
    protected void setDevice(ReaderDevice device) {
        readerConfig = device;
    }

    /**
     * @see CardReader2#setReady(boolean)
     */
    @Override
    public void setReady(boolean flag) {
        ready = flag;
    }

    /**
     * @see CardReader2#sendData(byte[])
     */
    @Override
    public boolean sendData(byte[] data) {
        boolean ret = false;

        int len = data.length;
        byte[] frameData;
        byte cmd;
        // Needs the session's hasKsn flag and a running tone sender; otherwise nothing is sent and
        // false is returned. hasKsn is cleared, so each send needs it set again.
        if (transport.hasKsn && frameSender != null && frameSender.isRunning()) {
            transport.hasKsn = false;
            audioSource.clear();
            if (len <= blockSize) {
                pendingData = null;
                transport.packetIndex = 0;
                transport.packetCount = 0;
                transport.toggleSeq = false;
                frameData = new byte[data.length + 1];
                System.arraycopy(data, 0, frameData, 1, data.length);
                // Single frame: cmd 0x60, bit 4 clear because toggleSeq was just reset to false.
                cmd = (byte) (64 | 32 | (transport.toggleSeq ? 1 << 4 : 0));
            } else {
                pendingData = data;
                transport.packetIndex = 0;
                // Packet count rounds up: with blockSize 250, 600 bytes give 600/250 = 2 remainder
                // 100, so 3 packets; only the first 250 bytes go in this frame and pendingData
                // keeps the rest.
                transport.packetCount = data.length % blockSize != 0 ? data.length / blockSize + 1 : data.length / blockSize;
                transport.toggleSeq = false;
                frameData = new byte[blockSize + 1];
                System.arraycopy(data, 0, frameData, 1, blockSize);
                cmd = (byte) (128 | 64 | 32 | (transport.toggleSeq ? 1 << 4 : 0));
            }
            // Every payload is prefixed with byte 17, which is why frameData is one byte longer
            // than the data it carries.
            frameData[0] = 17;
            pendingFrame = buildFrame(frameData, cmd);
            // Delay is the value returned by loadCommand divided by 96, plus 800.
            sendDelay = frameSender.loadCommand(pendingFrame) / 96 + 800;
            transport.sendCommand(sendDelay);
            transport.resendPending = true;
            transport.resendCount = 0;
            transport.bytesSent = 0;
            ret = true;
        }

        return ret;
    }

    /**
     * @see CardReader2#isReady()
     */
    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * @see CardReader2#getState()
     */
    @Override
    public CSwiperControllerState getState() {
        return state;
    }

    /**
     * @see CardReader2#startDetect()
     */
    @Override
    public void startDetect() {
        startDetection(false);
    }

    /**
     * @see CardReader2#stopDetect()
     */
    @Override
    public void stopDetect() {
        // Nothing to stop when already idle.
        if (status == 0)
            return;

        cancelTimeout();
        transport.ksnReady = false;
        transport.errorCount = 0;
        transport.ackSent = false;
        transport.packetCount = 0;
        transport.packetIndex = 0;
        pendingData = null;
        transport.resendPending = false;
        transport.resendCount = 0;
        pendingFrame = null;
        transport.hasKsn = false;
        lastResponse = null;
        transport.pendingLength = 0;
        // With keepRunning set, state returns to idle before the workers stop; otherwise only
        // after they have stopped.
        if (keepRunning) {
            state = CSwiperControllerState.STATE_IDLE;
            status = 0;
        }
        collector.stop();
        headsetDetector.stop();
        if (frameSender != null && frameSender.isRunning()) {
            frameSender.stop();
        }
        if (detector.isRecording()) {
            detector.stop();
        }
        if (!keepRunning) {
            state = CSwiperControllerState.STATE_IDLE;
            status = 0;
        }
    }

    /**
     * @see CardReader2#isHeadsetPlugged()
     */
    @Override
    public boolean isHeadsetPlugged() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // Registering a null receiver registers nothing and returns the last sticky HEADSET_PLUG
        // intent, which HeadsetMonitor reads.
        Intent intent = context.registerReceiver(null, intentFilter);
        return HeadsetMonitor.isHeadsetPlugged(intent);
    }

    @Override
    protected ReaderDevice getDevice() {
        return readerConfig;
    }
}
