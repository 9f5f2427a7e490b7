package sunrise.bluetooth;

import com.renletro.card.BytesText;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.IdInfoListener;

class SRBluetoothCardReader$2
  implements IdInfoListener
{
  final SRBluetoothCardReader reader;

  SRBluetoothCardReader$2(SRBluetoothCardReader reader)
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
