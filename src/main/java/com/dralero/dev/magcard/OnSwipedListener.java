package com.dralero.dev.magcard;

/**<br>功能描述:刷卡结果监听器，在主线程回调<br>
 */
public interface OnSwipedListener {
	void onSwipeCanceled();

	void onSwipeFailed(int errorcode, String failreason);

	void onSwipeSuccess(MagCardTrackData trackData);
}
