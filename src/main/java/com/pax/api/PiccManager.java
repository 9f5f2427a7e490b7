/*
 * Forwards contactless-card reader operations to native calls through a lazily created singleton.
 * Each native call runs while holding the lock object of the shared RpcClient, so it is serialised
 * against other code that locks the same object. Most methods turn a nonzero native result into a
 * PiccException with that code; an IOException, except in piccSetupIdCard, becomes a PiccException
 * built from its message, and an UnsatisfiedLinkError becomes code 100, NO_SUPPORT_ERROR. The
 * constructor registers the manager with RpcClient, and finalize unregisters it and clears the
 * singleton.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;
import com.pax.api.model.PICC_PARA;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class PiccManager
{
  private static final String TAG = "PiccManager";

  private RpcClient mRpcClient;
  /**
   * Reset to null by finalize, after which the next getInstance builds and registers a new
   * manager.
   */
  private static PiccManager uniqueInstance = null;

  private PiccManager()
    throws PiccException
  {
    try
    {
      this.mRpcClient = RpcClient.getInstance();
    } catch (PaxApiException e) {
      e.printStackTrace();
      // The caught exception's message goes through PiccException's string constructor, so the
      // resulting message is chosen by ParamCheck.check rather than copied.
      throw new PiccException(e.getMessage());
    }

    RpcClient.updateModuleState(this, true);
  }

  /**
   * Builds the manager on first use; a PiccException from the constructor propagates and leaves
   * the singleton null, so the next call tries again.
   */
  public static PiccManager getInstance()
    throws PiccException
  {
    if (uniqueInstance == null) {
      uniqueInstance = new PiccManager();
    }
    return uniqueInstance;
  }

  @Override
  public void finalize()
    throws PiccException
  {
    try
    {
      // Does work only while mRpcClient is set, so a second finalize does nothing; any Throwable
      // on the way is rethrown as PiccException code 99.
      if (this.mRpcClient != null)
      {
        System.out.println("PiccManager finalize()");

        RpcClient.updateModuleState(this, false);
        this.mRpcClient.finalize();
        this.mRpcClient = null;

        uniqueInstance = null;

        super.finalize();
      }
    } catch (Throwable e) {
      e.printStackTrace();
      throw new PiccException((byte)99);
    }
  }

  public void m1Authority(byte authType, byte nAddr, byte[] pukKey, byte[] keys)
    throws PiccException
  {
    // Native result 0 means success; any other code becomes a PiccException whose message comes
    // from the searchMessage table.
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.M1Authority(authType, nAddr, pukKey, keys);
        if (result != 0)
          throw new PiccException(result); 
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public void m1Operate(byte cmd, byte addr, byte[] value, byte destAddr)
    throws PiccException
  {
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.M1Operate(cmd, addr, value, destAddr);
        if (result != 0)
          throw new PiccException(result);
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public byte[] m1ReadBlock(byte nAddr)
    throws PiccException
  {
    // The native call fills this fixed 16-byte buffer, which is returned as is on success.
    int nLen = 16;
    byte[] data = new byte[nLen];
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.M1ReadBlock(nAddr, data);
        if (result != 0)
          throw new PiccException(result); 
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
      return data;
    }
  }

  public void m1WriteBlock(byte nAddr, byte[] Value)
    throws PiccException
  {
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.M1WriteBlock(nAddr, Value);
        if (result != 0)
          throw new PiccException(result); 
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public void piccClose()
    throws PiccException
  {
    synchronized (this.mRpcClient.lock)
    {
      try {
        OsPaxApi.PiccClose();
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public byte[] piccCmdExchange(byte[] sndBuf, int rcvLen)
    throws PiccException
  {
    // pnrcv passes rcvLen as the buffer capacity, and its value afterwards is the number of bytes
    // copied out. Example: rcvLen 256 with pnrcv[0] set to 10 returns a 10-byte copy of recBuf.
    int[] pnrcv = new int[1];
    pnrcv[0] = rcvLen;

    byte[] recBuf = new byte[rcvLen];
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.PiccCmdExchange(sndBuf.length, sndBuf, pnrcv, recBuf);
        if (result != 0)
        {
          // This switch supplies its own messages for codes 1 to 5 and 21; any other nonzero code
          // gets "Unknown error." instead of the searchMessage text.
          switch (result) {
          case 1:
            throw new PiccException(result, "Parameter error.");
          case 2:
            throw new PiccException(result, "Module not opened.");
          case 3:
            throw new PiccException(result, "Card is not activated.");
          case 4:
            throw new PiccException(result, "Transmission error.");
          case 5:
            throw new PiccException(result, "Protocol error.");
          case 21:
            throw new PiccException(result, "Command timeout.");
          default:
            throw new PiccException(result, "Unknown error.");
          }
        }
        else
        {
          byte[] recData = new byte[pnrcv[0]];
          System.arraycopy(recBuf, 0, recData, 0, recData.length);
          return recData; } 
      } catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public PiccCardInfo piccDetect(byte mode)
    throws PiccException
  {
    // Output buffers for the native detect: card type and CID in one byte each, pucCardInfoLen as
    // a length byte followed by the info bytes, and a 300-byte extra area.
    byte[] pucCardType = new byte[1];
    byte[] pucCID = new byte[1];
    byte[] pucCardInfoLen = new byte[32];
    byte[] ppucCardInfo = new byte[300];
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.PiccDetect(mode, pucCardType, pucCardInfoLen, pucCID, ppucCardInfo);
        if (result != 0)
        {
          // Code 3 (NOT_SEARCH_CARD) is returned as null instead of an exception, so callers must
          // handle a null result.
          switch (result) {
          case 3:
            return null;
          }
          throw new PiccException(result);
        }
        else {
          // Example: if pucCardInfoLen starts with 4, its next four bytes become cardInfo, stored
          // as SerialInfo, while the whole 300-byte ppucCardInfo becomes Other.
          byte cardInfoLen = pucCardInfoLen[0];
          byte[] cardInfo = new byte[cardInfoLen];
          System.arraycopy(pucCardInfoLen, 1, cardInfo, 0, cardInfo.length);
          return new PiccCardInfo(pucCardType, cardInfo, pucCID, ppucCardInfo); } 
      } catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public void piccInitFelica(byte ucActiveType, byte ucPollingDesc)
    throws PiccException
  {
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.PiccInitFelica(ucActiveType, ucPollingDesc);
        if (result != 0)
          throw new PiccException(result); 
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public APDU_RESP piccIsoCommand(byte cid, APDU_SEND apduSend) throws PiccException
  {
    APDU_RESP apduRecv = new APDU_RESP();
    // Code 98 has no searchMessage entry, so the text is given explicitly.
    if (apduSend == null) {
      throw new PiccException((byte)98, "APDU_SEND cannot be null.");
    }
    // Both structures are turned into byte buffers before the lock is taken; the native side
    // writes the response into pRecvBuf, which is parsed back into apduRecv before the result code
    // is checked.
    byte[] pSendBuf = apduSend.serialToBuffer();
    byte[] pRecvBuf = apduRecv.serialToBuffer();
    synchronized (this.mRpcClient.lock) {
      try {
        byte result = OsPaxApi.PiccIsoCommand(cid, pSendBuf, pRecvBuf);
        apduRecv.serialFromBuffer(pRecvBuf);
        if (result != 0) {
          throw new PiccException(result);
        }
        return apduRecv;
      } catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public void piccLight(byte state, byte status)
    throws PiccException
  {
    synchronized (this.mRpcClient.lock)
    {
      try {
        // The native return value is not checked, so only an IOException or UnsatisfiedLinkError
        // makes this fail; piccClose behaves the same way.
        OsPaxApi.PiccLight(state, status);
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public void piccOpen()
    throws PiccException
  {
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.PiccOpen();
        if (result != 0)
          throw new PiccException(result); 
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public void piccRemove(byte mode, byte cardType)
    throws PiccException
  {
    synchronized (this.mRpcClient.lock)
    {
      byte result = 0;
      try {
        result = OsPaxApi.PiccRemove(mode, cardType);
        // There is no zero check here: 0 and any unlisted code return normally, and code 21 takes
        // the TIMEOUT text from searchMessage.
        switch (result) {
        case 1:
          throw new PiccException(result, "Parameter error.");
        case 2:
          throw new PiccException(result, "Module is not opened.");
        case 3:
          throw new PiccException(result, "Card is not activated.");
        case 4:
          throw new PiccException(result, "Transmission error.");
        case 5:
          throw new PiccException(result, "Protocol error.");
        case 6:
          throw new PiccException(result, "Card is still in inductive area");
        case 21:
          throw new PiccException(result);
        }
      } catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  public PICC_PARA piccSetup(byte type, PICC_PARA param)
    throws PiccException
  {
    // Types 119 and 87 require a caller-supplied PICC_PARA; for any other type a null param is
    // replaced by a new default one.
    if (((type == 119) || (type == 87)) && (param == null)) {
      throw new PiccException((byte)98, "PICC_PARA cannot be null.");
    }
    if (param == null) {
      param = new PICC_PARA();
    }
    byte[] pParam = param.serialToBuffer();

    synchronized (this.mRpcClient.lock)
    {
      byte result;
      try {
        result = OsPaxApi.PiccSetup(type, pParam);
        if (result != 0)
          throw new PiccException(result); 
      }
      catch (IOException e) {
        Log.e("PiccManager", e.getMessage());
        throw new PiccException(e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
      // The buffer is parsed back into the same param object, so values written by the native side
      // reach the caller; a failing call throws before this step.
      param.serialFromBuffer(pParam);
      return param;
    }
  }

  public void piccSetupIdCard(byte setupType, int option)
    throws PiccException
  {
    // Only setupType 83 with a positive option is accepted; anything else fails with PARAMETER_ERR
    // before the lock is taken.
    if ((setupType != 83) || (option <= 0)) {
      throw new PiccException((byte)1);
    }
    synchronized (this.mRpcClient.lock)
    {
      try {
        // The native result is ignored, and an IOException is logged and printed but not rethrown,
        // so the call returns normally.
        OsPaxApi.PiccSetupIdCard(setupType, option);
      }
      catch (IOException e)
      {
        Log.e("PiccManager", e.getMessage());
        e.printStackTrace();
      } catch (UnsatisfiedLinkError e) {
        throw new PiccException((byte)100);
      }
    }
  }

  /**
   * Non-static inner class, so each instance belongs to a PiccManager; it keeps only the first
   * byte of the type and CID arrays and stores the other two arrays by reference.
   */
  public class PiccCardInfo
  {
    public byte[] SerialInfo;
    public byte[] Other;
    public byte CardType;
    public byte CID;

    public PiccCardInfo()
    {
      this.SerialInfo = (null);
      this.Other = (null);
    }

    public PiccCardInfo(byte[] CardType, byte[] SerialNo, byte[] CID, byte[] Other) {
      this.SerialInfo = (null);
      this.Other = (null);
      this.CardType = CardType[0];
      this.SerialInfo = SerialNo;
      this.CID = CID[0];
      this.Other = Other;
    }

    /**
     * Overwrites all four fields just as the four-argument constructor does; an empty CardType or
     * CID array throws ArrayIndexOutOfBoundsException.
     */
    public void setOutput(byte[] CardType, byte[] SerialNo, byte[] CID, byte[] Other)
    {
      this.CardType = CardType[0];
      this.SerialInfo = SerialNo;
      this.CID = CID[0];
      this.Other = Other;
    }
  }
}
