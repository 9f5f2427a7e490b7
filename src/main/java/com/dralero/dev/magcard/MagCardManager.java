/*
 * Client-side singleton for the magnetic-card service. Once AbstractDeviceManager delivers the
 * service binder, onServiceStart wraps it through MagCardStub.asInterface, and each operation
 * forwards to that IMagCard. Asynchronous swipes pass a SwipeListenerProxy to the service so that
 * results reach the caller's listener through the main-thread handler. swipeSync instead returns
 * the parsed track data and routes the result code through DeviceErrorHandler. Each method catches
 * RemoteException; callers then see -1, false or null, and swipe gives no sign at all.
 */
package com.dralero.dev.magcard;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

/**<br>功能描述:磁卡管理类，磁卡设备的业务类接口<br>
 */
@DeviceName(bName = "dralero_device_magcard", sName = "DeviceMagCardService")
public class MagCardManager extends AbstractDeviceManager {
	// 错误：第一磁道错误
	public static final int MAGCARD_FIRST_TRACK_ERROR = 1;
	// 第二磁道错误
	public static final int MAGCARD_SECOND_TRACK_ERROR = 2;
	// 第三磁道错误
	public static final int MAGCARD_THIRD_TRACK_ERROR = 3;

	// 磁卡管理类单例
	private static MagCardManager mInstance;

	// 主线程Handler，用于把刷卡回调切到主线程执行
	Handler mHandler = new Handler(Looper.getMainLooper());
	// 设备服务操作类
	private IMagCard mService;

	// 私有化构造器，不允许用户直接new它
	private MagCardManager(Context cxt) throws Exception {
		super(cxt);
	}

	// 获取磁卡管理类单例
	public static MagCardManager getManager(Context cxt) {
		// The check is not synchronized. If the constructor throws, the exception is printed, null
		// is returned, and the next call tries again.
		if (mInstance == null) {
			try {
				mInstance = new MagCardManager(cxt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}

	// 取消刷磁卡
	public void cancel() {
		try {
			// cancel does nothing until onServiceStart has set mService; the other methods need it
			// to be set already.
			if (mService != null) {
				mService.cancel();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 获取刷磁卡速度
	public int getSwipeCardSpeed() {
		// -1 is what callers get when the remote call fails.
		int speed = -1;
		try {
			speed = mService.getSwipeCardSpeed();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return speed;
	}

	@Override
	protected void onServiceStart(IBinder service) {
		mService = MagCardStub.asInterface(service);
	}

	/**
	 * 设置刷卡提示音开关
	 * 
	 * @param onOff
	 *            开关状态，传入true，刷卡时有提示音，传入false，刷卡时无提示音
	 * @return true,设置成功，false，设置失败
	 */
	public boolean setPromptTone(boolean onOff) {
		boolean tone = false;
		try {
			tone = mService.setPromptTone(onOff);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return tone;
	}

	// 刷磁卡，结果在主线程回调给监听器
	public void swipe(MagCardCmd cmd, OnSwipedListener mListener) {
		try {
			// The proxy keeps this manager so it can post results on mHandler. A RemoteException
			// here is dropped, and the listener then receives no callback.
			mService.swipe(cmd, new SwipeListenerProxy(this, mListener));
		} catch (RemoteException e) {
		}
	}

	// 使用默认命令刷磁卡
	public void swipe(OnSwipedListener mListener) {
		swipe(MagcardCmdBuilder.buildDefaultCmd(), mListener);
	}

	// 读取三个磁道数据的刷磁卡
	public void swipe3(OnSwipedListener mListener) {
		swipe(MagcardCmdBuilder.buildThreeTrackDataCmd(), mListener);
	}

	// 同步刷磁卡
	public MagCardTrackData swipeSync(MagCardCmd cmd) throws DeviceBaseException {
		MagCardTrackData trackData = null;
		try {

			BinderRet ret = mService.swipeSync(cmd);
			// The result code goes through DeviceErrorHandler before the payload is cast, so any
			// exception it throws leaves trackData unread.
			DeviceErrorHandler.throwException(ret.getRet());
			trackData = (MagCardTrackData) ret.getObj();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return trackData;
	}

}
