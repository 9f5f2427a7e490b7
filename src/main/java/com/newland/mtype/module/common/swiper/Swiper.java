package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * 刷卡器: 读明文或加密的磁道
 */
public interface Swiper extends Module {

    SwipResult readPlainResult(SwiperReadModel[] swiperReadModels);

    SwipResult readEncryptResult(SwiperReadModel[] swiperReadModels, WorkingKey workingKey,
                                 MSDAlgorithm msdAlgorithm);

    SwipResult readEncryptResult(SwiperReadModel[] swiperReadModels, WorkingKey workingKey, byte[] inputData,
                                 MSDAlgorithm msdAlgorithm);
}
