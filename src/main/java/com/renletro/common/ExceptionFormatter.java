package com.renletro.common;

import android.util.Log;

/**
 * 日志内容格式化
 */
public class ExceptionFormatter {

    /**
     * @param payload 日志内容，异常时输出堆栈
     * @return 格式化后的文本
     */
    public static String format(Object payload) {
        if (payload instanceof Throwable) {
            return Log.getStackTraceString((Throwable) payload);
        }
        return String.valueOf(payload);
    }
}
