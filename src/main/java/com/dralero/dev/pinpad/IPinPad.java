package com.dralero.dev.pinpad;

import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IPinPad extends IInterface {
	BinderRet sendCmd(byte[] cmd) throws RemoteException;

	int firmwareSignAuth(PINSignCmd cmd) throws RemoteException;

	long getRTCTime() throws RemoteException;

	int setRTCTime(long sec) throws RemoteException;

	BinderRet getRandom() throws RemoteException;

	BinderRet encrypt(byte[] data) throws RemoteException;

	BinderRet encryptAndDecryptAndStorage(EDSCmd cmd) throws RemoteException;

	BinderRet encryptAndDecryptRSA(EDRSACmd cmd) throws RemoteException;

	BinderRet getAuthCode(byte[] randoms) throws RemoteException;

	BinderRet getMac(GetMacCmd cmd) throws RemoteException;

	BinderRet encryptData(byte[] data) throws RemoteException;

	int loadMainkey(int keyID, byte[] plainKeyData, byte[] keyCV) throws RemoteException;

	int loadWorkKey(int keyType, int masterKeyIndex, int workKeyIndex, byte[] keyValue, byte[] checkValue) throws RemoteException;

	void getPin(GetPinCmd cmd, IGetPinListener listener) throws RemoteException;

	void confirmGetPin() throws RemoteException;

	void cancelGetPin() throws RemoteException;

	BinderRet getPinVersion() throws RemoteException;

	void produceTest(byte mode, IProduceTestCallBack callback) throws RemoteException;

	int loadEncryptedMainkey(int keyID, byte[] keyData, byte[] keyCV) throws RemoteException;

	int tekDownload(byte mode, byte tekID, byte[] tekBlock, byte[] checkCV) throws RemoteException;

	int loadKekEncryptedMainKey(byte downloadMode, byte keyLen, byte kekID, byte[] encryptKeyData, byte[] keyCV) throws RemoteException;

	int setSoftPinPadHeight(int pix) throws RemoteException;

	int loadSm4Mainkey(int keyType, int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException;

	int loadSm4WorkKey(int keyType, int mainKeyId, int wKeyId, byte[] keyValue, byte[] kcv) throws RemoteException;
}
