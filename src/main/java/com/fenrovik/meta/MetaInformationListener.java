package com.fenrovik.meta;

import java.util.EventListener;

/**
 * Listens to the changes of the meta information of a {@link MetaInformationServer}.
 */
public interface MetaInformationListener extends EventListener {

    /**
     * Sent by update() with the main element, after everything below it was dropped.
     */
    void hierarchyChanged(MetaInformationEvent e);

    void tabledAltered(MetaInformationEvent e);

    void tableCreated(MetaInformationEvent e);

    void tableDroped(MetaInformationEvent e);

    void tableRenamed(MetaInformationEvent e);

    void viewAltered(MetaInformationEvent e);

    void viewCreated(MetaInformationEvent e);

    void viewDroped(MetaInformationEvent e);

    void viewRenamed(MetaInformationEvent e);
}
