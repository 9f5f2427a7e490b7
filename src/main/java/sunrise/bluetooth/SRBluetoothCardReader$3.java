package sunrise.bluetooth;

import com.renletro.reader.IdInfoListener2;

class SRBluetoothCardReader$3
  implements IdInfoListener2
{
  final SRBluetoothCardReader reader;

  SRBluetoothCardReader$3(SRBluetoothCardReader reader)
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
