package com.dralero.dev.externalpinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 外接密码键盘服务：ExternalPinPadManager 与 ExternalPinPadManagerOld 共用
 */
public interface IExternalPinPad extends IInterface {
	void open() throws RemoteException;

	void reset() throws RemoteException;

	void close() throws RemoteException;

	void downloadMkey1(byte mKeyID, byte mode, byte cno, byte[] psw, byte[] key, byte[] authCode) throws RemoteException;

	void downloadMkey2(byte mKeyID, byte mode, byte[] key) throws RemoteException;

	void updateWKey(byte mKeyID, byte wKeyID, byte type, byte[] key, byte[] useNo, byte[] authCode) throws RemoteException;

	void downTMK(byte[] tmk, byte[] checkValue, byte keyId) throws RemoteException;

	void downKEY(byte[] kek) throws RemoteException;

	byte[] getMac(byte wKeyID, byte mode, byte type, byte[] data, byte[] authCode) throws RemoteException;

	byte[] getPinModeOne(byte pKeyID, int min, int max, byte[] cardno, byte[] tips, int timeout) throws RemoteException;

	byte[] getPinModeOneWithDisperse(byte pKeyID, byte mode, int min, int max, byte[] cardno, byte[] disper, byte[] tips, int timeout) throws RemoteException;

	byte[] getPinModeTwo(byte pKeyID, int min, int max, byte[] cardno, byte[] tips, int timeout) throws RemoteException;

	byte[] getPinModeTwoWithDisperse(byte pKeyID, byte mode, int min, int max, byte[] cardno, byte[] disper, byte[] tips, int timeout) throws RemoteException;

	byte[] termMkeyParallelDownload(byte mKeyID, byte[] key, byte[] authCode) throws RemoteException;

	byte[] getRandom() throws RemoteException;

	void disperseWkey(byte mKeyID, byte wKeyID, byte mode, byte[] key, byte[] useNo, byte[] authCode) throws RemoteException;

	void clearWKey(byte mode, byte wKeyID, byte[] authCode) throws RemoteException;

	void tranEncryptData(byte wKeyID, byte flag, byte[] data) throws RemoteException;

	void display(boolean light, boolean lightOnShow, boolean voice, boolean onLine1, byte[] msg, byte[] authCode) throws RemoteException;

	byte[] factoryLogo() throws RemoteException;

	byte[] publishPINPad(byte[] noneUsed, byte[] serialNo, byte childDirCount, byte[] log, byte[] authCode) throws RemoteException;

	byte[] restorePINPad(byte[] data, byte[] authCode) throws RemoteException;

	byte[] getTime() throws RemoteException;

	void selectDirectory(byte dir) throws RemoteException;

	byte[] setBps(byte flag, byte bps, byte[] authCode) throws RemoteException;

	byte[] setTime(byte century, byte year, byte mon, byte day, byte hour, byte min, byte sec, byte weekOfDay, byte[] authCode) throws RemoteException;

	byte[] getVersion() throws RemoteException;

	byte dirSecurityAuthenticate(byte dir, byte[] time, byte[] authCode) throws RemoteException;

	byte[] readLog(byte wKeyID, byte func, byte offset, byte param, byte[] authCode) throws RemoteException;

	byte[] selectPIK(byte pKeyID, byte pKeyMode, byte[] rfu, byte[] authCode) throws RemoteException;

	void cancelGetPin() throws RemoteException;

	void setUID(byte[] uid) throws RemoteException;

	void getPinWithMethodOne(PinInfo pinInfo, IPinPadInputPinCallback callback) throws RemoteException;

	void getPinWithMethodTwo(PinInfo pinInfo, IPinPadInputPinCallback callback) throws RemoteException;

	void setPSW(byte id, byte[] psw) throws RemoteException;

	byte[] encryptDataWithDisperse(byte wKeyID, byte mode, byte[] data, byte[] disper) throws RemoteException;

	byte[] encryptData(byte wKeyID, byte mode, byte[] data, byte[] authCode) throws RemoteException;

	byte[] getPinBlockOne(byte pKeyID, byte mode, int min, int max, byte[] cardno, int isDisper, byte[] disper, byte[] tips, int timeout) throws RemoteException;

	byte[] getPinBlockTwo(byte pKeyID, byte mode, int min, int max, byte[] cardno, int isDisper, byte[] disper, byte[] tips, int timeout) throws RemoteException;

	byte[] updateMKey1(byte mode, byte mKeyID, byte[] key, byte[] chkval, byte[] authCode) throws RemoteException;

	byte[] updateMKey2(byte mode, byte pikID, byte[] pik, byte[] pikChkVal, byte makID, byte[] mak, byte[] makChkVal, byte tdkID, byte[] tdk, byte[] tdkChkVal, byte[] authCode) throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements IExternalPinPad {
		private static final String DESCRIPTOR = "com.dralero.dev.externalpinpad.IExternalPinPad";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IExternalPinPad asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IExternalPinPad) {
				return (IExternalPinPad) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
