package com.dralero.dev.serial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ISerialReceiverStub extends Binder implements ISerialReceiver {
  private static final String DESCRIPTOR = "com.dralero.dev.serial.ISerialReceiver";

  public ISerialReceiverStub() {
    attachInterface(this, DESCRIPTOR);
  }

  public static ISerialReceiver asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
    if (localInterface instanceof ISerialReceiver) {
      return (ISerialReceiver)localInterface;
    }
    // no file shows the receiver's transaction codes
    throw new UnsupportedOperationException(DESCRIPTOR);
  }

  public IBinder asBinder() {
    return this;
  }
}
