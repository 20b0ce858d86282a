package com.fenrovik.meta;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.exasolution.EXASolutionMetaInformation;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncMetaInformationLader;

/**
 * Serves the meta information and the session information of one access. The hierarchy is loaded incrementally,
 * one level when it is first asked for, on the metadata connection of the access.
 */
public class MetaInformationServer {

    private final ExtDBAccess access;
    private final EXASolutionMetaInformation metaInformation;
    private final SessionInformation sessionInformation;
    /**
     * Listeners can be added or removed from any thread, even during delivery. Each loop walks a
     * snapshot, without locking.
     */
    private final List<MetaInformationListener> listeners = new CopyOnWriteArrayList<MetaInformationListener>();

    /**
     * Reads the keywords at once; everything else is read when first asked for.
     *
     * @param access the access whose meta information this is
     * @param metaConnection gives the metadata connection of the access, e.g. {@code access::getMetaInfConnection}
     */
    public MetaInformationServer(ExtDBAccess access, Callable<? extends Connection> metaConnection) {
        this.access = access;
        // The loader gets the callable rather than a connection, so a connection is asked for only
        // when a level is loaded.
        this.metaInformation = new EXASolutionMetaInformation(new EXASolutionIncMetaInformationLader(metaConnection));
        this.sessionInformation = new SessionInformation(this);
    }

    public MetaInformation getMetaInformation() {
        return metaInformation;
    }

    public SessionInformation getSessionInformation() {
        return sessionInformation;
    }

    public ExtDBAccess getAccess() {
        return access;
    }

    /**
     * Always true: the hierarchy is loaded level by level.
     */
    public boolean isIncremental() {
        return true;
    }

    /**
     * Drops everything loaded below the main element, so that it is read again when next asked for, and tells the
     * listeners that the main element has changed.
     */
    public void update() throws ConnectionException {
        // Clear first, then drop the position, so that getPosition looks the schema up in the
        // reloaded hierarchy, not in the dropped nodes. If clearing throws, the position stays and
        // no listener is told.
        metaInformation.getMainElement().clearSubElements();
        sessionInformation.invalidatePosition();
        final MetaInformationEvent e = new MetaInformationEvent(this, metaInformation.getMainElement());
        // Listeners run on the calling thread and all receive the same event.
        for (MetaInformationListener l : listeners)
            l.hierarchyChanged(e);
    }

    public void addMetaInformationListener(MetaInformationListener l) {
        listeners.add(l);
    }

    public void removeMetaInformationListener(MetaInformationListener l) {
        listeners.remove(l);
    }
}
