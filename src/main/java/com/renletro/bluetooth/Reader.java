package com.renletro.bluetooth;

import android.util.Log;

public class Reader {
  static {
    try {
      System.loadLibrary("cmccreader");
    } catch (Throwable e) {
      Log.e("Reader", "no cmccreader");
    }
  }

  public static native int setKey(byte[] key);

  public static native void setProtocol(int protocol);

  public static native byte[] read_cmcc0(Object obj);
  
  public static native byte[] read_cmccid(Object obj, byte[] data);

  public static native byte[] read_cmcc3(Object obj, byte[] data);

  public static native byte[] read_cmcc2(Object obj, byte[] data);

  public static native byte[] read_cmcc1(Object obj);
}
