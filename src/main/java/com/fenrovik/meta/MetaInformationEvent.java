package com.fenrovik.meta;

import java.util.EventObject;

/**
 * Tells that a part of the meta information hierarchy of a {@link MetaInformationServer} has changed.
 */
public class MetaInformationEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * For MetaInformationServer.update() this is the main element.
     */
    private final HierarchyInternalNode node;

    public MetaInformationEvent(MetaInformationServer source, HierarchyInternalNode node) {
        super(source);
        this.node = node;
    }

    @Override
    public MetaInformationServer getSource() {
        // The cast holds, as the constructor accepts only a MetaInformationServer.
        return (MetaInformationServer) super.getSource();
    }

    /**
     * The node whose sub-elements have changed.
     */
    public HierarchyInternalNode getNode() {
        return node;
    }
}
