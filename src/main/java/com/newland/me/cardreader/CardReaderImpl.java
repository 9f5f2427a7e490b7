/*
 * Wraps the card-reader module as commands sent through the inherited AbstractModule send methods.
 * Both openCardReader forms convert the timeout to whole seconds, build an OpenCardReaderCommand
 * and wait three seconds longer than the device timeout. The blocking form returns the result
 * directly, and the listener form turns the response into an OpenCardReaderEvent. Each successful
 * response stores its reader types in lastReaderTypes, and the pending command is kept in
 * cardReadTask so cancelCardRead can cancel it.
 */
package com.newland.me.cardreader;

import com.newland.me.cmd.cardreader.CloseCardReaderCommand;
import com.newland.me.cmd.cardreader.OpenCardReaderCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceEventSupport;
import com.newland.mtypex.DeviceHandler;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.protocol.CommandResponse;

import java.util.concurrent.TimeUnit;

public class CardReaderImpl extends AbstractModule implements CardReader {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(CardReaderImpl.class);
    /**
     * Command of the latest open request; both openCardReader forms set it and cancelCardRead
     * clears it.
     */
    private CancelableCommand cardReadTask = null;
    /**
     * Reader types from the last open response, returned by getLastReaderTypes; null until the
     * first response arrives.
     */
    ModuleType[] lastReaderTypes = null;

    public CardReaderImpl(DeviceHandler handler) {
        super(handler);
    }

    public void cancelCardRead() {
        if (this.cardReadTask != null) {
            // The field is cleared before cancel is called, so a repeated call finds null and
            // cancels nothing a second time.
            CancelableCommand task = this.cardReadTask;
            this.cardReadTask = null;
            task.cancel();
        }

    }

    public void closeCardReader() {
        this.send(new CloseCardReaderCommand());
    }

    public String getExModuleType() {
        return null;
    }

    public ModuleType[] getLastReaderTypes() {
        return this.lastReaderTypes;
    }

    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_CARDREADER;
    }

    public ModuleType[] getSupportCardReaderModule() {
        return new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARDREADER};
    }

    public boolean isStandardModule() {
        return true;
    }

    public OpenCardReaderResult openCardReader(String title, ModuleType[] cardType, RFCardType[] templateIds, boolean allowContinue, boolean powerOnWhenFound, long timeout, TimeUnit TimeUnit) {
        // toSeconds truncates, so 1500 ms becomes 1 second and anything under one second becomes
        // 0.
        int ts = (int)TimeUnit.toSeconds(timeout);
        this.logger.debug("start card reader,timeout:" + ts);
        OpenCardReaderCommand readCardRequest = new OpenCardReaderCommand(title, cardType, templateIds, allowContinue, powerOnWhenFound, ts);
        // Stored before the blocking wait so that cancelCardRead, called from another thread, can
        // reach the command while this thread waits.
        this.cardReadTask = readCardRequest;
        // The parameter named TimeUnit shadows the class, but SECONDS still resolves to the enum
        // constant; a 30 second timeout gives a 33 second wait.
        OpenCardReaderCommand.Response cmd = (OpenCardReaderCommand.Response)this.sendAndWait(readCardRequest, ts + 3, TimeUnit.SECONDS);
        // A null response leaves lastReaderTypes as it was.
        if (cmd == null) {
            return null;
        } else {
            this.lastReaderTypes = cmd.getReaderTypes();
            return cmd.getResult();
        }
    }

    public void openCardReader(String title, ModuleType[] cardType, RFCardType[] templateIds, boolean allowContinue, boolean powerOnWhenFound, long timeout, TimeUnit TimeUnit, DeviceEventListener deviceEventListener) {
        int ts = (int)TimeUnit.toSeconds(timeout);
        this.logger.debug("start card reader,timeout:" + ts);
        OpenCardReaderCommand readCardRequest = new OpenCardReaderCommand(title, cardType, templateIds, allowContinue, powerOnWhenFound, ts);
        // Cleared so getLastReaderTypes reports null until this request's response arrives.
        this.lastReaderTypes = null;
        this.sendAsync(readCardRequest, ts + 3, TimeUnit.SECONDS, deviceEventListener, new DeviceEventSupport.ResponseHandler() {
            public OpenCardReaderEvent createEvent(CommandResponse rsp) {
                try {
                    // A null from checkResponse gives an empty event, and any exception from it or
                    // from the cast is caught and delivered as an error event.
                    CommandResponse ret = CardReaderImpl.this.checkResponse(rsp);
                    if (ret == null) {
                        return new OpenCardReaderEvent();
                    } else {
                        OpenCardReaderCommand.Response cmd = (OpenCardReaderCommand.Response)ret;
                        CardReaderImpl.this.lastReaderTypes = cmd.getReaderTypes();
                        return new OpenCardReaderEvent(cmd.getResult());
                    }
                } catch (Exception e) {
                    return new OpenCardReaderEvent(e);
                }
            }

            @Override
            public DeviceEvent toEvent(CommandResponse rsp) {
                return this.createEvent(rsp);
            }
        });
        // The command only becomes reachable by cancelCardRead once sendAsync has returned.
        this.cardReadTask = readCardRequest;
    }
}
