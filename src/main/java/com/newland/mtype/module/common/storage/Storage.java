package com.newland.mtype.module.common.storage;

import com.newland.mtype.Module;

/**
 * 存储模块: 记录表及文件
 */
public interface Storage extends Module {
    StorageResult addRecord(String tagName, byte[] record);

    byte[] fetchRecord(String tagName, int offset, String keyStart, String keyEnd);

    int fetchRecordCount(String tagName);

    boolean initializeRecord(String tagName, int recordCapacity, int unitLen, int primaryKeyOffset,
                             int primaryKeyLen, int version);

    WriteFileResult writeFile(String filePath, int fileSeek, byte[] fileData);

    StorageResult updateRecord(String tagName, int offset, String keyStart, String keyEnd, byte[] record);

    ReadFileResult readFile(String filePath, int position, int len);
}
