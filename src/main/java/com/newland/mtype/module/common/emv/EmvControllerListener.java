package com.newland.mtype.module.common.emv;

/**
 * EMV交易流程的回调
 */
public interface EmvControllerListener {

    void onEmvFinished(boolean success, EmvTransInfo context) throws Exception;

    void onError(EmvTransController controller, Exception error);

    void onFallback(EmvTransInfo context) throws Exception;

    void onRequestAmountEntry(EmvTransController controller, EmvTransInfo context);

    void onRequestOnline(EmvTransController controller, EmvTransInfo context) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo context) throws Exception;

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo context) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo context) throws Exception;
}
