/*
 * Adapts a POS card SDK to the IPOSCardReader interface along two paths. ID-card work goes through
 * the ServiceManager2 card reader: findIDCard stores a ReaderCallback and starts detection with a
 * 60000 timeout. On success the listener fires that callback once with a null tag and then clears
 * it, after which transceive sends commands through the same reader. IC-card work goes through
 * PosCardManager: power on by reset, exchange APDUs, then power off by removing the card.
 * isConnected always reports true.
 */
package com.renletro.reader.pos;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.hardware.ServiceManager2;
import com.renletro.callback.CardDetectListener;
import com.renletro.reader.ReaderUtil;
import com.renletro.util.HexUtil2;

public class JBPosNFC implements IPOSCardReader {
    String TAG = this.getClass().getName();

    public boolean isConnected() {
        return true;
    }



    public void init() {



    }

    private PosCardManager mPosCardManager = PosCardManager.getDefault();

    /**
     * Returns true once detection has been started, not when a card is found, and false only if
     * starting it throws an Exception. Detection errors close the reader and never reach the
     * callback.
     */
    public boolean findIDCard(final NfcAdapter.ReaderCallback callback) {

        nfcCallBack = callback;
        boolean ret = true;
        try {
            ServiceManager2.getInstance().getCardReader().openAndDetectCard(60000, new CardDetectListener() {
                @Override
                public void onError(int errCode, String msg) {
                    Log.d(TAG, "身份证寻卡失败");
                    try {
                        ServiceManager2.getInstance().getCardReader().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int cardType) {
                    Log.d(TAG, "身份证寻卡成功");
                    if (nfcCallBack != null) {
                        nfcCallBack.onTagDiscovered(null);
                    }
                    nfcCallBack = null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } catch (Throwable t2) {
        }
        return ret;
    }

    public void stopFindIDCard() {


    }

    /**
     * Written by findIDCard and read by the detection listener, which nulls it after firing so a
     * stored callback runs at most once.
     */
    NfcAdapter.ReaderCallback nfcCallBack = null;

    public boolean findICCard() {

        // Passes whatever callback is currently stored; after a successful detection that field is
        // null, so no callback fires.
        return findIDCard(nfcCallBack);
    }

    public void stopFindICCard() {
        stopFindIDCard();

    }

    public boolean icCardPowerOn() {

        // Power-on counts as successful only when resetCard returns 0.
        return mPosCardManager.resetCard() == 0;
    }

    public void icCardPowerOff() {
        Bundle bundle = new Bundle();

        // The bundle carries this mode string to removeCard.
        bundle.putString("picccard-mode", "h");

        mPosCardManager.removeCard(bundle);
    }

    public byte[] icCardTransmitApdu(byte[] bytCmd) {
        byte[] apduResp = null;
        try {
            if (mPosCardManager != null) {

                PosByteArray respData = new PosByteArray();
                PosByteArray apduData = new PosByteArray();

                // The result is respData's bytes followed by apduData's, so 2 and 3 bytes give 5;
                // when respData.buffer is null, only apduData's buffer is returned. If an
                // exception is thrown, its message is logged and apduResp is returned as it stood.
                mPosCardManager.transmitApduToCard(bytCmd, bytCmd.length, respData, apduData);
                if (respData.buffer != null) {
                    apduResp = new byte[respData.buffer.length + apduData.buffer.length];
                    System.arraycopy(respData.buffer, 0, apduResp, 0, respData.buffer.length);
                    System.arraycopy(apduData.buffer, 0, apduResp, respData.buffer.length, apduData.buffer.length);

                } else {
                    apduResp = apduData.buffer;
                }

                ReaderUtil.log(HexUtil2.toSpacedHex(apduResp, 0, 0, apduResp.length));
            }
        } catch (Exception e) {

            ReaderUtil.log(e.getMessage());

            if (apduResp != null) {
                ReaderUtil.log(HexUtil2.toSpacedHex(apduResp, 0, 0, apduResp.length));
            }

            e.printStackTrace();
        }


        return apduResp;
    }

    public byte[] transceive(byte[] commands) {

        byte[] ret = null;
        try {
            PosByteArray apduData = new PosByteArray();

            apduData = ServiceManager2.getInstance().getCardReader().sidCardTransmit(commands);
            ret = apduData.buffer;


            byte[] realReturn = null;



            // The result is one byte longer than the reader's buffer, with the extra last byte
            // left at 0, so 4 bytes in give 5 out. If an exception is thrown, the method returns
            // ret as it stood, which may be null.
            realReturn = new byte[ret.length + 1];
            System.arraycopy(ret, 0, realReturn, 0, realReturn.length - 1);


            return realReturn;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }



}
