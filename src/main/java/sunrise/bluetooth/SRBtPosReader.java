/*
 * Runs SIM-card and bank-card operations over a Bluetooth card-reader driver. It hands itself to
 * each SimCardHelper as the ReaderCallbackHandler, so the helper's card commands come back through
 * transmitCard to the driver. registerBluePos must succeed first, because most operations check
 * the connected flag. Each operation powers the card on, builds a fresh helper, and afterwards
 * either powers the card off or closes the whole reader. Public methods guarded by the connected
 * flag close the reader in a finally block, so registerBluePos is needed again before the next
 * guarded call.
 */
package sunrise.bluetooth;

import android.content.Context;
import android.util.Log;

import com.renletro.card.ReaderCallbackHandler;
import com.renletro.card.SimCardHelper;
import com.renletro.util.HexUtil2;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.reader.BtPosDriver;

public class SRBtPosReader
  implements ReaderCallbackHandler
{
  /**
   * Set only by registerBluePos from the driver's connect result and cleared only by closedReader.
   */
  private boolean connected = false;
  private BtPosDriver reader;
  private String logTag = getClass().getName();
  
  public SRBtPosReader(Context context)
  {
    this.reader = new BtPosDriver(context);
  }

  BtPosDriver driver()
  {
    return this.reader;
  }
  
  /**
   * Unlike writeIMSI, this leaves the reader open, so writeSimCard can follow it with
   * writeMSGNumber on the same connection. An exception yields 0, which writeSimCard treats as
   * failure because only 1 counts as success.
   */
  private int writeIMSItoUnicom(String imsi)
  {
    int result;
    try
    {
      if (!this.connected)
      {
        Log.e(this.logTag, "未连接写卡器");
        // The IDReadCardInfo status codes are strings and are parsed to int here; a parse failure
        // lands in the catch and gives 0.
        result = Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
      }
      else if (!cardPowerOn())
      {
        Log.e(this.logTag, "上电失败");
        result = Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
      }
      else
      {
        result = new SimCardHelper(this).writeImsi(imsi);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      result = 0;
    }
    return result;
  }
  
  public void cardPowerOff()
  {
    this.reader.powerOff();
  }
  
  public boolean cardPowerOn()
  {
    return this.reader.powerOn();
  }
  
  public void closedReader()
  {
    System.out.println("关闭阅读器");
    try
    {
      this.reader.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The flag is cleared even when close threw, so later guarded calls report RES_CARD_NO_DERVICE
    // instead of reaching the driver.
    this.connected = false;
  }
  
  public String queryImsi()
  {
    String result;
    try
    {
      if (!this.connected)
      {
        result = IDReadCardInfo.RES_CARD_NO_DERVICE;
        return result;
      }
      if (!cardPowerOn())
      {
        result = IDReadCardInfo.RES_CARD_FAILED;
        return result;
      }
      result = new SimCardHelper(this).checkCard();
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "-1";
    }
    finally
    {
      // The finally block runs after the early returns as well, so even the not-connected and
      // power-on-failure paths close the reader.
      closedReader();
    }
  }
  
  public String queryPhoneNumber()
  {
    String result;
    try
    {
      if (!this.connected)
      {
        result = IDReadCardInfo.RES_CARD_NO_DERVICE;
        return result;
      }
      if (!cardPowerOn())
      {
        result = IDReadCardInfo.RES_CARD_FAILED;
        return result;
      }
      result = new SimCardHelper(this).queryPhoneNumber();
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "-1";
    }
    finally
    {
      closedReader();
    }
  }
  
  public String queryUsimNo()
  {
    String result;
    try
    {
      if (!this.connected)
      {
        result = IDReadCardInfo.RES_CARD_NO_DERVICE;
        return result;
      }
      if (!cardPowerOn())
      {
        result = IDReadCardInfo.RES_CARD_FAILED;
        return result;
      }
      result = new SimCardHelper(this).queryUsimNumber();
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "-1";
    }
    finally
    {
      closedReader();
    }
  }
  
  /**
   * There is no connected check here, and the card is powered off rather than closed, so the
   * connection stays usable afterwards.
   */
  public String readBankCardNum()
  {
    if (cardPowerOn())
    {
      SimCardHelper helper = new SimCardHelper(this);
      String cardNum = helper.readPanAndExpiry();
      cardPowerOff();
      return cardNum;
    }
    return IDReadCardInfo.RES_CARD_FAILED;
  }
  
  public IDReadCardInfo readCardInfo()
  {
    IDReadCardInfo info = new IDReadCardInfo();
    try
    {
      if (!this.connected)
      {
        info.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
        return info;
      }
      if (!cardPowerOn())
      {
        info.retCode = IDReadCardInfo.RES_CARD_FAILED;
        return info;
      }
      SimCardHelper helper = new SimCardHelper(this);
      // Both reads use one helper in the same power-on session, before anything is closed.
      String imsi = helper.checkCard();
      String iccid = helper.queryUsimNumber();
      // Card type "1" when no IMSI can be read, otherwise "0"
      if ("-1".equalsIgnoreCase(imsi)) {
        info.CARDTYPE = "1";
      } else {
        info.CARDTYPE = "0";
      }
      // Success depends only on the ICCID; an unreadable IMSI changes CARDTYPE but not retCode.
      if ("-1".equalsIgnoreCase(iccid))
      {
        info.retCode = IDReadCardInfo.RES_CARD_FAILED;
        info.ICCID = "";
      }
      else
      {
        info.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
        info.ICCID = iccid;
      }
      return info;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      info.retCode = IDReadCardInfo.RES_CARD_FAILED;
      return info;
    }
    finally
    {
      closedReader();
    }
  }
  
  public String readMobileCardAllInfo()
  {
    if (!cardPowerOn()) {
      return "-2";
    }
    SimCardHelper helper = new SimCardHelper(this);
    String allInfo = helper.readCardAllInfo();
    // If the first read returns "-1", the alternate read is tried while the card is still powered,
    // and its result is returned as it stands.
    if (allInfo.equals("-1")) {
      allInfo = helper.readCardAllInfoAlt();
    }
    cardPowerOff();
    return allInfo;
  }
  
  public String readMobileCardInfo()
  {
    if (cardPowerOn())
    {
      SimCardHelper helper = new SimCardHelper(this);
      String cardInfo = helper.readCardInfo();
      cardPowerOff();
      return cardInfo;
    }
    return "-2";
  }
  
  public String readMobileICCardSN()
  {
    if (cardPowerOn())
    {
      SimCardHelper helper = new SimCardHelper(this);
      String serial = helper.readIccid();
      cardPowerOff();
      // On "-1" the card is power-cycled before the alternate read, reusing the same helper; a
      // failed second power-on returns "-2".
      if (serial.equals("-1"))
      {
        if (!cardPowerOn()) {
          return "-2";
        }
        serial = helper.readIccidAlt();
        cardPowerOff();
      }
      return serial;
    }
    return "-2";
  }
  
  /**
   * Copies the ICCID's default-charset bytes into the caller's buffer and returns CARDTYPE as an
   * int: 1 when no IMSI was read, 0 otherwise. It returns -1 when retCode is not "0" or on any
   * exception, including a buffer shorter than the ICCID, which makes arraycopy throw.
   */
  public int readSimICCID(byte[] buffer)
  {
    try
    {
      IDReadCardInfo info = readCardInfo();
      if (info.retCode.equals("0"))
      {
        if (info.CARDTYPE.equals("1"))
        {
          byte[] bytes = info.ICCID.getBytes();
          System.arraycopy(bytes, 0, buffer, 0, bytes.length);
          return 1;
        }
        if (info.CARDTYPE.equals("0"))
        {
          byte[] bytes = info.ICCID.getBytes();
          System.arraycopy(bytes, 0, buffer, 0, bytes.length);
          return 0;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return -1;
  }
  
  public boolean registerBluePos(String address)
  {
    // The flag tracks the latest attempt, so a failed reconnect also turns the guarded methods
    // back to RES_CARD_NO_DERVICE.
    this.connected = this.reader.connect(address);
    return this.connected;
  }
  
  public byte[] transmitCard(byte[] command)
  {
    // The driver takes and returns hex text, so the command bytes are converted to spaced hex and
    // the response hex is decoded back to bytes.
    String commandHex = HexUtil2.toSpacedHex(command, 0, 0, command.length);
    String responseHex = this.reader.transmit(commandHex);
    Log.d(this.logTag, commandHex + "\n" + responseHex);
    return HexUtil2.fromHex(responseHex);
  }
  
  public int writeIMSI(String imsi)
  {
    try
    {
      if (!this.connected) {
        return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
      }
      if (!cardPowerOn()) {
        return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
      }
      SimCardHelper helper = new SimCardHelper(this);
      int result = helper.writeImsi(imsi);
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closedReader();
    }
    // This line is reached only after an exception is caught; the finally block has already closed
    // the reader.
    return 0;
  }
  
  public int writeMSGNumber(String number, byte mode)
  {
    try
    {
      if (!this.connected)
      {
        Log.e(this.logTag, "未连接写卡器");
        return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
      }
      if (!cardPowerOn())
      {
        Log.e(this.logTag, "上电失败");
        return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
      }
      SimCardHelper helper = new SimCardHelper(this);
      int result = helper.writeMsgNumber(number, mode);
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closedReader();
    }
    return 0;
  }
  
  public String writeMobileCard(String cardData)
  {
    if (cardPowerOn())
    {
      SimCardHelper helper = new SimCardHelper(this);
      String result = helper.writeCardData(cardData);
      cardPowerOff();
      return result;
    }
    return "-2";
  }
  
  public String writeMobileCardSicuan(String command)
  {
    if (cardPowerOn())
    {
      SimCardHelper helper = new SimCardHelper(this);
      String result = helper.writeCardWithCommand(command);
      cardPowerOff();
      return result;
    }
    return "-2";
  }
  
  public String writeScaleCard(String first, String second, String third, String fourth)
  {
    try
    {
      if (!this.connected) {
        // Every failure in this method, including not connected, power-on failure and exceptions,
        // comes back as "-3".
        return "-3";
      }
      if (!cardPowerOn()) {
        return "-3";
      }
      String result = new SimCardHelper(this).writeCard(first, second, third, fourth);
      Log.d("DEBUG", "" + result);
      // A non-"0" result is split on "||" and the second part returned, for example "abc||12"
      // gives "12". A result without "||" throws on index 1, and the catch turns that into "-3".
      if ("0".equals(result)) {
        return "0";
      }
      // Failure responses carry the error code after a "||" separator
      return result.split("\\|\\|")[1];
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closedReader();
    }
    return "-3";
  }
  
  public boolean writeSimCard(String imsi, String smsNo)
  {
    System.out.println("写入IMSI:" + imsi + ",smsNo:" + smsNo);
    // The && short-circuits, so the SMS number is written only when the IMSI write returned
    // exactly 1. In that case writeMSGNumber closes the reader; if the IMSI write fails, the
    // reader stays open.
    return (writeIMSItoUnicom(imsi) == 1) && (writeMSGNumber(smsNo, (byte)0) == 1);
  }
}
