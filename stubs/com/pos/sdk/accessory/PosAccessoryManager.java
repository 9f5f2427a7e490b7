// Stand-in for the POS terminal's accessory manager (com.pos.sdk.accessory): beeper, LEDs and the
// contactless reader's RF registers. It keeps what it is told; the registers start from the
// "rf.GROUP.ADDR" entries of the card in the field.
package com.pos.sdk.accessory;

import com.pos.sdk.utils.PosByteArray;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

import standin.IsoCard;

public class PosAccessoryManager {
    private static final String VERSION = "standin-sp-1.0";
    private static final PosAccessoryManager sInstance = new PosAccessoryManager();

    private final Map<Integer, TreeMap<Integer, Integer>> registers = new TreeMap<Integer, TreeMap<Integer, Integer>>();
    private boolean loaded;
    private boolean beepOn;
    private int beepHz;
    private int beepMs;
    private int ledMask;
    private boolean ledOn;
    private int[] ledFlash;

    public static PosAccessoryManager getDefault() {
        return sInstance;
    }

    public String getSpVersion() {
        return VERSION;
    }

    public synchronized int setBeep(boolean on, int hz, int ms) {
        beepOn = on;
        beepHz = hz;
        beepMs = ms;
        return 0;
    }

    public synchronized int setLed(int mask, boolean on) {
        ledMask = mask;
        ledOn = on;
        return 0;
    }

    public synchronized int setLedFlash(int mask, int onMs, int offMs) {
        ledFlash = new int[]{mask, onMs, offMs};
        return 0;
    }

    public synchronized int setRFRegister(int group, int addr, int value) {
        group(group).put(addr, value);
        return 0;
    }

    /** One outer object whose value holds objects 3D and 3E, each valued with (addr, value) byte pairs. */
    public synchronized int getRFRegister(byte[] req, PosByteArray rsp) {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        for (int g : new int[]{0x3D, 0x3E}) {
            TreeMap<Integer, Integer> regs = group(g);
            inner.write(g);
            inner.write(regs.size() * 2);
            for (Map.Entry<Integer, Integer> e : regs.entrySet()) {
                inner.write(e.getKey());
                inner.write(e.getValue());
            }
        }
        byte[] value = inner.toByteArray();
        ByteArrayOutputStream outer = new ByteArrayOutputStream();
        outer.write(0xE1);
        outer.write(0x81);
        outer.write(value.length);
        outer.write(value, 0, value.length);
        rsp.buffer = outer.toByteArray();
        rsp.len = rsp.buffer.length;
        return 0;
    }

    private TreeMap<Integer, Integer> group(int g) {
        if (!loaded) {
            loaded = true;
            IsoCard card = IsoCard.inField();
            if (card != null) {
                for (String key : card.fixture().stringPropertyNames()) {
                    if (key.startsWith("rf.")) {
                        String[] k = key.split("\\.");
                        group(Integer.parseInt(k[1], 16)).put(Integer.parseInt(k[2], 16),
                                Integer.parseInt(card.fixture().getProperty(key), 16));
                    }
                }
            }
        }
        TreeMap<Integer, Integer> regs = registers.get(g);
        if (regs == null) {
            regs = new TreeMap<Integer, Integer>();
            registers.put(g, regs);
        }
        return regs;
    }
}
