package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * K21刷卡器: 另可按PIN计算磁道数据
 */
public interface K21Swiper extends Swiper {

    SwipResult calculateTrackData(String pin, String trackNo, WorkingKey key, MSDAlgorithm algorithm);
}
