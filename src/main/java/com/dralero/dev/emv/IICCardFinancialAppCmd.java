package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**
 * IC卡金融应用命令
 */
public interface IICCardFinancialAppCmd extends IInterface {
	int abortKernel(byte iccardReaderNo, IICCardAppMsgReport listener) throws RemoteException;

	BinderRet aidParamRead(byte[] kernelData) throws RemoteException;

	BinderRet buildPrinterData(byte[] elementType) throws RemoteException;

	BinderRet caPublicKeyParamRead(byte[] param) throws RemoteException;

	int cancelCheck(byte iccardReaderNo, IICCardAppMsgReport listener) throws RemoteException;

	int cancelCheckCard() throws RemoteException;

	int checkCard(byte iccardReaderNo, byte timeoutserial, IICCardAppMsgReport listener) throws RemoteException;

	int clearBatchSent() throws RemoteException;

	int clearTransData() throws RemoteException;

	BinderRet collectBatchSent() throws RemoteException;

	int comTest() throws RemoteException;

	int formartCoreSystem() throws RemoteException;

	int online(byte activetype, byte tranReqtype, byte[] payoptions, IICCardAppMsgReport listener) throws RemoteException;

	BinderRet onlinePackage(byte[] bizData) throws RemoteException;

	int paramsGetting(byte param) throws RemoteException;

	BinderRet paramsSettings(byte name, byte mode) throws RemoteException;

	int print(byte[] printdata, IICCardAppMsgReport listener) throws RemoteException;

	BinderRet readStorageInfo() throws RemoteException;

	int saveTxnLog(byte[] txnlog) throws RemoteException;

	int updateAIDParams(byte optionFlag, byte[] aidParams) throws RemoteException;

	int updateCAPKParams(byte optionFlag, byte[] caParams) throws RemoteException;

	int updatePublicKey(byte[] publickeydata) throws RemoteException;

	int ymodemPramasDownload(IICCardAppMsgReport listener) throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements IICCardFinancialAppCmd {
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardFinancialAppCmd";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IICCardFinancialAppCmd asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IICCardFinancialAppCmd) {
				return (IICCardFinancialAppCmd) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
