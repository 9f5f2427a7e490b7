/*
 * Shared base for device implementations; its checkResponse turns a failing native reply into an
 * exception.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.mid.exception.DraleroApiException$IndicationException;
import com.dralero.mid.exception.DraleroApiException$SocketReadTimeoutException;

/**
 *  通用外设指令
 *
 */
class AbstractDev {
  /**
   * 是否输出调试信息
   */
  private static boolean DEBUG = false;

  public AbstractDev() throws Exception {
  }

  public AbstractDev(String str) throws Exception {
  }

  /**
   * A reply passes only when byte 0 is 0x00. Otherwise a null or under-3-byte reply gives an
   * IndicationException with no ids, error byte 0x82 gives a read timeout, and any other error
   * reports device byte 1 with error byte 2, so {0x01, 0x03, 0x10} reports device 3, error 0x10.
   */
  public void checkResponse(byte[] resp) throws Exception {
    if (resp == null || resp.length == 0 || resp[0] != 0x00) {
      if (resp == null || resp.length < 3) {
        throw new DraleroApiException$IndicationException();
      }
      int devId = resp[1];
      int error = resp[2];
      if ((error & 0xFF) == 0x82) {
        throw new DraleroApiException$SocketReadTimeoutException();
      } else {
        throw new DraleroApiException$IndicationException(devId, error);
      }
    }
  }
}
