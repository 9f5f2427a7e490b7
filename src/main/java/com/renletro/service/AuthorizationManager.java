package com.renletro.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.api.AuthorizationApi;
import com.renletro.api.AuthorizationListener;
import com.renletro.authorize.AuthorizationService;
import com.renletro.authorize.AuthorizeServiceStub;
import com.renletro.exception.DeviceException;
import com.renletro.biz.ServiceManager2;

/**
 * 授权管理
 */
final class AuthorizationManager implements Handler.Callback, AuthorizationApi {
  /**
   * 授权service
   */
  private AuthorizationService authService;
  /**
   * service的callback
   */
  private AuthorizationCallback callback = null;
  Handler handler = null;
  private AuthorizationListener listener;
  /**
   * 授权对话框的action
   */
  private String serviceAction = "weipos.intent.action.authorize_dialog";
  private String dialogDir = "/sdcard/author/";
  private WeiposSdk platform;

  protected AuthorizationManager() throws DeviceException {
    platform = (WeiposSdk) WeiposSdk.getInstance();
    callback = new AuthorizationCallback(this);
    Log.i("AuthorizationManagerImp", "create AuthorizationManagerImp");
    if (platform.checkConnection()) bindService();
  }

  /**
   * 绑定授权service
   */
  private void bindService() {
    Log.i("AuthorizationManagerImp", "init AuthorizationManagerImp");
    ServiceManager2 serviceManager2 = platform.getWuiService();
    //取出service
    try {
      IBinder service = serviceManager2.getService("service_authorize");
      if (service != null) {
        authService = AuthorizeServiceStub.asInterface(service);
        handler = null;
        handler = new Handler(Looper.getMainLooper(), this);
        authService.registerCallback(callback);
      } else {
        platform.showError(String.format("不支持 %s能力！", new Object[]{"AuthorizationManager"}));
      }
    } catch (RemoteException e) {
      e.printStackTrace();
      platform.showError(e.getMessage());
    }
  }

  /**
   * 在主线程中把授权结果交给监听器
   */
  @Override
  public boolean handleMessage(Message msg) {
    if (listener != null) listener.onResult(msg.arg1);
    return false;
  }
}
