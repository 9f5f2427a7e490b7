package com.renletro.aidl;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

/**
 * PBOC交易结果回调
 */
public interface ResultListener {

	void onError(Intent data) throws RemoteException;

	void onCardDetected(int cardType, Intent data) throws RemoteException;

	void onProcessStart() throws RemoteException;

	void onListResult(List appNames) throws RemoteException;

	void onTextResult(String tip, String text) throws RemoteException;

	void onSimpleFlowResult(Intent data) throws RemoteException;

	void onStatusResult(boolean online, int what) throws RemoteException;

	void onProcessResult(Intent data) throws RemoteException;

	void onFinish(int result, Intent data) throws RemoteException;

	void onNotify() throws RemoteException;

	void onDataResult(Intent data) throws RemoteException;

	void onExtraResult(Intent data) throws RemoteException;
}
