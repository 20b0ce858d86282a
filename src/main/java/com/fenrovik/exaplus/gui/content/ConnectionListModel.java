/*
 * Adapts the executor holder's open connections to a Swing ListModel. A pool listener turns add
 * and remove events into interval events for the registered listeners. The size and elements are
 * always read live from the holder, while the cache serves only to find the index of a changed
 * access. The constructor registers the pool listener and detach removes it, so detach must be
 * called before the model is dropped.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.connectionpool.ConnectionPoolEvent;
import com.fenrovik.connectionpool.ConnectionPoolListener;
import com.fenrovik.connectionpool.ExtDBAccess;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ConnectionListModel implements ListModel {
    List<ListDataListener> listDataListeners = new ArrayList<ListDataListener>();
    ExecutorHolder executorHolder;

    /**
     * Snapshot of the open connections, used only to work out event positions.
     */
    List<ExtDBAccess> cache;

    private ConnectionPoolListener connectionPoolListener = new ConnectionPoolListener() {
        @Override
        public void extDBAccessAdded(ConnectionPoolEvent connectionPoolEvent) {
            fireAdded(connectionPoolEvent.getAccess());
        }

        @Override
        public void extDBAccessRemoved(ConnectionPoolEvent connectionPoolEvent) {
            fireRemoved(connectionPoolEvent.getAccess());
        }
    };

    public ConnectionListModel(ExecutorHolder executorHolder) {
        this.executorHolder = executorHolder;
        // The listener is registered under this executor holder, and detach unregisters it under
        // the same holder.
        executorHolder.getExecutor().getEnvironment().getConnectionPool().addConnectionPoolListener(executorHolder, connectionPoolListener);
        cache = executorHolder.getOpenConnections();
    }

    protected void fireRemoved(ExtDBAccess access) {
        // The index is read from the old snapshot before refreshing, because the removed access is
        // no longer in the new list and indexOf would give -1.
        int pos = cache.indexOf(access);
        cache = new ArrayList<ExtDBAccess>(executorHolder.getOpenConnections());
        fireRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, pos, pos));
    }

    protected void fireRemoved(ListDataEvent e) {
        for (ListDataListener listDataListener : listDataListeners) {
            listDataListener.intervalRemoved(e);
        }
    }

    protected void fireChanged(ListDataEvent e) {
        for (ListDataListener listDataListener : listDataListeners) {
            listDataListener.contentsChanged(e);
        }
    }

    protected void fireAdded(ExtDBAccess access) {
        // Here the snapshot is refreshed first so that the new access can be found; if it is not
        // among the holder's connections, the event carries index -1.
        cache = new ArrayList<ExtDBAccess>(executorHolder.getOpenConnections());

        int pos = cache.indexOf(access);
        fireAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, pos, pos));
    }

    protected void fireAdded(ListDataEvent e) {
        for (ListDataListener listDataListener : listDataListeners) {
            listDataListener.intervalAdded(e);
        }
    }


    @Override
    public void addListDataListener(ListDataListener l) {
        listDataListeners.add(l);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        listDataListeners.remove(l);
    }

    @Override
    public Object getElementAt(int index) {
        // Reads the holder directly, not the cache, so it fails after detach has set the holder to
        // null.
        return executorHolder.getOpenConnections().get(index);
    }

    @Override
    public int getSize() {
        return executorHolder.getOpenConnections().size();
    }

    public void detach() {
        executorHolder.getExecutor().getEnvironment().getConnectionPool().removeConnectionPoolListener(executorHolder, connectionPoolListener);
        executorHolder = null;
    }
}
