/*
 * Bridges a native IC card library to Java. The static native methods run synchronously, but the
 * extended reset and APDU calls are asynchronous. The instance hands native code a weak reference
 * to itself. Native code later calls postEventFromNative, which stores the reply in the static
 * response field and releases postEventSem, and the blocking instance methods wait on that
 * semaphore. doExtendFuncSem is static and holds one permit, so extended operations from every
 * instance run one at a time and share one response slot.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ICCardNative extends Utils {
	private static int detectCardFlag = 0; //卡检测状态
	private static byte[] response; //IC卡扩展指令返回的APDU

	private static int eventID; //IC卡扩展事件ID

	/**
	 * Starts with no permits; each native event adds one, and a waiting extended call takes it.
	 */
	private static Semaphore postEventSem = new Semaphore(0);
	/**
	 * One permit, so only one extended operation can be between its native call and its reply at a
	 * time.
	 */
	private static Semaphore doExtendFuncSem = new Semaphore(1);
	
	private Object mThis; //回调Class的this

	private EventHandler mEventHandler;
	
public static native int devOpen(); //设备打开
	
	public static native int devClose(); //设备关闭
	
	public static native byte[] operateCard(byte[] apdu); //IC卡操作指令
	
	public static native int setCard(byte[] cardSlot); //设置卡槽类型
	
	public static native byte[] resetCard(); //IC卡复位

	public static native byte[] doCmdSync(int cmdCode, byte[] data); //IC/ESAM/PSAM卡统一通道操作

	public static native byte[] detectCard(); //卡检测， 返回data[0]--命令码， data[1]--检测结果

	public static native int operateCardExtend(Object emvpInfo, byte[] apdu); //IC卡扩展操作指令接口
    
    public static native int resetCardExtend(Object emvpInfo); //IC卡复位扩展接口
    
    public static native int doCmdAsync(Object emvpInfo, byte[] slotInfo, int isCmdExist, byte[] cmd, int cmdLen, int delayTime, int t2, int workWaitTime); //IC卡异步命令接口

	public static int checkCard()
	{
		byte[] response = detectCard();
		int ret = 0;
		
		// The result is used only when byte 0 is zero, so 0 also stands for a failed detection:
		// for example {0, 2} returns 2 while {3, 2} returns 0.
		if(response[0] == 0)
		{
			ret = response[1];
		}
		return ret;
	}
	
	public ICCardNative() {
        Looper looper;
        // Events are delivered on the calling thread's looper when it has one, otherwise on the
        // main looper.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            mEventHandler = null;
        }

        /* Weak reference handed to native code and passed back in postEventFromNative. */
        mThis = new WeakReference<ICCardNative>(this);
    }

    static {
    	// Runs after the Utils static block, because a superclass is initialised first, so the
    	// shared device library is loaded before this one.
    	loadJniLib("libdm_ic_card_client.so");
    }
	
	/**
	 * Called by native code with the weak reference passed to the extended calls; synchronized on
	 * the class, so concurrent events update response one at a time.
	 */
	private static synchronized void postEventFromNative(Object class_this, int method,
            int msg, int eventID, int indicate, Object obj) {
		ICCardNative iccn = (ICCardNative) ((WeakReference) class_this).get();
        // The object was collected, so no permit is released and a waiting call can only end
        // through its timeout.
        if (iccn == null) {
            return;
        }

        if (iccn.mEventHandler != null) {
            // The message is also queued to the handler, which only logs it; the waiting thread
            // gets the data through response, not through the handler.
            Message m = iccn.mEventHandler.obtainMessage(msg, eventID, indicate, obj);
            iccn.mEventHandler.sendMessage(m);
            
            switch(msg) {
            case 0: 
            	byte[] resp = (byte[])obj;
            	Log.w("postEventFromNative", "Response Data:\n" + formatHex(resp, resp.length));
            	// Must be set before the release below so the woken caller reads this reply.
            	response = resp;
            	break;
            default:
            	Log.e("postEventFromNative", "Unknown message type " + msg);
            }
            
            // Wakes the caller blocked in operateCardExtend or resetCardExtend.
            postEventSem.release();
        }
	}
	
	private class EventHandler extends Handler {
	        public EventHandler(Looper looper) {
	            super(looper);
	        }
	
	        @Override
	        public void handleMessage(Message msg) {
	        	Log.w("handleMessage", "msg: " + msg.what + " , arg1: " + msg.arg1 + " ,arg2: " + msg.arg2);
	            switch(msg.what) {
	            case 0:
	                if (msg.arg2 != 0) {
	                }
	            	break;
	            default:
	                Log.e("handleMessage", "Unknown message type " + msg.what);
	            }
	        }
	    }
	
    public byte[] operateCardExtend(byte[] apdu) throws Exception{
    	Log.w("operateCardExtend", "begin! ");
    	// Waits up to 60 s for any other extended call to finish; if it does not, returns null
    	// without calling native code.
    	if (doExtendFuncSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS)){
    		// Discards permits left by earlier, late events, so the wait below is satisfied only
    		// by an event that arrives after this call.
    		postEventSem.drainPermits();
    		int ret = operateCardExtend(this.mThis, apdu);
    		Log.w("operateCardExtend", "ret: " + ret);
    		// A nonzero native return means the request was not started, so no event will come and
    		// the call returns null at once.
    		if (ret != 0) {
    			doExtendFuncSem.release();
    		} else {
    			// A second wait of up to 60 s, so one call can block for about two minutes in
    			// total; the lock is released whether or not the reply arrived.
    			boolean acquired = postEventSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS);
    			doExtendFuncSem.release();
    			if (acquired) {
    				return response;
    			}
    		}
    	}
    	return null;
    }
    
    public byte[] resetCardExtend() throws Exception{
    	Log.w("resetCardExtend", "begin! ");
    	if (doExtendFuncSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS)){
    		postEventSem.drainPermits();
    		// Same locking and waiting sequence as operateCardExtend, only without an APDU.
    		int ret = resetCardExtend(this.mThis);
    		Log.w("resetCardExtend", "ret: " + ret);
    		if (ret != 0) {
    			doExtendFuncSem.release();
    		} else {
    			boolean acquired = postEventSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS);
    			doExtendFuncSem.release();
    			if (acquired) {
    				return response;
    			}
    		}
    	}
    	return null;
    }
    
	private static final int MSG0 = 0;
	private static final int MSG1 = 1;
	/**
	 * Used in seconds for both the lock wait and the reply wait.
	 */
	private static final int OPERATE_CARD_TIME_OUT = 60; //s
}
