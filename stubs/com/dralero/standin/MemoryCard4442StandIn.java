// Stand-in for the terminal's SLE4442 memory card service ("dralero_device_memorycard_4442_service"): a
// 256-byte card with 32 protection bits, a 3-byte PSC and an error counter of 3 tries, under SLE4442 rules.
package com.dralero.standin;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.memorycard.IMemoryCard4442$Stub;

import java.util.Arrays;

public class MemoryCard4442StandIn extends IMemoryCard4442$Stub {
    private static final int DEV_ID = 14;
    // the stand-in's own error ids
    private static final int NO_CARD = 1;
    private static final int WRONG_PSC = 2;
    private static final int LOCKED = 3;
    private static final int NOT_VERIFIED = 4;
    private static final int PROTECTED = 5;

    private byte[] atr;
    private byte[] memory;
    private byte[] psc;
    private final boolean[] protect = new boolean[32];
    private int tries;
    private boolean unlocked;
    private byte lastEc;

    /** Inserts a card: its ATR (4 bytes), memory (256 bytes) and PSC (3 bytes); no byte protected. */
    public synchronized void insert(byte[] atr, byte[] memory, byte[] psc) {
        this.atr = atr.clone();
        this.memory = Arrays.copyOf(memory, 256);
        this.psc = psc.clone();
        Arrays.fill(protect, false);
        tries = 3;
        unlocked = false;
    }

    public synchronized int getTries() {
        return tries;
    }

    public synchronized byte getLastEc() {
        return lastEc;
    }

    @Override
    public synchronized int changePassword(byte[] password) {
        if (memory == null) {
            return DeviceWorker.error(NO_CARD, DEV_ID);
        }
        if (!unlocked) {
            return DeviceWorker.error(NOT_VERIFIED, DEV_ID);
        }
        psc = password.clone();
        return 0;
    }

    @Override
    public synchronized BinderRet read(byte addr, byte length) {
        if (memory == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        int from = addr & 0xFF;
        int len = length & 0xFF;
        if (from + len > 256) {
            return new BinderRet(-6);
        }
        return new BinderRet(0, Arrays.copyOfRange(memory, from, from + len), null);
    }

    @Override
    public synchronized BinderRet readAtrData() {
        if (memory == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        return new BinderRet(0, atr.clone(), null);
    }

    @Override
    public synchronized BinderRet readProtectData() {
        if (memory == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        byte[] bits = new byte[4];
        for (int i = 0; i < 32; i++) {
            if (protect[i]) {
                bits[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return new BinderRet(0, bits, null);
    }

    /** The error counter (one bit per try left) and the PSC, which reads 000000 while locked. */
    @Override
    public synchronized BinderRet readSecureData() {
        if (memory == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        byte[] data = new byte[4];
        data[0] = (byte) ((1 << tries) - 1);
        if (unlocked) {
            System.arraycopy(psc, 0, data, 1, 3);
        }
        return new BinderRet(0, data, null);
    }

    @Override
    public synchronized int reset() {
        if (memory == null) {
            return DeviceWorker.error(NO_CARD, DEV_ID);
        }
        unlocked = false;
        return 0;
    }

    @Override
    public synchronized int state() {
        return memory == null ? 0 : 1;
    }

    @Override
    public synchronized int verify(byte ec, byte[] password) {
        if (memory == null) {
            return DeviceWorker.error(NO_CARD, DEV_ID);
        }
        lastEc = ec;
        if (tries == 0) {
            return DeviceWorker.error(LOCKED, DEV_ID);
        }
        if (!Arrays.equals(psc, password)) {
            tries--;
            unlocked = false;
            return DeviceWorker.error(tries == 0 ? LOCKED : WRONG_PSC, DEV_ID);
        }
        tries = 3;
        unlocked = true;
        return 0;
    }

    @Override
    public synchronized int write(byte addr, byte[] buffer) {
        if (memory == null) {
            return DeviceWorker.error(NO_CARD, DEV_ID);
        }
        if (!unlocked) {
            return DeviceWorker.error(NOT_VERIFIED, DEV_ID);
        }
        int from = addr & 0xFF;
        if (from + buffer.length > 256) {
            return -6;
        }
        for (int i = from; i < from + buffer.length && i < 32; i++) {
            if (protect[i]) {
                return DeviceWorker.error(PROTECTED, DEV_ID);
            }
        }
        System.arraycopy(buffer, 0, memory, from, buffer.length);
        return 0;
    }

    /** Protects those bytes of 0-31 whose content equals the data given for them. */
    @Override
    public synchronized int writeProtectData(byte addr, byte[] buffer) {
        if (memory == null) {
            return DeviceWorker.error(NO_CARD, DEV_ID);
        }
        if (!unlocked) {
            return DeviceWorker.error(NOT_VERIFIED, DEV_ID);
        }
        int from = addr & 0xFF;
        if (from + buffer.length > 32) {
            return -6;
        }
        for (int i = 0; i < buffer.length; i++) {
            if (memory[from + i] == buffer[i]) {
                protect[from + i] = true;
            }
        }
        return 0;
    }
}
