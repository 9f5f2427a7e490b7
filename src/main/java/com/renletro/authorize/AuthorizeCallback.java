package com.renletro.authorize;

import android.os.IInterface;
import android.os.RemoteException;

public interface AuthorizeCallback extends IInterface {

	void onResult(int result) throws RemoteException;
}
