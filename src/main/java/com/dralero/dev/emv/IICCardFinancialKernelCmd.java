package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**
 * IC卡金融内核命令
 */
public interface IICCardFinancialKernelCmd extends IInterface {
	int inputOnlineRespDataInf(byte[] onlinerespdata, IICCardKernelMsgReport listener) throws RemoteException;

	int offlineAuthStartProcInf(byte[] companyandappsel, IICCardKernelMsgReport listener) throws RemoteException;

	BinderRet readCardLoadLog(byte positionMode, byte loadorconsum, IICCardKernelMsgReport listener) throws RemoteException;

	BinderRet readCardLog(byte positionMode, IICCardKernelMsgReport listener) throws RemoteException;

	BinderRet readCardOfflineBalance(byte positionMode, IICCardKernelMsgReport listener) throws RemoteException;

	BinderRet readCardOfflineDoubleBalance(byte positionMode, IICCardKernelMsgReport listener) throws RemoteException;

	BinderRet readKernelData(byte[] kernelDataTag) throws RemoteException;

	int resetKernel(byte iccardReaderNo) throws RemoteException;

	int rfCompleteProcInf(byte[] rfData, IICCardKernelMsgReport listener) throws RemoteException;

	int rfKernelProcInf(byte[] iccardType, IICCardKernelMsgReport listener) throws RemoteException;

	int rfPretreatmentProcess(byte[] rfData, IICCardKernelMsgReport listener) throws RemoteException;

	int rfStartProcInf(byte[] rfData, IICCardKernelMsgReport listener) throws RemoteException;

	int standardDebitAndCreditCompleteProcInf(byte[] transresult, IICCardKernelMsgReport listener) throws RemoteException;

	int standardDebitAndCreditKernelProcInf(byte[] cardinfo, IICCardKernelMsgReport listener) throws RemoteException;

	int standardDebitAndCreditStartProcInf(byte[] appsel, IICCardKernelMsgReport listener) throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements IICCardFinancialKernelCmd {
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardFinancialKernelCmd";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IICCardFinancialKernelCmd asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IICCardFinancialKernelCmd) {
				return (IICCardFinancialKernelCmd) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
