/*
 * Tracks one pending card listener at a time over a MasterControllerClient session. startListening
 * adds the listener to ListenerTable, registers it as an observer and sends the encoded card type
 * with code 769. The reply reaches CardListener.onParcel, which calls releaseListener.
 * stopListening releases the listener and sends code 770. listenerId links the table entry to this
 * manager, and the shared instance uses card type "USERCARD".
 */
package com.renletro.usercard;

import android.os.Parcel;

import com.renletro.am.CardResponse;
import com.renletro.ap.RemoteCallException;
import com.renletro.aq.ParcelListener;
import com.renletro.ar.ListenerTable;
import com.renletro.ar.MasterControllerClient;
import com.renletro.codec.PayloadEncoder;
import com.renletro.chip.ChipDriverRegistry;

public class UserCardManager {

	  private MasterControllerClient session;
	    private String cardType;
	    private int listenerId;

	    public static UserCardManager getInstance()
	    {
	        return instance;
	    }

	    private UserCardManager()
	    {
	        listenerId = 0;
	        session = MasterControllerClient.getInstance();
	        cardType = "USERCARD";
	    }

	    private UserCardManager(String s)
	    {
	        listenerId = 0;
	        session = MasterControllerClient.getInstance();
	        cardType = s;
	    }

	    /**
	     * Removes the table entry for listenerId and unregisters it as an observer. It returns
	     * false when there is no entry, so stopListening then sends nothing.
	     */
	    final synchronized boolean releaseListener()
	    {
	        ParcelListener parcellistener = ListenerTable.remove(listenerId);
	        if(parcellistener == null)
	        {
	            return false;
	        } else
	        {
	            session.unregisterObserver(parcellistener);
	            return true;
	        }
	    }

	    public CardResponse queryCard(String s)
	    {
	        // Asks the driver registry for an entry keyed by this manager's card type and the
	        // given string.
	        return ChipDriverRegistry.getInstance().getDriver(cardType, s);
	    }

	    public synchronized void startListening(CardListener cardlistener)
	        throws RemoteCallException
	    {
	        if(cardlistener == null)
	            return;
	        // Nothing happens while a listener is still in the table, so a second call before the
	        // reply arrives is ignored.
	        if(ListenerTable.find(listenerId) == null)
	        {
	            synchronized(cardlistener)
	            {
	                // A listener that is active for a different manager is rejected, but passing
	                // an active listener to the same manager again is allowed.
	                if(cardlistener.isListening() && cardlistener.getManager() != this)
	                    throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
	                cardlistener.setManager(this);
	                cardlistener.setListening(true);
	                cardlistener.setCardType(cardType);
	            }
	            // listenerId is stored before the request goes out so that releaseListener removes
	            // this exact entry.
	            listenerId = ListenerTable.add(cardlistener);
	            Parcel parcel = Parcel.obtain();
	            parcel.writeByteArray(PayloadEncoder.encode(cardType));
	            try
	            {
	                session.registerObserver(cardlistener);
	                session.disconnectPid(-1);
	                session.transact(769, parcel, null, cardlistener);
	            }
	            finally
	            {
	                // The parcel is recycled even if the transact throws. In that case the table
	                // entry added above stays, and stopListening can still remove it.
	                parcel.recycle();
	            }
	        }
	    }

	    public synchronized void stopListening()
	        throws RemoteCallException
	    {
	        if(releaseListener())
	        {
	            Parcel parcel = Parcel.obtain();
	            try
	            {
	                // The stop request carries the same encoded card type and is only sent after a
	                // successful release.
	                parcel.writeByteArray(PayloadEncoder.encode(cardType));
	                session.transact(770, parcel);
	            }
	            finally
	            {
	                parcel.recycle();
	            }
	        }
	    }

	    private static UserCardManager instance = new UserCardManager();

}
