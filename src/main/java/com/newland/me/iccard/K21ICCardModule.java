package com.newland.me.iccard;

import com.newland.me.command.iccard.CallCommand;
import com.newland.me.command.iccard.PowerOffCommand;
import com.newland.me.command.iccard.PowerOnCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceContext;

import java.util.concurrent.TimeUnit;

/**
 * K21接触式IC卡模块
 */
public class K21ICCardModule extends AbstractModule implements ICCardModule {

    public K21ICCardModule(DeviceContext context) {
        super(context);
    }

    @Override
    public byte[] powerOn(ICCardSlot slot, ICCardType type) {
        return execute(new PowerOnCommand(slot, type)).getAtr();
    }

    @Override
    public void powerOff(ICCardSlot slot, ICCardType type) {
        execute(new PowerOffCommand(slot, type));
    }

    @Override
    public byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit) {
        return execute(new CallCommand(slot, type, apdu), timeout, unit).getRapdu();
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_ICCARDREADER;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public String getExModuleType() {
        return null;
    }
}
