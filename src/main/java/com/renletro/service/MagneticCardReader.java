package com.renletro.service;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.api.BankCardReader;
import com.renletro.exception.DeviceException;
import com.renletro.magnetic.MagneticService;
import com.renletro.magnetic.MagneticServiceStub;
import com.renletro.biz.ServiceManager2;

import java.util.Arrays;

/**
 * 磁条卡读卡器
 */
final class MagneticCardReader implements BankCardReader {

  static final char[] ENCODE_TABLE;
  static final char[] CHARSET_TABLE = " !'#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_".toCharArray();
  private static final byte[] PARITY_BITS = new byte[]{1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1};
  private static final byte[] PARITY_CODES;
  private WeiposSdk platform;

  static {
    ENCODE_TABLE = "0123456789:;<=>?".toCharArray();
    PARITY_CODES = new byte[PARITY_BITS.length];
    for (int i = 0; i < PARITY_BITS.length; i++) {
      PARITY_CODES[i] = (byte) (PARITY_BITS[i] << 4 | i);
    }
  }

  private MagneticService magneticService;


  protected MagneticCardReader() throws DeviceException {
    platform = (WeiposSdk) WeiposSdk.getInstance();
    if (platform.checkConnection()) bindMagneticService();
  }

  private static int indexOfTerminator(byte[] data) {
    int pos = data.length;
    for (int i = 0; i < data.length; i++) {
      if (decodeChar(data[i]) == '\u0000') {
        pos = i;
        break;
      }
    }
    return pos;
  }

  private static int indexOfDoubleByte(byte[] data, byte ch) {
    int pos = 0;
    for (int i = 0; i < data.length - 1; i++) {
      if (data[i] == ch && data[i + 1] == ch) {
        pos = i;
        break;
      }
    }
    return pos;
  }

  /**
   * 分析奇偶校验位是否正确
   */
  private static boolean checkParity(int bits) {
    return (bits >> 4) == PARITY_BITS[bits & 15];
  }

  /**
   * 将所有条数据转换为单字节
   *
   * @param fromBit 开始位
   * @param endBit  结束位
   */
  private static byte[] unpackBits(byte[] data, int fromBit, int endBit) {
    byte[] converted;
    int i;
    int pos;
    int bitPos;
    int j;
    int value;
    int k;
    if (fromBit <= endBit) {
      //正向解析
      converted = new byte[(endBit - fromBit) / 5];
      for (i = 0; i < converted.length; i++) {
        pos = fromBit + i * 5;
        value = 0;
        for (j = 0; j < 5; j++) {
          bitPos = pos + j >> 3;
          k = pos + j & 7;
          value |= (data[bitPos] >> 7 - k & 1) << j;
        }
        converted[i] = (byte) value;
      }
      return converted;
    } else {
      //反向解析
      converted = new byte[(fromBit - endBit) / 5];
      for (i = 0; i < converted.length; i++) {
        pos = fromBit - i * 5 - 1;
        value = 0;
        for (j = 0; j < 5; j++) {
          bitPos = pos - j >> 3;
          k = pos - j & 7;
          value |= (data[bitPos] >> 7 - k & 1) << j;
        }
        converted[i] = (byte) value;
      }
      return converted;
    }
  }

  private static char decodeChar(int bits) {
    return checkParity(bits) ? ENCODE_TABLE[bits & 15] : '\u0000';
  }

  private static void invertBits(byte[] bits) {
    for (int i = 0; i < bits.length; i++) {
      bits[i] = (byte) (bits[i] ^ -1);
    }
  }

  /**
   * 解码磁卡第二磁道
   *
   * @param diskData 第二磁道磁条数据
   */
  private static String decodeTrack(byte[] diskData) {
    // 字节流2个255为分界定
    int pos = indexOfDoubleByte(diskData, (byte) -1);
    if (pos > 4) {
      byte[] bits = Arrays.copyOf(diskData, pos);
      //翻转值
      invertBits(bits);
      String MaxStr = "";
      //尝试8个位偏移
      for (int offset = 0; offset < 8; offset++) {
        //计算位置.推算到起始byte[]开始位置
        int cipher = bits.length * 8 - offset;
        byte[] bResult = unpackBits(bits, cipher, 0);
        StringBuilder result = null;
        if ((decodeChar(bResult[0]) == ';') && decodeChar(bResult[1]) != 0) {
          int stop = indexOfTerminator(bResult);
          result = new StringBuilder();
          for (int i = 1; i < stop; i++) {
            char ch = decodeChar(bResult[i]);
            if (ch == 0 || ch == '?') break;
            result.append(ch);
          }
          if (MaxStr.length() < result.length()) MaxStr = result.toString();
        }

      }
      if (MaxStr.length() <= 4) {
        byte[] bResult = unpackBits(bits, 0, bits.length * 8);
        StringBuilder result = null;
        if ((decodeChar(bResult[0]) == ';') && decodeChar(bResult[1]) != 0) {
          int stop = indexOfTerminator(bResult);
          result = new StringBuilder();
          for (int i = 1; i < stop; i++) {
            char ch = decodeChar(bResult[i]);
            if (ch == 0 || ch == '?') break;
            result.append(ch);
          }
          System.out.println(result);
          MaxStr = result.toString();

        }
      }
      if (MaxStr.length() >= 4) {
        return MaxStr;
      }
    }
    return null;
  }

  private void bindMagneticService() throws DeviceException {
    ServiceManager2 serviceManager2 = platform.getWuiService();
    try {
      IBinder bind = serviceManager2.getService("service_magnetic");
      if (bind != null) {
        magneticService = MagneticServiceStub.asInterface(bind);
        if (magneticService != null) magneticService.init(platform.getPackageName());
      } else {
        platform.showError(String.format("不支持 %s能力！", new Object[]{"MagneticReader"}));
      }

    } catch (RemoteException e) {
      e.printStackTrace();
      platform.showError(e.getMessage());
    }

  }


  private static String extractTrack2(byte[] raw) {
    return raw.length < 270 ? null : decodeTrack(Arrays.copyOfRange(raw, 90, 178));
  }

  private void rebindIfDead() {
    if (platform.checkConnection()) {
      if (magneticService != null) {
        IBinder binder = magneticService.asBinder();
        if (binder.isBinderAlive()) {
          if (binder.pingBinder()) return;
        }
      }
      magneticService = null;
      bindMagneticService();
      if (magneticService == null) platform.logMissingService(getClass().getName());
    }
  }

  @Override
  public String readTrack() {
    byte[] data = readRaw();
    return data != null ? extractTrack2(data) : null;
  }

  public byte[] readRaw() {
    rebindIfDead();
    if (magneticService != null)
      try {
        return magneticService.read();
      } catch (DeadObjectException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    return null;
  }
}
