/*
 * Wraps the IICCardFinancialKernelCmd binder that drives the card kernel's transaction steps.
 * These cover offline authentication start, the debit/credit start, kernel and complete stages,
 * and the RF pretreatment, start, kernel and complete stages. It also handles online response
 * input, kernel reset, and reads of kernel data, balances and logs. Each call forwards its data
 * and, where present, an ICCardKernelMsgReport wrapped in a new ICCardKernelMsgReportProxy, then
 * passes the status to DeviceErrorHandler.throwException. The step methods turn a RemoteException
 * into DeviceUnkownException, while the read methods only print it and return null, so callers
 * must handle both outcomes.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

public class ICCardFinancialKernelCmdManager {
	/**
	 * Set once in the constructor from the binder that EmvManager supplies.
	 */
	private IICCardFinancialKernelCmd mService;
	
	public ICCardFinancialKernelCmdManager(IBinder service) {
		mService = IICCardFinancialKernelCmd.Stub.asInterface(service);
	}
	
	/**
	 * * 接口名称、功能描述:联网后应用程序通过此接口把联网响应数据传送给内核
	 * 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void inputOnlineRespDataInf(byte[] onlinerespdata, ICCardKernelMsgReport listener)
			throws DeviceBaseException {
		try {
			// The online response bytes are forwarded unchanged. A RemoteException is printed and
			// rethrown as DeviceUnkownException, so the caller can't mistake a failed call for
			// success.
			int result = mService.inputOnlineRespDataInf(onlinerespdata,
					new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：脱机认证start流程
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void offlineAuthStartProcInf(byte[] companyandappsel, ICCardKernelMsgReport listener) throws DeviceBaseException {
		try {
			// Follows the same steps as inputOnlineRespDataInf, and so do the other step methods
			// below.
			int result = mService.offlineAuthStartProcInf(companyandappsel,
					new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	};
	
	/**
	 * 功能：圈存读审计
	 */
	public byte[] readCardLoadLog(byte positionMode, byte loadorconsum, ICCardKernelMsgReport listener) throws DeviceBaseException {
		byte[] data = null;
		
		try {
			// BinderRet data is returned only when getRet() is 0. On RemoteException the trace is
			// printed and null is returned instead of throwing, and every read method in this
			// class does the same.
			BinderRet binderRet = mService.readCardLoadLog(positionMode, loadorconsum, new ICCardKernelMsgReportProxy(listener));
			
			if (binderRet.getRet() == 0) {
				data = binderRet.getData();
			} else {
				DeviceErrorHandler.throwException(binderRet.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * 功能：电子现金读审计
	 */
	public byte[] readCardLog(byte positionMode, ICCardKernelMsgReport listener) throws DeviceBaseException {
		byte[] data = null;
		
		try {
			// Same call shape as readCardLoadLog, but without the loadorconsum selector.
			BinderRet binderRet = mService.readCardLog(positionMode, new ICCardKernelMsgReportProxy(listener));
			
			if (binderRet.getRet() == 0) {
				data = binderRet.getData();
			} else {
				DeviceErrorHandler.throwException(binderRet.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * * 接口名称、功能描述:读电子现金脱机余额
	 * 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public byte[] readCardOfflineBalance(byte positionMode, ICCardKernelMsgReport listener)
			throws DeviceBaseException {
		byte[] data = null;
		
		try {
			// positionMode is forwarded as given, and the balance bytes come back unparsed in
			// BinderRet.
			BinderRet binderRet = mService.readCardOfflineBalance(positionMode, new ICCardKernelMsgReportProxy(listener));
			
			if (binderRet.getRet() == 0) {
				data = binderRet.getData();
			} else {
				DeviceErrorHandler.throwException(binderRet.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * * 接口名称、功能描述:读电子现金脱机双币余额
	 * 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public byte[] readCardOfflineDoubleBalance(byte positionMode, ICCardKernelMsgReport listener)
			throws DeviceBaseException {
		byte[] data = null;
		
		try {
			// Same call shape as readCardOfflineBalance; only the remote method differs.
			BinderRet binderRet = mService.readCardOfflineDoubleBalance(positionMode, new ICCardKernelMsgReportProxy(listener));
			
			if (binderRet.getRet() == 0) {
				data = binderRet.getData();
			} else {
				DeviceErrorHandler.throwException(binderRet.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * * 接口名称、功能描述:读内核数据
	 * 
	 * @param kernelDataTag
	 * 内核标签 
	 */
	public byte[] readKernelData(byte[] kernelDataTag)
			throws DeviceBaseException {
		byte[] data = null;
		try {
			// No listener is passed, so this read has no callback and returns only the BinderRet
			// data.
			BinderRet binderRet = mService.readKernelData(kernelDataTag);

			if (binderRet.getRet() == 0) {
				data = binderRet.getData();
			} else {
				DeviceErrorHandler.throwException(binderRet.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return data;

	}
	
	/**
	 * * 接口名称、功能描述:复位内核
	 */
	public void resetKernel(byte iccardReaderNo) throws DeviceBaseException {
		try {
			// Only the reader number is sent, with no listener, so the status is the only
			// feedback.
			int result = mService.resetKernel(iccardReaderNo);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}

	}

	/**
	 * 功能：RF交易 complete接口
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void rfCompleteProcInf(byte[] rfData, ICCardKernelMsgReport listener) throws DeviceBaseException {
		try {
			int result = mService.rfCompleteProcInf(rfData,
					new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：RF交易 kernel接口
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void rfKernelProcInf(byte[] iccardType_or_listener, ICCardKernelMsgReport listener) throws DeviceBaseException {
		try {
			// The byte array is forwarded exactly as given, and this wrapper does not inspect its
			// contents.
			int result = mService.rfKernelProcInf(iccardType_or_listener,
					new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：RF卡片预处理 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void rfPretreatmentProcess(byte[] rfData, ICCardKernelMsgReport listener) throws DeviceBaseException {
		try {
			// Unlike the other RF methods, the proxy is built inline on the same line, but the
			// behaviour is identical.
			int result = mService.rfPretreatmentProcess(rfData, new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：RF交易 start接口
	 */
	public void rfStartProcInf(byte[] rfData, ICCardKernelMsgReport listener) throws DeviceBaseException {
		try {
			int result = mService.rfStartProcInf(rfData,
					new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * * 接口名称、功能描述: 2.0 标准借贷记与传统银联共通中的交易结果
	 * 
	 * @param listener
	 * 上送内核信息应用层用来处理的事件 
	 */
	public void standardDebitAndCreditCompleteProcInf(byte[] transresult, ICCardKernelMsgReport listener)
			throws DeviceBaseException {
		try {
			// The transaction result bytes and a new proxy are sent together, and a failure
			// surfaces as DeviceUnkownException.
			int result = mService.standardDebitAndCreditCompleteProcInf(
					transresult, new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：2.0 标准借贷记与传统银联共通中的内核处理 
	 * @param listener
	 * 上送内核信息应用层用来处理的事件 
	 */
	public void standardDebitAndCreditKernelProcInf(byte[] cardinfo, ICCardKernelMsgReport listener) throws DeviceBaseException {
		try {
			int result = mService.standardDebitAndCreditKernelProcInf(cardinfo, new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * *
	 * 接口名称、功能描述:2.0标准借贷记与传统银联共通中的启动流程
	 * @param listener 上送内核信息应用层用来处理的事件  
	 */
	public void standardDebitAndCreditStartProcInf(byte[] opttag_and_appsel_except_cashLoad, ICCardKernelMsgReport listener) throws DeviceBaseException {
		try {
			int result = mService.standardDebitAndCreditStartProcInf(opttag_and_appsel_except_cashLoad, new ICCardKernelMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	

	/**
	 * Callback the caller implements. The kernel calls in this class reach it only through
	 * ICCardKernelMsgReportProxy.
	 */
	public static interface ICCardKernelMsgReport {
		void handleMessage(int eventID, byte[] additionaldata)
				throws RemoteException;
	}

	/**
	 * Because every method creates a new proxy, each call's events go to the listener given in
	 * that call.
	 */
	public static class ICCardKernelMsgReportProxy extends
			IICCardKernelMsgReport.Stub {
		private ICCardKernelMsgReport mReport;

		public ICCardKernelMsgReportProxy(ICCardKernelMsgReport report) {
			mReport = report;
		}

		@Override
		public void handleMessage(int eventID, byte[] additionaldata) throws RemoteException {
			// Relays eventID and additionaldata unchanged without a null check, so a null listener
			// throws NullPointerException only once the service calls back.
			mReport.handleMessage(eventID, additionaldata);		
		}

	}
}
