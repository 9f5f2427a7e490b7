package com.renletro.authorize;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * 授权服务 (cn.weipass.service.authorize.IAuthorizeService)
 */
public interface AuthorizationService extends IInterface {

	int authorize(String deviceId, String appKey, String appSecret) throws RemoteException;

	void registerCallback(AuthorizeCallback callback) throws RemoteException;

	void authorizeBatch(String deviceId, Map<String, String> appKVMap, int delay, List<String> appList) throws RemoteException;

	boolean hasPermission(String permission, String packagename) throws RemoteException;

	boolean revokePermission(String permission, String packagename) throws RemoteException;

	boolean isAuthorized() throws RemoteException;

	boolean isAuthorizedFor(String appKey) throws RemoteException;

	String getAuthorizeInfo() throws RemoteException;
}
