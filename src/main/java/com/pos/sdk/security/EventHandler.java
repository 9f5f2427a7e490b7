package com.pos.sdk.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pos.sdk.PosLog;

import java.util.ArrayList;

class EventHandler extends Handler {

    private final PosSecurityManager manager;

    public EventHandler(PosSecurityManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (manager.mListeners) {
            for (EventListener listener : (ArrayList<EventListener>) manager.mListeners) {
                try {
                    if (PosSecurityManager.DEBUG) {
                        PosLog.d("PosSecurityManager", "message " + msg.what + " listener= " + listener);
                    }
                    switch (msg.what) {
                        case 1: // info
                            listener.onInfo(manager, (String) msg.obj);
                            break;
                        case 2: // error
                            listener.onError(manager, msg.arg1);
                            break;
                        case 3: // keyboard show
                            listener.onKeyboardShow(manager, (String) msg.obj);
                            break;
                        case 4: // keyboard input
                            listener.onKeyboardInput(manager, msg.arg1);
                            break;
                        case 5: // pin block
                            listener.onPedGetPinBlockRet(manager, msg.arg1, (String) msg.obj);
                            break;
                        case 6: // verify pin
                            listener.onPedVerifyPinRet(manager, msg.arg1);
                            break;
                        case 7: // hardware self check
                            listener.onHwSelftCheckRet(manager, msg.arg1, (String) msg.obj);
                            break;
                        case 8: // sensor triggered
                            listener.onHwSensorTriggered(manager, msg.arg1);
                            break;
                        case 9: // key manage
                            listener.onPedKeyManage(manager, msg.arg1, (String) msg.obj);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    PosLog.e("PosSecurityManager", "Listener for message " + msg.what + " failed", e);
                }
            }
        }
    }
}
