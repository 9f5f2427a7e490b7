package com.renletro.service;

import android.os.Message;
import android.os.RemoteException;

import com.renletro.authorize.AuthorizeCallbackStub;

/**
 * 授权的callback
 */
class AuthorizationCallback extends AuthorizeCallbackStub {
  final AuthorizationManager owner;

  AuthorizationCallback(AuthorizationManager manager) {
    owner = manager;
  }

  @Override
  public void onResult(int result) throws RemoteException {
    if (owner.handler != null)
    {
      Message message = owner.handler.obtainMessage(0);
      message.arg1 = result;
      owner.handler.sendMessage(message);
    }

  }
}
