/*
 * Provides the standard COMMON_STORAGE module. Each record or file call is turned into a storage
 * command, run through the inherited execute method, and the command result is unwrapped into the
 * interface's types. The record calls work on a named tag and return the command's fields
 * directly. The file calls map a null command result to a failure code. initializeRecord reports
 * success as a boolean instead of a result object.
 */
package com.newland.me.storage;

import com.newland.me.command.storage.AddRecordCommand;
import com.newland.me.command.storage.FetchRecordCommand;
import com.newland.me.command.storage.FetchRecordCountCommand;
import com.newland.me.command.storage.InitializeRecordCommand;
import com.newland.me.command.storage.ReadFileCommand;
import com.newland.me.command.storage.UpdateRecordCommand;
import com.newland.me.command.storage.WriteFileCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.ReadFileResult.ReadFileResultCode;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtype.module.common.storage.WriteFileResult.WriteFileResultCode;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.BaseModule;

/**
 * Storage模块实现
 *
 */
public class StorageImpl extends BaseModule implements Storage {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(StorageImpl.class);
    public StorageImpl(BaseDevice device){
        super(device);
    }

    @Override
    public StorageResult addRecord(String tagName, byte[] record) {
        // Returns the StorageResult held by the command result.
        return execute(new AddRecordCommand(tagName,record)).getResult();
    }

    @Override
    public byte[] fetchRecord(String tagName, int offset, String keyStart,
                              String keyEnd) {
        // The tag name, offset and key range pass unchanged to the command, and the returned bytes
        // are the command's record.
        return execute(new FetchRecordCommand(tagName,offset,keyStart,keyEnd)).getRecord();
    }

    @Override
    public int fetchRecordCount(String tagName) {
        // The count comes directly from the command result for the given tag.
        return execute(new FetchRecordCountCommand(tagName)).getCount();
    }

    @Override
    public boolean initializeRecord(String tagName, int recordCapacity,
                                    int unitLen, int primaryKeyOffset, int primaryKeyLen,
                                    int version) {

        try {
            // The command's result is not inspected, so true means only that execute returned
            // without throwing.
            execute(new InitializeRecordCommand(tagName,recordCapacity,unitLen,primaryKeyOffset,primaryKeyLen,version));
            return true;
        }catch (Exception e){
            // any failure is reported as false
            return false;
        }
    }

    @Override
    public WriteFileResult writeFile(String filePath, int fileSeek, byte[] fileData) {
        WriteFileCommand.Result result = execute(new WriteFileCommand(filePath,fileSeek,fileData));
        // A null result maps to CMD_WRITE_FAILED; otherwise the device's write result code is
        // wrapped.
        if(result != null)
            return new WriteFileResult(result.getResultCode());
        return new WriteFileResult(WriteFileResultCode.CMD_WRITE_FAILED);
    }

    @Override
    public StorageResult updateRecord(String tagName, int offset, String keyStart,
                                      String keyEnd, byte[] record) {
        // Returns the StorageResult carried by the update command's result.
        UpdateRecordCommand.Result result = execute(new UpdateRecordCommand(tagName,offset,keyStart,keyEnd,record));
        return result.getResult();
    }

    /**
     * Marks this as a standard COMMON_STORAGE module, so getExModuleType returns null.
     */
    @Override
    public boolean isStandardModule() {
        return true;
    }
    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_STORAGE;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ReadFileResult readFile(String filePath, int position, int len) {
        ReadFileCommand.Result result = execute(new ReadFileCommand(filePath,position,len));
        // A null result gives CMD_READFILE_FAILED with length -1 and null data. Otherwise the
        // code, length and data come from the command.
        if(result != null)
            return new ReadFileResult(result.getResultCode(),result.getLength(),result.getData());
        return new ReadFileResult(ReadFileResultCode.CMD_READFILE_FAILED,-1,null);
    }
}
