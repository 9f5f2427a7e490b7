/*
 * Wraps a CardManager ID-card search behind IPOSCardReader, gated by a time check. init starts a
 * thread that connects to a fixed web address and reads the server's Date header. isAuthOK becomes
 * true only when that time, in seconds, is not past maxTime. Until then, findIDCard returns false.
 * After a successful check, a search runs for up to 60000 ms, the listener stores the found NFcB
 * card and fires readerCallback with a null tag, and transceive exchanges commands with that
 * stored card.
 */
package com.renletro.reader.pos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.nordemex.sdk.nfc.CardManager;
import com.nordemex.sdk.nfc.NFcB;

import java.net.URL;
import java.net.URLConnection;

public class HuazhirongPosReader implements IPOSCardReader {
    static final String TAG = "HuazhirongPosReader";
    private Context mContext;
    /**
     * 授权截止时间（Unix 秒）
     */
    static final long maxTime = 1526730000;

    NFcB nFcB;
    public HuazhirongPosReader(Context context) {
        mContext = context;
    }

    public boolean isConnected() {
        return true;
    }


    public boolean findIDCard(final NfcAdapter.ReaderCallback callback) {
        boolean ret = false;
        try {
            // isAuthOK starts false, so a call made before the check thread finishes is also
            // refused.
            if (!isAuthOK) return false;
            // Kept in a field that the listener reads at discovery time, so a later findIDCard
            // call replaces which callback fires.
            readerCallback = callback;
            CardManager.getInstance().searchCard(mContext, 60000, new CardManager.CardSearchListener() {
                @Override
                public void showTips(String msg) {

                }

                @Override
                public void onCardIdentitySearched(NFcB card) {
                    // Stored for transceive, which has no other way to reach the card.
                    nFcB = card;
                    if (readerCallback != null) {
                        readerCallback.onTagDiscovered(null);
                    }
                }


            });
            // True means the search was started, not that a card was found.
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    NfcAdapter.ReaderCallback readerCallback;

    public void stopFindIDCard() {
        CardManager.getInstance().release();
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

    private boolean isAuthOK = false;

    /**
     * Writes isAuthOK from the check thread. getDate gives milliseconds since the epoch, which are
     * divided by 1000 to match maxTime's seconds.
     */
    final void getNetTime() {
        try {
            URL url = new URL("http://www.baidu.com");//取得资源对象
            URLConnection uc = url.openConnection();//生成连接对象
            uc.connect();
            long ld = uc.getDate() / 1000;
            Log.i("HuazhirongPosReader", "" + ld);
            // The comparison is strict, so a server time exactly equal to maxTime still passes.
            if (ld > maxTime) {
                isAuthOK = false;
                Log.e(TAG, "授权已过期，请替换新的SDK");
            } else {
                isAuthOK = true;
            }

        } catch (Exception ex) {
            // Any network or URL failure leaves the reader disabled, so findIDCard keeps returning
            // false.
            isAuthOK = false;
            ex.printStackTrace();
        }


    }

    /**
     * Network access is done off the main thread, which Android requires. init returns at once,
     * and the check result arrives later.
     */
    public void init() {
        //start check thread
        Thread checkTime = new Thread(new Runnable() {
            @Override
            public void run() {
                getNetTime();
            }
        });
        checkTime.start();
    }

    /**
     * A null reply from the card is passed on as null. Otherwise one zero byte is appended, so a
     * 5-byte reply becomes 6 bytes ending in 0.
     */
    public byte[] transceive(byte[] commands) {
        byte[] ret = nFcB.transceive(commands);
        byte[] realReturn = null;
        if (ret != null) {


            realReturn = new byte[ret.length + 1];
            System.arraycopy(ret, 0, realReturn, 0, ret.length);
            realReturn[ret.length] = (byte) 0;
        }


        return realReturn;
    }


}
