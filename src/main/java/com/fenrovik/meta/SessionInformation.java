package com.fenrovik.meta;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;

/**
 * The state of the user session of an access: its current schema and the node of the hierarchy that stands for it
 * (the position). The connection pool reports the current schema with {@link #setCurrentSchema(String)}.
 */
public class SessionInformation {

    private final MetaInformationServer server;
    private final List<SessionInformationListener> listeners = new CopyOnWriteArrayList<SessionInformationListener>();
    /**
     * Raw name; null while no schema is open.
     */
    private String currentSchema;
    /**
     * The schema node of currentSchema; null while not yet resolved.
     */
    private HierarchyInternalNode position;

    SessionInformation(MetaInformationServer server) {
        this.server = server;
    }

    /**
     * Returns the node of the current schema, or the main element when no schema is open or the open schema is not
     * in the hierarchy.
     */
    public synchronized HierarchyInternalNode getPosition() {
        // Every fallback returns the main element.
        final HierarchyInternalNode mainElement = server.getMetaInformation().getMainElement();
        if (position == null) {
            // No schema open: nothing is cached.
            if (currentSchema == null)
                return mainElement;
            // A failed lookup is not cached; position stays null and the next call tries again.
            try {
                // The schema node must be a HierarchyInternalNode, or the cast throws.
                position = (HierarchyInternalNode) mainElement.getSubElement(EXASolutionHierarchyEnum.SCHEMA, currentSchema);
            } catch (ConnectionException e) {
                return mainElement;
            }
            if (position == null)
                return mainElement;
        }
        return position;
    }

    /**
     * The raw name of the current schema of the user session, or null if no schema is open.
     */
    public synchronized String getCurrentSchema() {
        return currentSchema;
    }

    /**
     * Sets the raw name of the current schema of the user session (null: none) and tells the listeners if it has
     * changed.
     */
    public void setCurrentSchema(String schema) {
        // Only the state change holds the lock. Listeners run outside it, so they never hold up
        // other threads using this object.
        synchronized (this) {
            // An equal name, or null both times, changes nothing and sends no event.
            if (schema == null ? currentSchema == null : schema.equals(currentSchema))
                return;
            currentSchema = schema;
            // The next getPosition resolves the new schema.
            position = null;
        }
        // The event does not carry the schema. Listeners read it back and may see a later value if
        // it changed again meanwhile.
        final SessionInformationEvent e = new SessionInformationEvent(this);
        for (SessionInformationListener l : listeners)
            l.positionChanged(e);
    }

    /**
     * Forgets the resolved position, so that it is looked up again in the reloaded hierarchy; tells nobody, as the
     * current schema stays the same.
     */
    synchronized void invalidatePosition() {
        position = null;
    }

    public void addSessionInformationListener(SessionInformationListener l) {
        listeners.add(l);
    }

    public void removeSessionInformationListener(SessionInformationListener l) {
        listeners.remove(l);
    }
}
