package com.dralero.dev.oled;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOled extends IInterface
{
    int show(byte[] line1, byte[] line2) throws RemoteException;

    int clear() throws RemoteException;
}
