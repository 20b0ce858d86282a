package com.fenrovik.meta;

import java.util.EventObject;

/**
 * Tells that the position (current schema) of a session has changed.
 */
public class SessionInformationEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only the source; the schema and position are read from it.
     */
    public SessionInformationEvent(SessionInformation source) {
        super(source);
    }

    @Override
    public SessionInformation getSource() {
        return (SessionInformation) super.getSource();
    }
}
