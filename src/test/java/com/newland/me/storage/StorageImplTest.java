package com.newland.me.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.newland.K21Storage;

import com.newland.device.K21Fixture;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.ReadFileResult.ReadFileResultCode;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult.WriteFileResultCode;
import com.newland.mtypex.BaseDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageImplTest {

    private final K21Fixture k21 = new K21Fixture();
    private final K21Storage store = new K21Storage(k21.terminal);
    private final StorageImpl storage = new StorageImpl(new BaseDevice(k21.app));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void aStoredRecordIsCountedAndReadBackByItsKey() {
        assertTrue(storage.initializeRecord("trade", 10, 12, 0, 6, 1));
        byte[] record = "000042012345".getBytes();
        assertEquals(StorageResult.SUCCESS, storage.addRecord("trade", "000017000100".getBytes()));
        assertEquals(StorageResult.SUCCESS, storage.addRecord("trade", record));

        assertEquals(2, storage.fetchRecordCount("trade"));
        assertArrayEquals(record, storage.fetchRecord("trade", 0, "000040", "000050"));
    }

    @Test
    public void aRecordOfAnotherLengthOrBeyondTheCapacityIsRefused() {
        assertTrue(storage.initializeRecord("trade", 1, 12, 0, 6, 1));
        assertEquals(StorageResult.FAILED, storage.addRecord("trade", "0000421".getBytes()));
        assertEquals(StorageResult.SUCCESS, storage.addRecord("trade", "000042012345".getBytes()));
        assertEquals(StorageResult.FAILED, storage.addRecord("trade", "000043012345".getBytes()));
        assertEquals(1, storage.fetchRecordCount("trade"));
    }

    @Test
    public void aFileWrittenInTwoPartsIsReadBackAndAMissingOneFails() {
        assertEquals(WriteFileResultCode.SUCCESS, storage.writeFile("/data/a", 0, "HELLO-".getBytes()).getResultCode());
        assertEquals(WriteFileResultCode.SUCCESS, storage.writeFile("/data/a", 6, "XY".getBytes()).getResultCode());

        ReadFileResult read = storage.readFile("/data/a", 2, 6);
        assertEquals(ReadFileResultCode.SUCCESS, read.getResultCode());
        assertEquals(6, read.getLength());
        assertArrayEquals("LLO-XY".getBytes(), read.getData());
        assertEquals(ReadFileResultCode.CMD_READFILE_FAILED, storage.readFile("/data/b", 0, 1).getResultCode());
    }
}
