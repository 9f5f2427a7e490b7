package com.renletro.reader;

import java.util.UUID;

/**
 * 读卡流水号
 */
public class GuidUtils {

    private static final GuidUtils instance = new GuidUtils();

    private String currentId = "";

    public static GuidUtils getInstance() {
        return instance;
    }

    /**
     * 为新的一次读卡生成流水号
     */
    public synchronized void newRandom() {
        currentId = UUID.randomUUID().toString();
    }

    public synchronized String getCurrentId() {
        return currentId;
    }

    public synchronized void clearUUID() {
        currentId = "";
    }
}
