package com.dralero.dev.serial;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISerialDev extends IInterface {
  int open(int baudrate, byte dataBits, byte parity, byte stopBits, byte flowControl, ISerialReceiver receiver) throws RemoteException;

  int close() throws RemoteException;

  int send(byte[] dataToSend) throws RemoteException;
}
