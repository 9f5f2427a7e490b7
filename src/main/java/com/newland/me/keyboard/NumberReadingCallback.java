/*
 * Turns the device's response to an asynchronous number read into a KeyBoardReadingEvent, in the
 * same way as the amount converter but using decimal values. After module.resolveResponse, a null
 * result or key code 6 gives an empty event. A FunctionKeyResult gives a true-flagged event with
 * its decimal value. Any other response is read as a KeyPressResult and flagged false. Exceptions
 * are wrapped into the event instead of being thrown to the invoker.
 */
package com.newland.me.keyboard;

import com.newland.me.keypad.FunctionKeyResult;
import com.newland.me.keypad.KeyPressResult;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtypex.DeviceInvoker;
import com.newland.mtypex.command.CommandResponse;

class NumberReadingCallback implements DeviceInvoker.EventConverter {
    final KeyBoardModule module;

    NumberReadingCallback(KeyBoardModule module) {
        this.module = module;
    }

    @SuppressWarnings("unchecked")
    public KeyBoardReadingEvent convertEvent(CommandResponse request) {
        try {
            CommandResponse response = module.resolveResponse(request);
            if(null == response){
                return new KeyBoardReadingEvent();
            }

            if(response instanceof FunctionKeyResult){
                FunctionKeyResult rt = (FunctionKeyResult)response;
                return new KeyBoardReadingEvent(true,rt.getValueDecimal());
            } else {
                // Any response that is not a FunctionKeyResult is cast here; an unexpected type
                // throws ClassCastException, which the catch below turns into an error event.
                KeyPressResult pressResult = (KeyPressResult)response;
                // 6: input cancelled by the user
                if(6 == pressResult.getKeyCode()){
                    return new KeyBoardReadingEvent();
                }else {
                    return new KeyBoardReadingEvent(false,pressResult.getValueDecimal());
                }
            }
        }catch (Exception e){
            return new KeyBoardReadingEvent(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public DeviceEvent toDeviceEvent(CommandResponse request) {
        // The invoker calls this method, which simply returns the event built by convertEvent.
        return convertEvent(request);
    }
}
