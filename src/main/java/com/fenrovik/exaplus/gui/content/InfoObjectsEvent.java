package com.fenrovik.exaplus.gui.content;

/**
 * Event object carrying a requested info object and the {@link Content} it came from
 */
public class InfoObjectsEvent
{
    /**
     * Both fields are final, so an event cannot be changed after creation.
     */
    final Content source;
    final Object object;

    public InfoObjectsEvent(Content source, Object object) {
        this.source = source;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public Content getSource() {
        return source;
    }
}
