/*
 * Handles UpdateArmHelper's download result. For 4097, msg.obj holds the file path: the file is
 * split into packets and sent by SerialUpdateTask. For 4098, msg.obj's text is forwarded to the
 * client's callbackHandler as 4100.
 */
package com.cyrelio.sdk.serial;

import android.os.Handler;
import android.os.Message;

import com.cyrelio.sdk.utils.LogUtils;

import java.util.List;

class SerialReadHandler extends Handler {
    final SerialReadClient client;

    SerialReadHandler(SerialReadClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 4097:// 升级文件下载成功
                LogUtils.i("升级文件下载成功 ");
                List<byte[]> kRT155list = client.readUpdateFile(msg.obj.toString());
                new SerialUpdateTask(client, kRT155list).execute();
                break;
            case 4098:
                LogUtils.e("升级文件下载失败 ");
                client.callbackHandler.obtainMessage(4100, msg.obj.toString()).sendToTarget();
                break;
        }
    }
}
