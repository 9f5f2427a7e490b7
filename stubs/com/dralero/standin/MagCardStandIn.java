// Stand-in for the terminal's magnetic stripe reader service ("dralero_device_magcard"): encodes the tracks
// of the card swiped through it into the reader's raw block. It holds no key, so the encrypted modes fail.
package com.dralero.standin;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.magcard.IOnSwipedListener;
import com.dralero.dev.magcard.MagCardCmd;
import com.dralero.dev.magcard.MagCardManager;
import com.dralero.dev.magcard.MagCardStub;
import com.dralero.dev.magcard.MagCardTrackData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MagCardStandIn extends MagCardStub {
    private static final int DEV_ID = 2;
    private static final int CANCELED = 129;
    private static final int FAILED = 130;

    private final DeviceWorker worker = new DeviceWorker("magcard-standin");
    private String[] card;
    private MagCardCmd pendingCmd;
    private IOnSwipedListener pendingListener;
    private boolean syncWaiting;
    private boolean syncCanceled;
    private boolean promptTone;
    private long waitMs = 3000;

    /** Swipes a card with these tracks (null for an absent track) through the reader. */
    public synchronized void swipeCard(String track1, String track2, String track3) {
        card = new String[]{track1, track2, track3};
        if (pendingListener != null) {
            answer(pendingCmd, pendingListener);
            pendingListener = null;
        }
        notifyAll();
    }

    public synchronized boolean isPromptTone() {
        return promptTone;
    }

    @Override
    public synchronized void swipe(MagCardCmd cmd, IOnSwipedListener listener) {
        if (card != null) {
            answer(cmd, listener);
        } else {
            pendingCmd = cmd;
            pendingListener = listener;
        }
    }

    private void answer(MagCardCmd cmd, IOnSwipedListener listener) {
        String[] tracks = card;
        card = null;
        int bad = badTrack(cmd.getMode(), tracks);
        if (bad != 0) {
            worker.post(() -> listener.onSwipeFailed(bad, "磁道" + bad + "错误"));
        } else {
            MagCardTrackData data = trackData(cmd.getMode(), tracks);
            worker.post(() -> listener.onSwipeSuccess(data));
        }
    }

    @Override
    public synchronized BinderRet swipeSync(MagCardCmd cmd) {
        syncWaiting = true;
        syncCanceled = false;
        try {
            if (!DeviceWorker.await(this, () -> card != null || syncCanceled, waitMs)) {
                return new BinderRet(-2);
            }
        } catch (InterruptedException e) {
            return new BinderRet(-1);
        } finally {
            syncWaiting = false;
        }
        if (syncCanceled) {
            return new BinderRet(DeviceWorker.error(CANCELED, DEV_ID));
        }
        String[] tracks = card;
        card = null;
        if (badTrack(cmd.getMode(), tracks) != 0) {
            return new BinderRet(DeviceWorker.error(FAILED, DEV_ID));
        }
        return new BinderRet(0, trackData(cmd.getMode(), tracks));
    }

    @Override
    public synchronized boolean cancel() {
        if (pendingListener != null) {
            IOnSwipedListener listener = pendingListener;
            pendingListener = null;
            worker.post(listener::onSwipeCanceled);
            return true;
        }
        if (syncWaiting) {
            syncCanceled = true;
            notifyAll();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean setPromptTone(boolean onOff) {
        promptTone = onOff;
        return true;
    }

    @Override
    public int getSwipeCardSpeed() {
        return -1;
    }

    /** The first bad track (2 or 3), 0 if the card reads; the encrypted modes always fail. */
    private static int badTrack(byte mode, String[] tracks) {
        if (mode != MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD && mode != MagCardCmd.MODE_NONE_ENCRYPT_ALL) {
            return MagCardManager.MAGCARD_SECOND_TRACK_ERROR;
        }
        if (tracks[1] != null && (tracks[1].length() > 37 || !tracks[1].matches("[0-9=]*"))) {
            return MagCardManager.MAGCARD_SECOND_TRACK_ERROR;
        }
        if (tracks[2] != null && (tracks[2].length() > 104 || !tracks[2].matches("[0-9=]*"))) {
            return MagCardManager.MAGCARD_THIRD_TRACK_ERROR;
        }
        return 0;
    }

    /** Mode 1: [len][t2][len][t3]; mode 5: [len][t1][len][t2][len][t3]. */
    private static MagCardTrackData trackData(byte mode, String[] tracks) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int i = mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL ? 0 : 1; i < 3; i++) {
            byte[] t = tracks[i] == null ? new byte[0] : tracks[i].getBytes(StandardCharsets.US_ASCII);
            raw.write(t.length);
            raw.write(t, 0, t.length);
        }
        boolean first = mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL && tracks[0] != null;
        return new MagCardTrackData(mode, first, raw.toByteArray());
    }
}
