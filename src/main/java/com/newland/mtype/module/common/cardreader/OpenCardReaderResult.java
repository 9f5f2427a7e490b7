package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;

/**
 * 开启读卡器的结果: 检测到卡的读卡器类型
 */
public class OpenCardReaderResult {

    private final ModuleType[] responseCardTypes;

    public OpenCardReaderResult(ModuleType[] responseCardTypes) {
        this.responseCardTypes = responseCardTypes;
    }
}
