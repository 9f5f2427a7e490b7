package com.newland.mtype.module.common.lcd;

import com.newland.mtype.Module;

/**
 * LCD屏模块
 */
public interface LCD extends Module {
}
