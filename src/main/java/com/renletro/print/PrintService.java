package com.renletro.print;

import android.os.IInterface;
import android.os.RemoteException;

public interface PrintService extends IInterface {

	void setPackageName(String packageName) throws RemoteException;

	void setCallback(PrintCallback callback) throws RemoteException;

	void printText(String text, int fontType, int fontSize, int fontStyle, int align) throws RemoteException;

	void printImage(byte[] image, int align) throws RemoteException;

	void submitPrint() throws RemoteException;
}
