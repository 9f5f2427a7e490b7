// Stand-in for the Newland ME11 audio-jack card reader: the device side of the audio link of com.newland.audio.
// It hears what the phone plays (48 kHz 8-bit stereo, RFSK), answers the wake frame with its version and KSN,
// acknowledges data frames and answers the K21 request they carry; its replies are recorded by the phone
// (44.1 kHz mono), modulated in the pulse line code (clock 1) or in Manchester (clock 0 or 2).
package com.newland.me11;

import com.newland.codec.BcdUtil;
import com.newland.mtypex.protocol.CommandCodec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Me11Device {
    private static final int AMPLITUDE = 16000;
    private static final int PREAMBLE_HALF_WAVES = 100;
    private static final int TRAILING_BITS = 8;

    private final byte[] ksn;
    private final int version;
    private final List<byte[]> heard = new ArrayList<>();
    private final LinkedList<short[]> line = new LinkedList<>();
    private short[] current;
    private int currentPos;

    private boolean answering = true;
    private int clock = 1;
    private int lastSeq = -1;
    private ByteArrayOutputStream blocks = new ByteArrayOutputStream();

    public Me11Device(byte[] ksn, int version) {
        this.ksn = ksn.clone();
        this.version = version;
    }

    /** a device that is plugged in but does not answer (switched off) */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** the line code of the replies: 1 pulse width, 0 or 2 Manchester */
    public synchronized void setClock(int clock) {
        this.clock = clock;
    }

    /** the frames decoded from what the phone played, in order */
    public synchronized List<byte[]> heard() {
        return new ArrayList<>(heard);
    }

    /**
     * The phone plays a tone buffer.
     *
     * @param pcm 8-bit unsigned stereo samples at 48 kHz
     */
    public synchronized void play(byte[] pcm) {
        byte[] frame = demodulate(pcm);
        if (frame == null)
            return;
        heard.add(frame);
        if (!answering)
            return;
        // the device answers once the tone is over
        int delay = (pcm.length / 2) * 44100 / 48000 + 4410;
        byte[] data = new byte[frame.length - 5];
        System.arraycopy(frame, 3, data, 0, data.length);
        int ctrl = frame[1] & 0xF0;
        if (data.length == 2 && data[0] == (byte) 0xF1) {
            byte[] reply = new byte[10];
            reply[0] = 0x3A;
            reply[1] = (byte) version;
            System.arraycopy(ksn, 0, reply, 2, 8);
            send(delay, frame(0x60, reply));
        } else if (data.length > 0 && data[0] == 0x11 && !(data.length == 1 && (ctrl & 0x60) == 0x20)) {
            int seq = ctrl & 0x10;
            send(delay, frame(0x20 | seq, new byte[]{0x11}));
            if (seq == lastSeq)
                return; // a block sent again
            if ((ctrl & 0x40) != 0)
                blocks = new ByteArrayOutputStream();
            blocks.write(data, 1, data.length - 1);
            lastSeq = seq;
            if ((ctrl & 0x80) != 0)
                return;
            lastSeq = -1;
            byte[] answer = answerK21(blocks.toByteArray());
            if (answer != null) {
                byte[] reply = new byte[answer.length + 1];
                reply[0] = 0x11;
                System.arraycopy(answer, 0, reply, 1, answer.length);
                send(13230, frame(0x40, reply));
            }
        }
    }

    /**
     * The phone records; the call takes as long as the samples last.
     */
    public int record(short[] buf, int off, int size) {
        synchronized (this) {
            for (int i = 0; i < size; i++) {
                if (current == null || currentPos >= current.length) {
                    current = line.poll();
                    currentPos = 0;
                }
                buf[off + i] = current == null ? 0 : current[currentPos++];
            }
        }
        try {
            Thread.sleep(size * 1000L / 44100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }

    private void send(int silence, byte[] frame) {
        line.add(new short[silence]);
        line.add(modulate(frame, clock, TRAILING_BITS));
    }

    /** A5 | ctrl, length high | length low | data | XOR of ctrl..data | 5A */
    public static byte[] frame(int ctrl, byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0xA5;
        f[1] = (byte) ((ctrl & 0xF0) | ((data.length >> 8) & 0x0F));
        f[2] = (byte) data.length;
        System.arraycopy(data, 0, f, 3, data.length);
        f[f.length - 2] = xor(f, 1, f.length - 2);
        f[f.length - 1] = 0x5A;
        return f;
    }

    /**
     * Modulates a frame as the device sends it: each byte MSB first with an even parity bit,
     * then the given number of trailing 0 bits.
     *
     * @param clock 1: preamble half-waves of 10 samples, then a cycle of 20 samples for 0 and 14 for 1;
     *              0 or 2: Manchester with half-waves of 5 or 18 samples
     */
    public static short[] modulate(byte[] frame, int clock, int trailingBits) {
        List<Integer> bits = new ArrayList<>();
        for (byte b : frame) {
            int ones = 0;
            for (int j = 7; j >= 0; j--) {
                int bit = (b >> j) & 1;
                ones += bit;
                bits.add(bit);
            }
            bits.add(ones % 2);
        }
        for (int i = 0; i < trailingBits; i++)
            bits.add(0);

        List<int[]> halves = new ArrayList<>(); // {level, width}
        if (clock == 1) {
            int level = 1;
            for (int i = 0; i < PREAMBLE_HALF_WAVES; i++, level = -level)
                halves.add(new int[]{level, 10});
            for (int bit : bits) {
                int width = bit == 1 ? 7 : 10;
                halves.add(new int[]{level, width});
                halves.add(new int[]{-level, width});
            }
        } else {
            int half = clock == 0 ? 5 : 18;
            // the last preamble half-wave has the level of the first half of the first bit
            int level = (PREAMBLE_HALF_WAVES % 2 == 0) == (bits.get(0) == 1) ? -1 : 1;
            for (int i = 0; i < PREAMBLE_HALF_WAVES; i++, level = -level)
                halves.add(new int[]{level, half});
            for (int bit : bits) {
                halves.add(new int[]{bit == 1 ? 1 : -1, half});
                halves.add(new int[]{bit == 1 ? -1 : 1, half});
            }
        }
        int total = 0;
        for (int[] h : halves)
            total += h[1];
        short[] pcm = new short[total + 100];
        int pos = 0;
        for (int[] h : halves)
            for (int i = 0; i < h[1]; i++)
                pcm[pos++] = (short) (h[0] * AMPLITUDE);
        return pcm;
    }

    /**
     * Reads the frame in the left channel of the phone's RFSK tone: a carrier of 20-sample cycles,
     * then one cycle per bit, 20 samples for 0 and 14 for 1, each byte LSB first.
     */
    static byte[] demodulate(byte[] pcm) {
        List<Integer> cycles = new ArrayList<>();
        int low = 0;
        int high = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            int level = (pcm[i] & 0xFF) - 128;
            if (level < 0) {
                if (high > 0) {
                    cycles.add(low + high);
                    low = 0;
                    high = 0;
                }
                low++;
            } else if (level > 0) {
                if (low > 0)
                    high++;
            } else if (low > 0 && high > 0) {
                cycles.add(low + high);
                low = 0;
                high = 0;
            }
        }
        int i = 0;
        while (i < cycles.size() && cycles.get(i) >= 17)
            i++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = -1;
        for (; i + 8 <= cycles.size(); i += 8) {
            int b = 0;
            for (int j = 0; j < 8; j++) {
                if (cycles.get(i + j) < 17)
                    b |= 1 << j;
            }
            out.write(b);
            byte[] f = out.toByteArray();
            if (f.length == 3)
                length = ((f[1] & 0x0F) << 8 | (f[2] & 0xFF)) + 5;
            if (f.length == length) {
                if (f[0] != (byte) 0xA5 || f[length - 1] != 0x5A || xor(f, 1, length - 2) != f[length - 2])
                    return null;
                return f;
            }
        }
        return null;
    }

    /**
     * The K21 request in a data frame (02 | LEN | CMD | 2F | fields | 03 | LRC) is answered for the same CMD
     * with RET 00, answer code "00" and the fields it carried; a bad frame gets no answer.
     */
    static byte[] answerK21(byte[] req) {
        if (req.length < 8 || req[0] != CommandCodec.STX)
            return null;
        int len = BcdUtil.bcdToInt(new byte[]{req[1], req[2]}, 4);
        if (len < 3 || req.length != len + 5 || req[len + 3] != CommandCodec.ETX || req[5] != CommandCodec.SEPARATOR)
            return null;
        if (CommandCodec.lrc(req, 1, len + 4) != req[len + 4])
            return null;
        byte[] body = new byte[len];
        body[1] = '0';
        body[2] = '0';
        System.arraycopy(req, 6, body, 3, len - 3);
        return CommandCodec.pack(new byte[]{req[3], req[4]}, body);
    }

    private static byte xor(byte[] data, int from, int toExclusive) {
        byte x = 0;
        for (int i = from; i < toExclusive; i++)
            x ^= data[i];
        return x;
    }
}
