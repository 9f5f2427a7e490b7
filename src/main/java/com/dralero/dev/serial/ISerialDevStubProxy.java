/*
 * Client-side ISerialDev that marshals each call into a binder transaction. Every method obtains
 * data and reply parcels and writes the interface token, then its arguments in the order
 * ISerialDevStub reads them. It transacts synchronously with flags 0 using codes 1 for open, 2 for
 * close and 3 for send. It rethrows any remote exception via readException, reads the int status,
 * and recycles both parcels in finally, even when an exception is thrown.
 */
package com.dralero.dev.serial;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ISerialDevStubProxy implements ISerialDev {
  private IBinder mRemote;
  
  ISerialDevStubProxy(IBinder remote) {
    this.mRemote = remote;
  }
  
  public IBinder asBinder() {
    return this.mRemote;
  }
  
  public int close() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.dralero.dev.serial.ISerialDev");
      // Code 2 must match TRANSACTION_close on the stub side.
      this.mRemote.transact(2, data, reply, 0);
      // readException must precede readInt because the stub writes the no-exception marker before
      // the result.
      reply.readException();
      int result = reply.readInt();
      return result;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getInterfaceDescriptor() {
    return "com.dralero.dev.serial.ISerialDev";
  }
  
  public int open(int baudrate, byte dataBits, byte parity, byte stopBits, byte flowControl, ISerialReceiver receiver) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.dralero.dev.serial.ISerialDev");
      data.writeInt(baudrate);
      data.writeByte(dataBits);
      data.writeByte(parity);
      data.writeByte(stopBits);
      data.writeByte(flowControl);
      IBinder binder;
      // A null receiver is sent as a null binder rather than dereferenced.
      if (receiver != null) {
        binder = receiver.asBinder();
      } else {
        binder = null;
      }
      data.writeStrongBinder(binder);
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
  
  public int send(byte[] dataToSend) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.dralero.dev.serial.ISerialDev");
      data.writeByteArray(dataToSend);
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
