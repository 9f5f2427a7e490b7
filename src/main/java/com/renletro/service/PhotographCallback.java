package com.renletro.service;

import android.os.Message;
import android.os.RemoteException;

import com.renletro.photo.PhotographCallbackStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

class PhotographCallback extends PhotographCallbackStub {
  final PhotographClient owner;

  PhotographCallback(PhotographClient service) {
    owner = service;
  }

  @Override
  public void onResult(int result, String data) throws RemoteException {
    if (owner.handler != null) {
      Message message = owner.handler.obtainMessage(0);
      message.arg1 = result;
      if (result == 1) {
        if (data != null) {
          File file = new File(data);
          if (file.exists()) {
            ByteArrayBuffer buffer = new ByteArrayBuffer(0);
            FileInputStream input = null;
            try {
              input = new FileInputStream(file);
              byte[] buffer2 = new byte[1024];
              int len;
              while ((len = input.read(buffer2)) > 0)
                buffer.append(buffer2, 0, len);
              message.obj = buffer.toByteArray();
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              if (input != null) try {
                input.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
              file.delete();
            }
          } else {
            message.arg1 = 0;
            message.obj = "照片文件不存在！";
          }
        } else {
          message.arg1 = 0;
          message.obj = "照片保存失败！";
        }
      } else {
        message.obj = data;
      }
      owner.handler.sendMessage(message);
    }
  }
}
