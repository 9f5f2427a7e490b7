/*
 * IC card device that delegates to an ICCardManager fetched once from the Context. Reset and APDU
 * replies are returned unchanged, null included. halt turns a DeviceBaseException into an
 * IndicationException for device 0x03. open, close and setTimeout do nothing.
 */
package com.dralero.mid.imp.socketimp.v8;

import android.content.Context;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.iccard.ICCardManager;
import com.dralero.mid.exception.DraleroApiException$IndicationException;
import com.dralero.mid.inf.ICCardDevInf;

/**
 * 包含app运行后 ICCardNative的设置，IC指令
 *
 */
public class ICCardDevSocketImp implements ICCardDevInf {

    private ICCardManager icCardManager;


    public ICCardDevSocketImp(Context context) throws Exception {
        icCardManager = ICCardManager.getManager(context);
    }

    @Override
    public byte[] cardReset() throws Exception {
        byte[] reset = icCardManager.reset();
        if(reset == null){
            return null;
        }else{
            return reset;
        }
    }

    @Override
    public void close() throws Exception {

    }

    @Override
    public void halt() throws Exception {
        try {
            icCardManager.halt();
        }  catch (DeviceBaseException e)
        {
            // The error id is cast to int, and the exception constructor then keeps only its low
            // byte.
            throw new DraleroApiException$IndicationException(0x03,(int)e.getErrorId());
        }
    }

    @Override
    public void open() throws Exception {

    }

    @Override
    public byte[] send(byte[] APDU) throws Exception {
        byte[] resp = icCardManager.apdu(APDU);
        if(resp == null){
            return null;
        }else{
           return resp;
        }
    }

    @Override
    public void setTimeout(int timeout) {

    }

    @Override
    public byte status() throws Exception {
        // The manager state is narrowed to its low byte.
        return (byte)icCardManager.state();
    }


}
