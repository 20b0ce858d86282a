package com.fenrovik.exaplus;

/**
 * An object which wants to be notified when completion is activated/deactivated
 * has to implement this interface.
 */
public interface DirectcompletionStateListener
{
    /**
     * Called if the completion has been activated
     * @param event
     */
    public void directcompletionActivated (DirectcompletionStateEvent event);
    /**
     * Called if the completion has been deactivated
     * @param event
     */
    public void directcompletionDeactivated (DirectcompletionStateEvent event);
}
