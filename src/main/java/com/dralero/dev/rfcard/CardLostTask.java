package com.dralero.dev.rfcard;

class CardLostTask implements Runnable {
    private final RFCardHostLisenerProxy proxy;

    CardLostTask(RFCardHostLisenerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        proxy.mListener.onCardLost();
    }
}
