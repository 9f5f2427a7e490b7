/*
 * Abstract callback for one card-detection request. UserCardManager sets the listener's manager,
 * card type and listening flag before registering it. onParcel handles the reply once: it clears
 * the flag, has the manager release the registration, then calls onConnected for status 0 or
 * onEvent for any other status.
 */
package com.renletro.usercard;

import android.os.Parcel;

import com.renletro.aq.ParcelListener;

public abstract class CardListener extends ParcelListener {

	private boolean listening;

    private String cardType;

    private UserCardManager manager;

    public CardListener()
    {
        listening = false;
    }

    public abstract void onConnected();

    public abstract void onEvent(int i);

    public UserCardManager getManager()
    {
        return manager;
    }

    @Override
    public void onRelease()
    {
        // The flag is changed under the listener's own lock, which is the same lock startListening
        // holds while it checks and sets the flag.
        synchronized(this)
        {
            setListening(false);
        }
    }

    @Override
    public int getCode()
    {
        return 1025;
    }

    @Override
    protected final void onParcel(Parcel p)
    {
        // A reply starts with an int status and may carry a card-type string. A reply for another
        // type returns early, so the listener stays registered.
        int i = p.readInt();
        // Ignore events that carry a different card type
        if(p.dataAvail() > 0 && !p.readString().equals(cardType))
            return;
        UserCardManager manager1 = manager;
        synchronized(this)
        {
            setListening(false);
        }
        // Release happens before the callback. startListening only registers when no table entry
        // exists, so a callback can start a new listen.
        manager1.releaseListener();
        if(i == 0)
            onConnected();
        else
            onEvent(i);
    }

    void setManager(UserCardManager manager1)
    {
        manager = manager1;
    }

    public void setCardType(String s)
    {
        cardType = s;
    }

    void setListening(boolean listening)
    {
        this.listening = listening;
    }

    boolean isListening()
    {
        return listening;
    }

}
