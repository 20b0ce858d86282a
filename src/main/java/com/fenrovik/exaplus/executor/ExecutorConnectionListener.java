package com.fenrovik.exaplus.executor;

import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.events.ConnectionStateListener;

/**
 * Adds access replacement and reconnect notifications to the connection state callbacks inherited
 * from ConnectionStateListener.
 */
public interface ExecutorConnectionListener extends ConnectionStateListener
{
    /**
     * Called when the database access has been replaced by another one.
     */
    public void accessChanged (ExtDBAccess oldAccess, ExtDBAccess newAccess);
    
    /**
     * Called after a successfully finished reconnect process
     */
    public void reconnected (ExtDBAccess access);

}
