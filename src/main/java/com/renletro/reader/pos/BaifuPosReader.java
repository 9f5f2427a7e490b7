/*
 * Adapts a contactless card module's PiccManager and IdCardReader to IPOSCardReader so an ID card
 * can be found and then exchanged with. init must run first, because findIDCard and stopFindIDCard
 * use piccManager and only init assigns it. findIDCard opens the field and starts a background
 * poll that checks for a card about every 30 ms for up to 60 seconds. When a card is detected, the
 * callback fires on the main thread, and transceive then sends commands through the IdCardReader
 * that findIDCard fetched. The IC-card methods return false, do nothing, or return an empty array.
 */
package com.renletro.reader.pos;

import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.pax.api.PiccException;
import com.pax.api.PiccManager;
import com.pax.idcard.IdCardReader;

public class BaifuPosReader implements IPOSCardReader {
    String TAG = this.getClass().getName();

    public BaifuPosReader() {
    }

    /**
     * Static device check, delegated to the IdCardReader singleton, for deciding whether this
     * reader applies.
     */
    public static boolean isBaifuPos() {
        return IdCardReader.getInstance().isPaxDevice();
    }

    /**
     * Always reports true without checking any hardware state.
     */
    public boolean isConnected() {
        return true;
    }

    PiccManager piccManager;
    IdCardReader idCardReader;

    /**
     * A true result means only that the field opened and polling started. Whether a card was found
     * is reported only through the callback. A PiccException from piccOpen gives false, and no
     * poll is started.
     */
    public boolean findIDCard(final NfcAdapter.ReaderCallback callback) {
        boolean ret = false;
        try {
            piccManager.piccOpen();
            // transceive depends on this reference, so it must be set before polling begins; it is
            // then reused on later searches.
            if (idCardReader == null) {
                idCardReader = IdCardReader.getInstance();
            }

            findCardInAsyncTask(callback);
            ret = true;
        } catch (PiccException e) {
            Log.d(TAG, "Picc errCode=" + e.exceptionCode);
            e.printStackTrace();
        }
        return ret;
    }

    public void stopFindIDCard() {
        try {
            piccManager.piccClose();
        } catch (PiccException e) {
            e.printStackTrace();
        }
    }

    public void findCardInAsyncTask(final NfcAdapter.ReaderCallback callback) {
        new AsyncTask<Object, Object, Boolean>() {


            @Override
            protected Boolean doInBackground(Object... params) {

                boolean blRet = false;
                try {
                    long startTime = System.currentTimeMillis();
                    // Elapsed wall-clock time bounds the search at 60000 ms; if it runs out, blRet
                    // stays false and no callback fires.
                    while (System.currentTimeMillis() - startTime < 60000) {
                        Log.d(TAG, "searching card...");
                        // The detect mode comes from the IdCardReader, so both objects must agree
                        // on which card type is being polled.
                        PiccManager.PiccCardInfo cardInfo = piccManager.piccDetect(idCardReader.getDetectMode());
                        if (cardInfo != null) {
                            //found card
                            Log.d(TAG, "CardType=" + cardInfo.CardType);

                            blRet = true;
                            break;
                        } else {
                            // Pauses briefly between empty detections so the loop does not spin;
                            // each miss costs about 30 ms plus the detect call.
                            SystemClock.sleep(30);
                            continue;
                        }
                    }


                } catch (PiccException e) {
                    Log.d(TAG, "Picc errCode=" + e.exceptionCode);
                    e.printStackTrace();
                } catch (Throwable t2) {

                }

                return blRet;
            }


            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Boolean.TRUE.equals also treats a null result as failure.
                if (callback != null && Boolean.TRUE.equals(aBoolean)) {
                    // No Tag is supplied, so the receiver must talk to the card through transceive
                    // rather than through the tag argument.
                    callback.onTagDiscovered(null);
                }
                super.onPostExecute(aBoolean);
            }


        }.execute();

    }

    public boolean findICCard() {
        return false;
    }

    public void stopFindICCard() {
    }

    public boolean icCardPowerOn() {
        return false;
    }

    public void icCardPowerOff() {
    }

    public byte[] icCardTransmitApdu(byte[] bytCmd) {
        return new byte[0];
    }

    private boolean foundCard = false;


    /**
     * If getInstance throws, piccManager stays null, and findIDCard and stopFindIDCard will fail
     * on it.
     */
    public void init() {
        try {
            piccManager = PiccManager.getInstance();
        } catch (PiccException e) {
            Log.d(TAG, "Picc errCode=" + e.exceptionCode);
            e.printStackTrace();
        }
    }

    /**
     * Returns the reply with one zero byte appended; for example, a 3-byte reply becomes 4 bytes,
     * and the last one is 0.
     */
    public byte[] transceive(byte[] commands) {
        byte[] ret = idCardReader.exePiccCommand(commands);
        byte[] realReturn = new byte[ret.length + 1];
        System.arraycopy(ret, 0, realReturn, 0, ret.length);
        realReturn[ret.length] = (byte) 0;
        return realReturn;
    }
}
