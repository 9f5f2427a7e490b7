/*
 * IC card device built on static ICCardNative calls. open and close treat any non-zero return code
 * as an IndicationException with no ids. cardReset and send pass the reply through checkResponse
 * and then strip its status byte. status narrows the card check result to a byte.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.ICCardNative;
import com.dralero.mid.exception.DraleroApiException$IndicationException;
import com.dralero.mid.inf.ICCardDevInf;

/**
 * 包含app运行后 ICCardNative的设置，IC指令
 *
 */
class ICCardDevSocketImp extends AbstractDev implements ICCardDevInf {

  private ICCardNative icCardNative = new ICCardNative();


  public ICCardDevSocketImp() throws Exception {
  }


  @Override
  public byte[] cardReset() throws Exception {
    byte[] resp = ICCardNative.resetCard();
    checkResponse(resp);
    byte[] reset = null;
    // checkResponse has already thrown for a non-zero status, so this copy only drops byte 0:
    // {0x00, 0x3B, 0x02} becomes {0x3B, 0x02}.
    if (resp != null && resp[0] == 0x00) {
      reset = new byte[resp.length - 1];
      System.arraycopy(resp, 1, reset, 0, reset.length);
    }
    return reset;
  }

  @Override
  public void close() throws Exception {
    if (ICCardNative.devClose() != 0) {
      throw new DraleroApiException$IndicationException();
    }
  }

  @Override
  public void halt() throws Exception {

    // dev id 为03
    byte[] resp = ICCardNative.doCmdSync(0x09, null);
    if (resp != null) {
      throw new DraleroApiException$IndicationException(0x03, resp[0]);
    }
  }

  @Override
  public void open() throws Exception {
    if (ICCardNative.devOpen() != 0) {
      throw new DraleroApiException$IndicationException();
    }

  }

  @Override
  public byte[] send(byte[] APDU) throws Exception {
    byte[] resp = ICCardNative.operateCard(APDU);
    checkResponse(resp);
    byte[] data = null;
    if (resp != null && resp[0] == 0x00) {
      data = new byte[resp.length - 1];
      System.arraycopy(resp, 1, data, 0, data.length);
    }
    return data;
  }

  @Override
  public void setTimeout(int timeout) {}

  @Override
  public byte status() throws Exception {
    return (byte) ICCardNative.checkCard();
  }


}
