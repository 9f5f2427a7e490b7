package com.renletro.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface AuthService extends IInterface {

	Map getInfo() throws RemoteException;
}
