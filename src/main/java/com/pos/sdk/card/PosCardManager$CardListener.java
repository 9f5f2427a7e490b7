/*
 * Forwards card-service callbacks to the manager's event handler, packing each callback's ints
 * into a message's arg1 and arg2 so that registered listeners are notified on the handler's looper
 * thread instead of the calling binder thread; when the manager has no handler, the callback is
 * dropped.
 */
package com.pos.sdk.card;

class PosCardManager$CardListener extends IPosCardListener$Stub {
    final PosCardManager manager;

    /*
     * 构造方法
     * 
     * @param manager PosCardManager
     */
    PosCardManager$CardListener(PosCardManager manager) {
        this.manager = manager;
    }

    // message codes: 1 = info, 2 = error, 3 = card detected
    @Override
    public void onCardDetected(int cardType) {
        if (null != manager.mEventHandler) {
            manager.mEventHandler.sendMessage(manager.mEventHandler.obtainMessage(3, cardType, 0));
        }
    }

    @Override
    public void onError(int what, int extra) {
        if (null != manager.mEventHandler) {
            manager.mEventHandler.sendMessage(manager.mEventHandler.obtainMessage(2, what, extra));
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (null != manager.mEventHandler) {
            manager.mEventHandler.sendMessage(manager.mEventHandler.obtainMessage(1, what, extra));
        }
    }
}
