package sunrise.bluetooth;

import android.content.Context;
import android.os.Handler;

import com.cyrelio.sdk.DeviceInfo;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.card.BytesText;
import com.renletro.card.SimCardHelper;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.IdInfoListener;
import com.renletro.reader.IdInfoListener2;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReadIDCardDriver;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙读卡器：读身份证（经解码服务器）与读写SIM卡
 */
public class SRBluetoothCardReader extends SRBtPosReader {

  IdentityCardZ cardInfo;
  String signTail;
  String signHead;
  int connectState;

  private Handler handler;
  private ReadIDCardDriver driver;
  private boolean autoServer = true;
  private IDecodeIDServerListener serverListener;

  public SRBluetoothCardReader(Handler handler, Context context, String account, String password, String key)
  {
    super(context);
    this.handler = handler;
    ManagerInfo managerInfo = ReaderManagerService.iniManager(context)
        .intManagerAccess(account, password).getManagerInfo().key(key);
    this.driver = new ReadIDCardDriver(new CardInfoListener(this), new ProgressListener(this), null,
        managerInfo, driver());
  }

  void handlerMessage(int what, Object obj)
  {
    if (this.handler != null) {
      this.handler.obtainMessage(what, obj).sendToTarget();
    }
  }

  public boolean registerBlueCard(String address)
  {
    return registerBluePos(address);
  }

  public void unRegisterBlueCard()
  {
    closedReader();
  }

  public void setDecodeServerListener(IDecodeIDServerListener listener)
  {
    this.serverListener = listener;
  }

  public void enableAutoServer(boolean auto)
  {
    this.autoServer = auto;
  }

  public void setTheServer(String ip, int port)
  {
    List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>();
    servers.add(new ReaderServerInfo().host(ip).port(port));
    this.driver.setManagerInfo(servers);
  }

  public IdentityCardZ readCardSync() throws IOException
  {
    this.cardInfo = new IdentityCardZ();
    this.connectState = 0;
    if (this.autoServer) {
      ReaderManagerService.getManager().getService();
    }
    this.cardInfo.resCode = this.driver.readId(15000);
    return this.cardInfo;
  }

  @Override
  public String queryImsi()
  {
    try
    {
      if (!cardPowerOn()) {
        return IDReadCardInfo.RES_CARD_FAILED;
      }
      SimCardHelper helper = new SimCardHelper(this);
      if ("0".equals(helper.checkCard())) {
        return "0";
      }
      return helper.readImsi();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return IDReadCardInfo.RES_CARD_FAILED;
    }
    finally
    {
      closedReader();
    }
  }

  public String readMobileICCardSM()
  {
    return readMobileICCardSN();
  }

  public DeviceInfo getDeviceInfo()
  {
    try
    {
      String hardware = this.driver.readHardwareVersion();
      if (hardware == null) {
        return null;
      }
      DeviceInfo info = new DeviceInfo((byte) 1);
      info.hardwareVersion = hardware;
      info.softVersion = String.valueOf(ReadIDCardDriver.DRIVER_VERSION);
      return info;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  static class CardInfoListener
    implements IdInfoListener
  {
    final SRBluetoothCardReader reader;

    CardInfoListener(SRBluetoothCardReader reader)
    {
      this.reader = reader;
    }

    public void idImage(byte[] avatar)
    {
      this.reader.cardInfo.avatar = avatar;
    }

    public void idInfo(IdentityCardZ card)
    {
      try
      {
        this.reader.cardInfo = card;
        this.reader.signTail = this.reader.cardInfo.cardNo;
        this.reader.signHead = this.reader.cardInfo.name;

        this.reader.handlerMessage(0, this.reader.cardInfo);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public void idInfoText(byte[] originalBytes)
    {
      this.reader.cardInfo.originalBytes = originalBytes;
      this.reader.cardInfo.originalString = BytesText.toText(originalBytes);
    }

    public void onNetDelayChange(long delay) {}
  }

  static class ProgressListener
    implements IdInfoListener2
  {
    final SRBluetoothCardReader reader;

    ProgressListener(SRBluetoothCardReader reader)
    {
      this.reader = reader;
    }

    public void stateChanged(int state)
    {
      // Only forward progress; each higher state maps to a progress percentage
      if (state > this.reader.connectState)
      {
        this.reader.connectState = state;
        if (state == 16) {
          this.reader.handlerMessage(20000002, 95);
        } else if (state >= 15) {
          this.reader.handlerMessage(20000002, 80);
        } else if (state >= 14) {
          this.reader.handlerMessage(20000002, 60);
        } else if (state >= 13) {
          this.reader.handlerMessage(20000002, 50);
        } else if (state >= 12) {
          this.reader.handlerMessage(20000002, 40);
        } else if (state >= 11) {
          this.reader.handlerMessage(20000002, 30);
        } else if (state >= 10) {
          this.reader.handlerMessage(20000002, 10);
        }
      }
    }
  }
}
