package com.newland.audio;

final class Checksum {

    /**
     * XOR of data[from] up to data[toExclusive - 1]
     */
    static byte calculate(byte[] data, int from, int toExclusive) {
        byte chk = 0;
        for (int i = from; i < toExclusive; i++) {
            chk ^= data[i];
        }
        return chk;
    }

    static byte compute(byte[] data, int from, int toExclusive) {
        return calculate(data, from, toExclusive);
    }
}
