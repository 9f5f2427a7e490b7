/*
 * Drives contactless ID-card reading through the device SDK. searchCard stores a timeout and
 * listener, then on a worker thread initialises the SDK if needed, waiting up to two seconds for
 * its finish callback. It then starts a PiccReader search whose result reaches the
 * CardSearchListener as an NFcB, or as null. StartCardMonitorThread instead runs a
 * CardMonitorRunnable that polls with short searches and switches to a full search on result 2.
 * The volatile flags isRuning and isinitDevice, plus mPiccReader and mTimeout, are shared between
 * these threads and SDK callbacks; release clears the listener, stops polling and frees the
 * reader.
 */
package com.nordemex.sdk.nfc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pos.device.SDKException;
import com.pos.device.SDKManager;
import com.pos.device.SDKManagerCallback;
import com.pos.device.picc.IdentityCard;
import com.pos.device.picc.PiccReader;
import com.pos.device.picc.PiccReaderCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CardManager {
    /**
     * Lazily built singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed object.
     */
    private static volatile CardManager instance;
    private Handler mHandler;
    private ExecutorService mExecutorService;
    /**
     * Keeps the CardMonitorRunnable loop alive; set true by that runnable's constructor and set
     * false by release or by the loop itself after a search returns 2.
     */
    volatile boolean isRuning;
    private ExecutorService mCardMonitorThread;
    PiccReader mPiccReader;
    /**
     * Set only by the SDKManager finish callback; while it is false, each searchCard task runs
     * init again before searching.
     */
    volatile boolean isinitDevice;
    /**
     * Timeout from the last searchCard call, reused when the monitor loop starts a full search.
     */
    int mTimeout;
    private CardSearchListener caller;

    public interface CardSearchListener {
        void showTips(String msg);

        void onCardIdentitySearched(NFcB card);
    }

    private final Object nfcLock = new Object();


    private CardManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on whichever thread invokes the reader callback, not on the main looper; after release
     * the caller is null and the result is dropped.
     */
    final void callBackNFcB(NFcB nfcb) {
        if (caller != null) {
            caller.onCardIdentitySearched(nfcb);
        }
    }

    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }

        }
        return instance;
    }

    /**
     * 1 初始化所有的外设
     */

    final void init(Context context, final CountDownLatch countDownLatch) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("magcard", true);
        bundle.putBoolean("icc", true);
        bundle.putBoolean("beeper", true);
        // The countDown in onFinish is the only signal the searchCard task waits on; if onFinish
        // never runs, isinitDevice stays false and the wait times out.
        SDKManager.init(context.getApplicationContext(), bundle,
                new SDKManagerCallback() {

                    @Override
                    public void onFinish() {
                        isinitDevice = true;
                        Logutils.d("onFinish  Thread name: " + Thread.currentThread().getName());
                        countDownLatch.countDown();
                    }
                });
    }

    /**
     * 轮询读卡器，结果为2时重新开始寻卡
     */
    public void StartCardMonitorThread() {
        // The CardMonitorRunnable constructor sets isRuning to true on this thread, before the
        // task is queued, so a later call skips starting a second loop.
        if (!isRuning) {
            mCardMonitorThread = Executors.newCachedThreadPool();
            mCardMonitorThread.execute(new CardMonitorRunnable(this, true));
        }
    }


    PiccReaderCallback mPiccReaderCallback = new PiccReaderCallback() {
        @Override
        public void onSearchResult(int ret, int cardType) {
            Logutils.d("ret: " + ret + ",cardType:" + cardType);
            // Only result 0 with card type 7 yields a card; every other combination reaches the
            // listener as null.
            if (ret == 0 && cardType == 7) {
                IdentityCard idcard = IdentityCard.getInstance();
                callBackNFcB(new NFcB(idcard));
            } else {
                callBackNFcB(null);
            }
        }

    };

    public void closePiccReader() {
    }

    public void release() {
        caller = null;
        // Clearing isRuning ends the CardMonitorRunnable loop once its current wait of at most 200
        // ms is over.
        if (isRuning) {
            isRuning = false;
        }
        // A failing stopSearchCard or release is only logged; the reference is cleared either way,
        // so the next search fetches PiccReader.getInstance again.
        if (mPiccReader != null) {
            try {
                mPiccReader.stopSearchCard();
                mPiccReader.release();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            mPiccReader = null;
        }
    }


    /**
     * 开启nfc读卡
     */
    public void searchCard(final Context context, final int timeout, CardSearchListener caller) {
        // Returns without doing anything if either argument is null, leaving the earlier listener
        // and timeout in place.
        if (caller == null || context == null) return;
        this.mTimeout = timeout;
        this.caller = caller;
        // shutdown lets an already queued or running task finish; it only stops the old pool from
        // accepting new work.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        mExecutorService = Executors.newCachedThreadPool();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (!isinitDevice) {
                    String name = Thread.currentThread().getName();
                    Logutils.d("start init  Thread name: " + name);
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    init(context, countDownLatch);
                    try {
                        // Waits at most 2000 ms; on timeout or interruption the search still
                        // starts, with isinitDevice possibly still false.
                        countDownLatch.await(2000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logutils.d(" init over Thread name: " + name);
                }
                closePiccReader();
                mPiccReader = PiccReader.getInstance();
                Logutils.d("startSearchCard");
                mPiccReader.startSearchCard(timeout, new byte[]{2}, mPiccReaderCallback);
            }
        });

    }


}
