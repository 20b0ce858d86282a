package com.fenrovik.meta;

import java.util.EventListener;

/**
 * Listens to the position changes of a {@link SessionInformation}.
 */
public interface SessionInformationListener extends EventListener {

    /**
     * Called on the thread of setCurrentSchema, and only when the schema really changed.
     */
    void positionChanged(SessionInformationEvent e);
}
