// Stand-in for the terminal's PSAM slot service ("dralero_device_psamcard1"): passes APDUs to the SAM
// inserted in the slot.
package com.dralero.standin;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.psamcard.IPSAMCard$Stub;

public class PSAMCardStandIn extends IPSAMCard$Stub {
    /** The stand-in's own error id: no SAM in the slot. */
    private static final int NO_CARD = 1;

    private final int devId;
    private ApduCard sam;
    private byte clk;
    private byte etu;

    /** devId: 4, 5 or 6 for the PSAM slots 1, 2 and 3. */
    public PSAMCardStandIn(int devId) {
        this.devId = devId;
    }

    public synchronized void insert(ApduCard sam) {
        this.sam = sam;
    }

    public synchronized byte getCLK() {
        return clk;
    }

    public synchronized byte getETU() {
        return etu;
    }

    @Override
    public synchronized BinderRet reset() {
        if (sam == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, devId));
        }
        sam.reset();
        return new BinderRet(0, sam.atr(), null);
    }

    @Override
    public synchronized BinderRet sendApdu(byte[] apdu) {
        if (sam == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, devId));
        }
        return new BinderRet(0, sam.transmit(apdu), null);
    }

    @Override
    public synchronized int setCLK(byte value) {
        clk = value;
        return 0;
    }

    @Override
    public synchronized int setETU(byte value) {
        etu = value;
        return 0;
    }
}
