/*
 * Polls the card reader: each pass starts a 100 ms search and waits up to 200 ms for its callback,
 * then repeats while the manager's isRuning is true. When a search reports 2, it launches a full
 * search on a new pool with the manager's stored timeout and main callback, and stops the loop.
 */
package com.nordemex.sdk.nfc;

import com.pos.device.picc.PiccReader;
import com.pos.device.picc.PiccReaderCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class CardMonitorRunnable implements Runnable {
    final CardManager cardManager;

    /**
     * Writes the given flag straight into the manager's shared isRuning, so constructing the
     * runnable already marks the loop as running.
     */
    CardMonitorRunnable(CardManager cardManager, boolean isRunning) {
        this.cardManager = cardManager;
        cardManager.isRuning = isRunning;
    }


    @Override
    public void run() {
        while (cardManager.isRuning) {
            // A fresh latch per pass lets each wait end as soon as that pass's callback fires.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            PiccReaderCallback piccReaderCallback = new PiccReaderCallback() {

                @Override
                public void onSearchResult(int i, int i1) {
                    Logutils.d("StartCardMonitorThread  i:" + i);
                    if (2 == i) {
                        Executors.newCachedThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                cardManager.closePiccReader();
                                cardManager.mPiccReader = PiccReader.getInstance();
                                cardManager.mPiccReader.startSearchCard(cardManager.mTimeout, new byte[]{2}, cardManager.mPiccReaderCallback);
                            }
                        });


                        // Clearing the flag ends the while loop after the current wait, leaving
                        // only the full search running.
                        cardManager.isRuning = false;
                    }
                    countDownLatch.countDown();
                }
            };
            cardManager.mPiccReader = PiccReader.getInstance();
            cardManager.mPiccReader.startSearchCard(100, new byte[]{2}, piccReaderCallback);
            try {
                countDownLatch.await(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
