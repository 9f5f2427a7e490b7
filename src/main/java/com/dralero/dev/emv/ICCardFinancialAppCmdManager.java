/*
 * Wraps the IICCardFinancialAppCmd binder so application code can drive card detection, parameter
 * reads and updates, batch data, printing and online packaging as plain Java calls. Each method
 * forwards its arguments to the remote service and turns the reply into a result or an exception.
 * Plain int statuses go straight to DeviceErrorHandler.throwException, while BinderRet replies
 * yield their data only when getRet() is 0 and otherwise pass the code to the handler.
 * Event-driven calls wrap the caller's ICCardAppMsgReport in an ICCardAppMsgReportProxy so the
 * service can call back into it.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

public class ICCardFinancialAppCmdManager {
	/**
	 * Set once in the constructor from the binder that EmvManager obtains from the EMV service.
	 */
	private IICCardFinancialAppCmd mService;
	
	public ICCardFinancialAppCmdManager(IBinder service) {
		mService = IICCardFinancialAppCmd.Stub.asInterface(service);
	}
	
	/**
	 * * 接口名称、功能描述:中断内核处理流程
	 * 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void abortKernel(byte iccardReaderNo, ICCardAppMsgReport listener)
			throws DeviceBaseException {
		try {
			// A new proxy is created on each call, so the service receives a separate callback
			// binder every time. A RemoteException is only printed, so the caller sees a normal
			// return.
			int result = mService.abortKernel(iccardReaderNo,
					new ICCardAppMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * 功能：读AID参数
	 */
	public byte[] aidParamRead(byte[] kernelData) throws DeviceBaseException {
		// Stays null when the remote call fails with RemoteException, so a null return can mean a
		// transport failure rather than an error code.
		byte[] data = null;
		
		try {
			BinderRet binderRet = mService.aidParamRead(kernelData);
			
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
	 * 功能：生成打印数据
	 */
	public byte[] buildPrinterData(byte[] elementType) throws Exception {
		// Nothing catches a RemoteException here, so it reaches the caller through the throws
		// Exception clause, unlike aidParamRead. online, onlinePackage, print, saveTxnLog and
		// updatePublicKey handle it the same way.
		BinderRet binderRet = mService.buildPrinterData(elementType);
		byte[] data = null;
		if (binderRet.getRet() == 0) {
			data = binderRet.getData();
		} else {
			DeviceErrorHandler.throwException(binderRet.getRet());
		}

		return data;
	}
	
	/**
	 * 功能：获取CAPK参数
	 */
	public byte[] caPublicKeyParamRead(byte[] param) throws DeviceBaseException {
		byte[] data = null;
		
		try {
			BinderRet binderRet = mService.caPublicKeyParamRead(param);
			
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
	 * 功能：主动取消检测卡 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void cancelCheck(byte iccardReaderNo,
			ICCardAppMsgReport listener)
			throws DeviceBaseException {
		try {
			// Same pattern as abortKernel: the status is checked, and any events the service sends
			// go to listener through a fresh proxy.
			int result = mService.cancelCheck(iccardReaderNo,
					new ICCardAppMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能：取消检卡
	 */
	public void cancelCheckCard() throws DeviceBaseException {
		try {
			// Unlike cancelCheck, this sends neither a reader number nor a listener, so the status
			// is the only feedback.
			int result = mService.cancelCheckCard();
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能：检测IC卡
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void checkCard(byte iccardReaderNo, byte timeoutserial,
			ICCardAppMsgReport listener)
			throws DeviceBaseException {
		try {
			// timeoutserial is forwarded unchanged as a single byte, and this wrapper does no
			// range check on it.
			int result = mService.checkCard(iccardReaderNo, timeoutserial,
					new ICCardAppMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能：2.0标准借贷记批上送结束 
	 */
	public void clearBatchSent() throws DeviceBaseException {
		try {
			int result = mService.clearBatchSent();
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能：2.0标准借贷记清除交易数据 
	 */
	public void clearTransData() throws DeviceBaseException {
		try {
			int result = mService.clearTransData();
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能：2.0标准借贷记与传统银联共通中的批上送数据收集
	 */
	public byte[] collectBatchSent() throws DeviceBaseException {
		byte[] data = null;
		try {
			BinderRet binderRet = mService.collectBatchSent();
			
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
	 * 功能：连通性测试
	 */
	public void comTest() throws DeviceBaseException {
		try {
			int result = mService.comTest();
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 功能：格式化CORE文件系统
	 */
	public void formartCoreSystem() throws DeviceBaseException {
		try {
			int result = mService.formartCoreSystem();
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * * 接口名称、功能描述:连网交易
	 * 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void online(byte activetype, byte tranReqtype, byte[] payoptions,
			ICCardAppMsgReport listener) throws Exception {
		int ret = mService.online(activetype, tranReqtype, payoptions, new ICCardAppMsgReportProxy(listener));
		DeviceErrorHandler.throwException(ret);
	}
	
	/**
	 * 按照指定的格式，打包成银联的专用数据包
	 */
	public byte[] onlinePackage(byte[] bizData) throws Exception {
		BinderRet binderRet = mService.onlinePackage(bizData);
		byte[] data = null;
		if (binderRet.getRet() == 0) {
			data = binderRet.getData();
		} else {
			DeviceErrorHandler.throwException(binderRet.getRet());
		}

		return data;
	}
	
	/**
	 * 功能：读取支持的参数
	 */
	public byte paramsGetting(byte param) throws DeviceBaseException {
		// Starts at -1, so if the remote call fails with RemoteException the method returns (byte)
		// -1, which is still -1.
		int ret = -1;
		
		try {
			ret = mService.paramsGetting(param);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Returns the same int that was handed to throwException, narrowed to a byte. For example,
		// 0 stays 0, while 300 would become 44 because only the low 8 bits are kept.
		return (byte) ret;
	}
	
	/**
	 * 功能：参数设置
	 */
	public byte[] paramsSettings(byte name, byte mode) throws DeviceBaseException {
		byte[] ret = null;
		
		try {
			// Both arguments are single bytes. The reply data, not the status, is returned, and it
			// is null after a RemoteException.
			BinderRet binderRet = mService.paramsSettings(name, mode);
			
			if (binderRet.getRet() == 0) {
				ret = binderRet.getData();
			} else {
				DeviceErrorHandler.throwException(binderRet.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * * 接口名称、功能描述:立即打印
	 * 
	 * @param listener
	 *            上送内核信息应用层用来处理的事件
	 */
	public void print(byte[] printdata, ICCardAppMsgReport listener)
			throws Exception {
		int result = mService.print(printdata,
				new ICCardAppMsgReportProxy(listener));
		DeviceErrorHandler.throwException(result);
	}
	
	/**
	 * 功能：获取存储信息
	 */
	public byte[] readStorageInfo() throws DeviceBaseException {
		byte[] data = null;
		
		try {
			BinderRet binderRet = mService.readStorageInfo();
			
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
	 * * 接口名称、功能描述:交易流水保存
	 */
	public void saveTxnLog(byte[] txnlog)
			throws Exception {
		int result = mService.saveTxnLog(txnlog);
		DeviceErrorHandler.throwException(result);
	}

	/**
	 * AID参数更新
	 */
	public int updateAIDParams(byte optionFlag, byte[] aidParams) throws DeviceBaseException {
		// Returns the status code itself once throwException has seen it, or -1 when the remote
		// call failed with RemoteException. updateCAPKParams below follows the same rule.
		int status = -1;
		
		try {
			status = mService.updateAIDParams(optionFlag, aidParams);
			DeviceErrorHandler.throwException(status);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * CAPK参数更新
	 */
	public int updateCAPKParams(byte optionFlag, byte[] caParams) throws DeviceBaseException {
		int status = -1;
		
		try {
			status = mService.updateCAPKParams(optionFlag, caParams);
			DeviceErrorHandler.throwException(status);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * * 接口名称、功能描述: 公钥更新
	 */
	public void updatePublicKey(byte[] publickeydata)
			throws Exception {
		int result = mService.updatePublicKey(publickeydata);
		DeviceErrorHandler.throwException(result);
	}
	
	/**
	 * 功能：YMODEM下载配置参数 
	 */
	public void ymodemPramasDownload(ICCardAppMsgReport listener) throws DeviceBaseException {
		try {
			// Only a listener is passed, so any events the service sends reach the caller solely
			// through its handleMessage.
			int result = mService.ymodemPramasDownload(new ICCardAppMsgReportProxy(listener));
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback the caller implements. In the methods above it reaches the service only wrapped in
	 * an ICCardAppMsgReportProxy.
	 */
	public static interface ICCardAppMsgReport {
		void handleMessage(int eventID, byte[] additionaldata)
				throws RemoteException;
	}

	/**
	 * Binder stub that receives the service's callbacks and relays each one to the wrapped
	 * ICCardAppMsgReport.
	 */
	public static class ICCardAppMsgReportProxy extends
			IICCardAppMsgReport.Stub {
		private ICCardAppMsgReport mReport;

		public ICCardAppMsgReportProxy(ICCardAppMsgReport report) {
			mReport = report;
		}

		@Override
		public void handleMessage(int eventID_TAG, byte[] additionaldata_VALUE)
				throws RemoteException {
			// Forwards eventID_TAG and additionaldata_VALUE unchanged without a null check, so a
			// null listener throws NullPointerException when the service calls back.
			mReport.handleMessage(eventID_TAG, additionaldata_VALUE);
		}
	}
}
