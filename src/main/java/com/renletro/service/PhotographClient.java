package com.renletro.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renletro.api.PhotographApi;
import com.renletro.api.PhotographListener;
import com.renletro.exception.DeviceException;
import com.renletro.photo.Photograph;
import com.renletro.photo.PhotographStub;
import com.renletro.biz.ServiceManager2;

final class PhotographClient implements Handler.Callback, PhotographApi {
  Handler handler = null;
  private Photograph service;

  private PhotographCallback photoCallback;

  private PhotographListener callback;

  private WeiposSdk platform;

  /**
   * 创建PhotographClient对象
   */
  protected PhotographClient() throws DeviceException {
    platform = (WeiposSdk) WeiposSdk.getInstance();
    photoCallback = new PhotographCallback(this);

    if (platform.checkConnection()) bindService();
  }

  private void bindService() throws DeviceException {
    ServiceManager2 wuiService1 = platform.getWuiService();
    IBinder binder;
    try {
      binder = wuiService1.getService("service_photograph");
      if (binder != null) {
        service = PhotographStub.asInterface(binder);
        handler = null;
        handler = new Handler(Looper.getMainLooper(), this);
        service.registerCallback(photoCallback);
      } else {
        platform.showError(String.format("不支持 %s能力！", new Object[]{"Photograph"}));
      }

    } catch (RemoteException e) {
      e.printStackTrace();
      platform.showError(e.getMessage());
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    String errorMsg = null;
    byte[] array = null;
    if (callback != null) {
      if (msg.obj instanceof byte[]) array = (byte[]) msg.obj;
      else if (msg.obj instanceof String) errorMsg = (String) msg.obj;
      callback.onResult(msg.arg1, array, errorMsg);
    }
    return false;
  }
}
