/*
 * Wraps the IICCardLoadToKernelRequstCmd binder through which the application sends the kernel its
 * answers. These cover account type, amount, application parameters, PAN confirmation, PIN, AID
 * choice, tip, issuer voice referral, message result and user authentication. Each method sends
 * one reply and passes the returned status to DeviceErrorHandler.throwException. Any
 * RemoteException is turned into DeviceUnkownException without being printed.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

public class ICCardLoadToKernelRequstCmdManager {
	private IICCardLoadToKernelRequstCmd mService;
	
	public ICCardLoadToKernelRequstCmdManager(IBinder service) {
		// Set once here, and every method in this class uses it.
		mService = IICCardLoadToKernelRequstCmd$Stub.asInterface(service);
	}
	
	/**
	 * 功能：请求应用类型选择 
	 */
	public void accTypeSelectByUser(byte[] accountType) throws DeviceBaseException {
		try {
			int result = mService.accTypeSelectByUser(accountType);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			// The original RemoteException is not passed to the new DeviceUnkownException, so its
			// details are lost; every method below does the same.
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：请求输入金额 
	 */
	public void amountByUser(byte[] cashamount) throws DeviceBaseException {
		try {
			int result = mService.amountByUser(cashamount);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：请求应用参数 
	 */
	public void appConfigData(byte[] rid) throws DeviceBaseException {
		try {
			int result = mService.appConfigData(rid);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：PAN确认结果 
	 */
	public void panInfoConfirm(byte illegaltag) throws DeviceBaseException {
		try {
			int result = mService.panInfoConfirm(illegaltag);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * * 接口名称、功能描述:输入联机、脱机密码等
	 */
	public void pinByUser(byte[] customerpindata)
			throws DeviceBaseException {
		try {
			// The PIN bytes go to the service unchanged, and this wrapper keeps no reference to
			// them.
			int result = mService.pinByUser(customerpindata);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：AID选择结果 
	 */
	public void resultOfAIDSelect(byte[] aidselectresult) throws DeviceBaseException {
		try {
			int result = mService.resultOfAIDSelect(aidselectresult);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：执行请求电子现金小费信息结果 
	 */
	public void resultOfElectricCashTip(byte... data) throws DeviceBaseException {
		// Varargs lets callers pass single bytes or an array. A call with no arguments sends an
		// empty array.
		try {
			int result = mService.resultOfElectricCashTip(data);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * *
	 * 接口名称、功能描述:发卡行声音参考结果
	 */
	public void resultOfIssuerVoiceReference(byte... authCenterChooseFlag) throws DeviceBaseException {
		try {
			// Also varargs, so a call with no flag sends an empty array rather than null.
			int result = mService.resultOfIssuerVoiceReference(authCenterChooseFlag);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * * 接口名称、功能描述:客户执行了提示提请的结果
	 */
	public void resultOfMessageExcute(byte egoicmessageflag)
			throws DeviceBaseException {
		try {
			int result = mService.resultOfMessageExcute(egoicmessageflag);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 功能：用户身份鉴别 
	 */
	public void resultOfUserAuthentication(byte[] usbeidcardinfo)
			throws DeviceBaseException {
		try {
			// The authentication bytes are forwarded as given, and a failure surfaces only as
			// DeviceUnkownException or the handler's exception.
			int result = mService.resultOfUserAuthentication(usbeidcardinfo);
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	};
}
