package com.dralero.dev.magcard;

import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**<br>功能描述:磁卡服务接口<br>
 */
public interface IMagCard extends IInterface {
	void swipe(MagCardCmd cmd, IOnSwipedListener mListener) throws RemoteException;

	BinderRet swipeSync(MagCardCmd cmd) throws RemoteException;

	boolean cancel() throws RemoteException;

	boolean setPromptTone(boolean onOff) throws RemoteException;

	int getSwipeCardSpeed() throws RemoteException;
}
