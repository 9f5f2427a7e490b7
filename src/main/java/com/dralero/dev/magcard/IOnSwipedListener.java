package com.dralero.dev.magcard;

import android.os.IInterface;
import android.os.RemoteException;

/**<br>功能描述:刷卡结果的远程回调接口<br>
 */
public interface IOnSwipedListener extends IInterface {
	void onSwipeCanceled() throws RemoteException;

	void onSwipeFailed(int errorcode, String failreason) throws RemoteException;

	void onSwipeSuccess(MagCardTrackData trackData) throws RemoteException;
}
