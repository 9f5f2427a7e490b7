/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz on a background thread and feeds it, in
 * 50 ms chunks, into a WaveBuffer for other code to consume. start creates a thread around a
 * RecordTask built on this recorder. recordLoop raises recording and keeps reading until stop
 * clears that flag, and stop waits up to one second for the thread to end. Each chunk is smoothed
 * by a 1-2-1 filter that carries two samples across chunk boundaries. When the DeviceSession's
 * isSupported returns true, the smoothed samples are also written to a timestamped log file as
 * little-endian bytes.
 */
package com.newland.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.text.format.Time;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

final class AudioRecorder {
    /**
     * 采样频率
     */
    final int sampleRate;
    /**
     * 线程
     */
    private Thread recordThread;

    /**
     * 是否正在记录
     */
    private boolean recording;


    /**
     * 波形缓冲
     */
    private WaveBuffer queue;

    /**
     * 设备接口类
     */
    private DeviceSession session;

    /**
     * 记录路径
     */
    private String outputDir;

    /**
     * 记录器
     */
    AudioRecord recorder;

    public AudioRecorder(DeviceSession session, WaveBuffer queue) {
        this.sampleRate = 44100;
        this.recording = false;
        this.outputDir = null;
        this.recorder = null;

        this.queue = queue;
        this.session = session;
        // Log files go under the directory that DeviceSession.getExternalFilesPath builds from the
        // external storage root and the package name.
        this.outputDir = this.session.getExternalFilesPath();
    }

    /**
     * 平滑采样
     */
    private static void smoothSamples(short[] src, int iterations) {
        // Only an iterations value of 3 does anything; any other value leaves src untouched. The
        // pass runs in place from left to right, so each new src[i-1] = (src[i-2] + 2*src[i-1] +
        // src[i]) / 4 already uses the smoothed src[i-2]. For example, 0, 4, 8 at indices 0 to 2
        // give src[1] = (0 + 8 + 8) / 4 = 4. The first and last elements are never rewritten.
        if (iterations == 3) {
            for (int i = 2; i < src.length; i++) {
                src[i - 1] = ((short) ((src[(i - 2)] + 2 * src[(i - 1)] + src[i]) / 4));
            }
        }
    }

    /**
     * 录音任务
     */
    final void recordLoop() {
        this.recording = true;
        DataOutputStream dos = null;
        FileOutputStream log;
        // Opening the log is best-effort: any failure is printed and dos stays null, so recording
        // goes ahead without a file.
        if (this.session.isSupported()) {
            try {
                System.out.println(outputDir);
                File dir = new File(outputDir);
                if (!dir.exists()) {
                    if (!dir.mkdirs())
                        System.err.println("Create Dir error");
                }
                Time now = new Time();
                now.setToNow();

                StringBuffer nameBuilder = new StringBuffer();
                nameBuilder.append(this.outputDir).append("/");
                nameBuilder.append(Build.MODEL).append("_");
                nameBuilder.append(Build.VERSION.RELEASE).append("_");
                // Time.month is zero-based, hence the +1; the resulting name is
                // outputDir/MODEL_RELEASE_yyyy-MM-dd_HH-mm-ss.log.
                nameBuilder.append(String.format("%04d-%02d-%02d_%02d-%02d-%02d",
                        now.year,
                        now.month + 1,
                        now.monthDay,
                        now.hour,
                        now.minute,
                        now.second));
                nameBuilder.append(".log");
                File file = new File(nameBuilder.toString());

                // An existing file with the same name is replaced, so the append-mode stream below
                // starts on an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                System.out.println(file.getAbsolutePath());

                log = new FileOutputStream(file, true);
                dos = new DataOutputStream(log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            int internalBufSize = AudioRecord.getMinBufferSize(this.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer size in bytes is at least sampleRate / 5 = 8820 and is then doubled. For
            // instance, a reported minimum of 3584 is raised to 8820 and becomes 17640 bytes,
            // about 200 ms of 16-bit mono audio.
            if (internalBufSize < this.sampleRate / 5)
                internalBufSize = this.sampleRate / 5;
            internalBufSize <<= 1;

            // A recorder left over from an earlier run is released before a new one replaces it.
            if (this.recorder != null) {
                if (this.recorder.getState() != AudioRecord.STATE_UNINITIALIZED)
                    this.recorder.release();
            }
            this.recorder = new AudioRecord(1, this.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, internalBufSize);
            // Initialization is polled at most five times, 50 ms apart, so the method waits about
            // 250 ms before the check below gives up.
            for (int i = 0; i < 5; i++) {
                if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED)
                    break;
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }

            // If the recorder never initialized, the error is reported once and control falls
            // through to the finally block without recording.
            if (this.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                this.session.onError(DeviceError.RECORDER_INIT_FAILED);
            } else {
                this.recorder.startRecording();
                short[] internalBufHist = new short[4];
                // chunksize = 44100 / 20 = 2205 samples, or 50 ms per read. dataBuf has 4 + 2205 =
                // 2209 slots: the first two take the previous chunk's tail, the next 2205 take the
                // new samples, and the last two stay zero.
                int chunksize = this.sampleRate / 20;
                short[] internalBuf = new short[chunksize];
                short[] dataBuf = new short[internalBufHist.length + internalBuf.length];
                int count = 0;
                byte[] writeBuf = null;
                while (recording) {
                    Thread.sleep(5);
                    int bytesRead = recorder.read(internalBuf, 0, internalBuf.length);
                    // Only a run of failed reads raises an error. count resets on any successful
                    // read, and from the sixth consecutive non-positive result onward onError
                    // fires on every further failure while the loop keeps going.
                    if (bytesRead <= 0) {
                        count += 1;
                        if (count > 5) {
                            this.session.onError(DeviceError.RECORDER_READ_FAILED);
                        }

                    } else {
                        count = 0;
                        // Prefixing the two samples saved from the previous chunk lets the filter
                        // treat consecutive chunks as one stream; the first chunk is preceded by
                        // two zeros.
                        System.arraycopy(internalBufHist, 0, dataBuf, 0, 2);
                        System.arraycopy(internalBuf, 0, dataBuf, 2, internalBuf.length);

                        smoothSamples(dataBuf, 3);
                        smoothSamples(dataBuf, 3);
                        // segment takes dataBuf[1] through dataBuf[2205]. The history is then
                        // refilled from dataBuf[2205] and dataBuf[2206], which are the smoothed
                        // last two samples of this chunk.
                        short[] segment = new short[internalBuf.length];
                        System.arraycopy(dataBuf, 1, segment, 0, segment.length);
                        System.arraycopy(dataBuf, segment.length, internalBufHist, 0, 2);

                        // More than 50 queued chunks is about 2.5 s of audio at 50 ms each; the
                        // backlog is dropped instead of being allowed to grow.
                        if (this.queue.size() > 50) {
                            System.out.println("Incoming Queue full!, Clear It!\n");
                            this.queue.clear();
                        }
                        this.queue.push(segment);
                        // Each sample is written low byte first, so a chunk is 4410 bytes. For
                        // example, 0x1234 becomes 0x34, 0x12, and -2 (0xFFFE) becomes 0xFE, 0xFF.
                        if (dos != null) {
                            try {
                                if (writeBuf == null) {
                                    writeBuf = new byte[chunksize << 1];
                                }
                                for (int j = 0; j < segment.length; j++) {
                                    byte byteL = (byte) (segment[j] & 0xFF);
                                    byte byteH = (byte) (segment[j] >>> 8);
                                    writeBuf[(2 * j)] = byteL;
                                    writeBuf[(2 * j + 1)] = byteH;
                                }
                                dos.write(writeBuf);
                                dos.flush();
                            } catch (Exception e) {
                                // A write failure closes and drops the log stream; later chunks
                                // are still queued and capture keeps running.
                                e.printStackTrace();
                                try {
                                    dos.close();
                                } catch (Exception le) {
                                }
                                dos = null;
                            }
                        }
                        Thread.sleep(10);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // stop is called only while the recorder is actively recording, and release follows
            // whether or not stop threw.
            if (this.recorder != null) {
                try {
                    if (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                        this.recorder.stop();
                } catch (Exception e) {
                    System.err.println("unexcept recorder status!");
                    e.printStackTrace();
                }
                this.recorder.release();
            }
            if (dos != null)
                try {
                    dos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 开启记录线程
     */
    public void start() {
        // start does nothing while recording is true; the new thread runs at normal priority.
        if (!isRecording()) {
            this.recordThread = new Thread(new RecordTask(this));
            this.recordThread.setPriority(Thread.NORM_PRIORITY);
            this.recordThread.start();
        }
    }

    /**
     * 停止记录线程
     */
    public void stop() {
        // Clearing the flag lets recordLoop exit after its current read and sleeps. The join waits
        // at most 1000 ms, and any exception from it, including when no thread was ever started,
        // is ignored.
        synchronized (this) {
            if (this.recording) {
                this.recording = false;
            }
            try {
                if (this.recordThread.isAlive())
                    this.recordThread.join(1000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 是否处于记录状态
     */
    public boolean isRecording() {
        return this.recording;
    }
}
