package com.newland.me.command.pin.request;

import com.newland.mtype.module.common.pin.WorkingKeyType;

/**
 * 删除密钥指令
 */
public class CommandFactory {

    public static DeleteKeyCommand newDeleteIndexKeyCommand() {
        return new DeleteKeyCommand((byte) 1, (byte) 0, 0);
    }

    public static DeleteKeyCommand newCleanKeyStoreCommand() {
        return new DeleteKeyCommand((byte) 2, (byte) 0, 0);
    }

    public static DeleteKeyCommand newDeleteMainKeyCommand(int mainKeyIndex) {
        return new DeleteKeyCommand((byte) 3, (byte) 0, mainKeyIndex);
    }

    public static DeleteKeyCommand newDeleteWorkingKeyCommand(WorkingKeyType workingKeyType, int index) {
        return new DeleteKeyCommand((byte) 4, workingKeyType.getCode(), index);
    }
}
