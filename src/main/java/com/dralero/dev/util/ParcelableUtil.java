package com.dralero.dev.util;

import android.os.Parcel;

public class ParcelableUtil {

    // 长度为 -1 表示 null
    public static void writeByteArray(Parcel dest, byte[] data) {
        if (data == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }
    }

    public static byte[] readByteArray(Parcel source) {
        int length = source.readInt();
        if (length < 0) {
            return null;
        }
        byte[] data = new byte[length];
        source.readByteArray(data);
        return data;
    }
}
