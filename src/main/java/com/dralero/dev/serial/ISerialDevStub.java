/*
 * Server-side binder base for ISerialDev: a subclass implements open, close and send, and
 * onTransact unpacks each incoming call by transaction code. The handlers for codes 1 to 3 check
 * the interface token, call the method, write the no-exception marker and then its int result.
 * asInterface hands clients either the same-process object directly or an ISerialDevStubProxy that
 * marshals calls over the binder.
 */
package com.dralero.dev.serial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISerialDevStub extends Binder implements ISerialDev {
  private static final String DESCRIPTOR = "com.dralero.dev.serial.ISerialDev";
  
  static final int TRANSACTION_close = 2;
  
  static final int TRANSACTION_open = 1;
  
  static final int TRANSACTION_send = 3;
  
  public ISerialDevStub() {
    attachInterface(this, "com.dralero.dev.serial.ISerialDev");
  }
  
  /**
   * A null binder yields null. A local ISerialDev found under the descriptor is returned directly,
   * skipping parceling; any other binder is wrapped in a proxy.
   */
  public static ISerialDev asInterface(IBinder obj) {
    ISerialDev stub;
    if (obj == null) {
      stub = null;
    } else {
      IInterface localInterface = obj.queryLocalInterface("com.dralero.dev.serial.ISerialDev");
      if (localInterface != null && localInterface instanceof ISerialDev) {
        stub = (ISerialDev)localInterface;
      } else {
        stub = new ISerialDevStubProxy(obj);
      }
    } 
    return stub;
  }
  
  public IBinder asBinder() {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (code) {
      // interface descriptor query
      case 1598968902:
        reply.writeString("com.dralero.dev.serial.ISerialDev");
        return true;
      case 1:
        data.enforceInterface("com.dralero.dev.serial.ISerialDev");
        // Arguments are read in exactly the order the proxy writes them: the int baudrate, four
        // bytes, then the receiver binder.
        int openResult = open(data.readInt(), data.readByte(), data.readByte(), data.readByte(), data.readByte(), ISerialReceiverStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeInt(openResult);
        return true;
      case 2:
        data.enforceInterface("com.dralero.dev.serial.ISerialDev");
        int closeResult = close();
        reply.writeNoException();
        reply.writeInt(closeResult);
        return true;
      case 3:
        // Send breaks out of the switch and is handled after it, with the same token check and
        // reply format as the other cases.
        break;
      default:
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    } 
    data.enforceInterface("com.dralero.dev.serial.ISerialDev");
    int sendResult = send(data.createByteArray());
    reply.writeNoException();
    reply.writeInt(sendResult);
    return true;
  }
}
