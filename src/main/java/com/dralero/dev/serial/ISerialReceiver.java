package com.dralero.dev.serial;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISerialReceiver extends IInterface {
  void onReceive(byte[] dataBuffer) throws RemoteException;
}
