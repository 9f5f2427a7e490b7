package com.renletro.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.api.DataChannelApi;
import com.renletro.api.DataChannelListener;
import com.renletro.api.ResultCallback;
import com.renletro.exception.DeviceException;
import com.renletro.biz.BizManager;
import com.renletro.biz.BizManagerStub;
import com.renletro.biz.ServiceManager2;

final class DataChannelClient implements Handler.Callback, DataChannelApi {

  private boolean connected = false;

  private DataChannelListener listener;
  Handler handler = null;
  private BizManager service;
  private WeiposSdk platform;

  protected DataChannelClient() throws DeviceException {
    platform = (WeiposSdk) WeiposSdk.getInstance();

    if (platform.checkConnection()) bindService();
  }

  void bindService() throws DeviceException {
    if (platform.isConnected() && !connected) {
      ServiceManager2 wuiService1 = platform.getWuiService();
      IBinder binder;
      try {
        binder = wuiService1.getService("service_biz");
        if (binder != null) {
          service = BizManagerStub.asInterface(binder);
          service.subscribePush(platform.getPackageName(), new DataChannelCallback(this));
          connected = true;
          handler = null;
          handler = new Handler(Looper.getMainLooper(), this);
        } else {
          platform.showError(String.format("不支持 %s能力！", new Object[]{"DataChannel"}));
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        platform.showError(e.getMessage());
      }
    }
  }


  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        Object[] oData = (Object[]) msg.obj;
        if (oData != null) {
          ResultCallback cb = (ResultCallback) oData[0];
          String result1 = (String) oData[1];
          if (cb != null) cb.onSuccess(result1);
        } else {
          Log.e("Weipos", "缺少回调类和结果！");
        }
        msg.obj = null;
        break;
      case 1:
        Object[] oData1 = (Object[]) msg.obj;
        if (oData1 != null) {
          ResultCallback cb = (ResultCallback) oData1[0];
          String result1 = (String) oData1[1];
          if (cb != null) cb.onError(result1);
        } else {
          Log.e("Weipos", "缺少回调类和结果！");
        }
        break;
      case 2:
        String result2 = (String) msg.obj;
        if (listener != null) listener.onMessage(result2);
        break;
    }

    return false;
  }
}
