package com.renletro.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.renletro.api.BizInvokeListener;
import com.renletro.api.BizServiceInvokerApi;
import com.renletro.bizinvoke.BizInvokeManager;
import com.renletro.bizinvoke.BizInvokeManagerStub;
import com.renletro.biz.ServiceManager2;

final class BizServiceInvoker implements Handler.Callback, BizServiceInvokerApi {

  private BizInvokeCallback callback = null;
  private BizInvokeManager service;
  private BizInvokeListener listener;
  Handler handler = null;
  private WeiposSdk platform;

  protected BizServiceInvoker() {
    platform = (WeiposSdk) WeiposSdk.getInstance();
    callback = new BizInvokeCallback(this);
    if (platform.checkConnection()) bindService();
  }

  private void bindService() {
    if (platform.isConnected()) {
      ServiceManager2 wuiService1 = platform.getWuiService();
      try {
        IBinder binder = wuiService1.getService("service_biz_invoke");
        if (binder != null) {
          service = BizInvokeManagerStub.asInterface(binder);
          handler = new Handler(Looper.getMainLooper(), this);
          service.registerCallback(platform.getPackageName(), callback);
        } else {
          platform.showError(String.format("不支持 %s能力！", new Object[]{"BizServiceInvoker"}));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        platform.showError(ex.getMessage());
      }
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg != null && msg.obj != null) {
      switch (msg.what) {
        case 0:
          Object[] obj1 = (Object[]) msg.obj;
          String bizId = (String) obj1[0];
          String type = (String) obj1[1];
          byte[] data = (byte[]) obj1[2];
          if (listener != null) {
            listener.onData(bizId, type, data);
          }
          break;
        case 1:
          Object[] obj2 = (Object[]) msg.obj;
          boolean isSuccess = (boolean) obj2[0];
          String packId = (String) obj2[1];
          if (listener != null) {
            listener.onStatus(isSuccess, packId);
          }
          break;
      }
    }
    return false;
  }
}
