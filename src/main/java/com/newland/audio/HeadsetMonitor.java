/*
 * Runs one polling timer for a DeviceSession on a minimum-priority thread. setModeWithDelay stores
 * a mode and a deadline. runLoop checks every 200 ms and, once the deadline has passed, clears it
 * and calls the session method that the mode selects. While a mode-0 deadline is pending, the loop
 * also reads the sticky headset-plug broadcast and cancels the deadline when a headset with a
 * microphone is present. Only one deadline exists at a time, so arming a new mode replaces the
 * previous one.
 */
package com.newland.audio;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * 通道监听任务
 */
final class HeadsetMonitor {

    private DeviceSession session;
    private boolean running = false;
    private long deadline = -1;
    private int mode = 0;

    public HeadsetMonitor(DeviceSession session) {
        this.session = session;
        this.running = false;
        this.deadline = -1;
    }

    /**
     * Plugged means both the state and microphone extras are at least 1; a null intent, such as
     * when no headset broadcast has been sent yet, counts as unplugged.
     */
    protected static boolean isHeadsetPlugged(Intent intent) {
        boolean isPlugged = false;
        if (intent != null) {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");

            if (state < 1)
                isPlugged = false;
            else if (microphone < 1)
                isPlugged = false;
            else
                isPlugged = true;
        }

        return isPlugged;
    }

    /**
     * 超时检测任务
     */
    final void runLoop() {
        // The deadline starts disarmed; any value of 0 or below means no timer is set.
        this.running = true;
        this.deadline = -1;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        while (this.running) {
            try {
                Thread.sleep(200);
                if (deadline > 0) {
                    // Expiry is checked only once per 200 ms sleep, so a callback can run up to
                    // about 200 ms late. The deadline is cleared before dispatch, so each arming
                    // fires once.
                    if (deadline < System.currentTimeMillis()) {
                        deadline = -1;
                        // Modes 2, 3 and 4 all abandon the transfer; any other mode not listed,
                        // such as 6, reports a timeout error.
                        switch (mode) {
                            case 5:
                                session.resendLastCommand();
                                break;
                            case 1:
                                session.onRetry();
                                break;
                            case 0:
                                session.onTimeout();
                                break;
                            case 2:
                            case 4:
                                session.resetTransfer();
                                break;
                            case 3:
                                session.resetTransfer();
                                break;
                            default:
                                session.onError(DeviceError.TIMEOUT);
                                break;
                        }
                    } else if (mode == 0) {
                        // registerReceiver with a null receiver only returns the last sticky
                        // HEADSET_PLUG intent, or null if none has been sent.
                        Intent receiver = session.getContext().registerReceiver(null, intentFilter);
                        boolean isPlugged = isHeadsetPlugged(receiver);
                        if (isPlugged) {
                            deadline = -1;
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed and the loop keeps polling.
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启线程
     */
    public void start() {
        if (!running) {
            worker = new Thread(new HeadsetTask(this));
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        }
    }

    /**
     * 指定timeout模式的延迟等待时间
     */
    public void setModeWithDelay(int mode, long delayMs) {
        this.mode = mode;
        // A delay of zero or less disarms the timer but still records the mode; a delay of 4000
        // arms it 4 s from now.
        if (delayMs <= 0) {
            this.deadline = -1L;
        } else {
            this.deadline = System.currentTimeMillis() + delayMs;
        }
    }

    /**
     * 停止线程
     */
    public void stop() {
        try{
            // Clearing running ends runLoop within one 200 ms sleep. The join waits only 30 ms, so
            // the thread may still be finishing when this returns.
            if (this.running) {
                this.running = false;
                worker.join(30);
                this.worker = null;
            }
        } catch(Exception e){
           e.printStackTrace();
        }
    }

    private Thread worker;
}
