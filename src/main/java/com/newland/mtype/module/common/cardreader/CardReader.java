package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;

/**
 * 读卡模块
 */
public interface CardReader extends Module {
    /**
     * @return 上次读卡时发现卡片的读卡器
     */
    ModuleType[] getLastReaderTypes();
}
