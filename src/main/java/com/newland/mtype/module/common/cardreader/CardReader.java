package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;

/**
 * 读卡器: 检测刷卡, 插卡或非接卡
 */
public interface CardReader extends Module {

    /**
     * @return 最近一次检测到卡的读卡器类型
     */
    ModuleType[] getLastReaderTypes();
}
