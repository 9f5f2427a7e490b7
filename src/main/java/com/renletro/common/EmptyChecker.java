package com.renletro.common;

import java.util.UUID;

/**
 * 会话标识
 */
public class EmptyChecker {

    /**
     * @return 新的会话标识
     */
    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
