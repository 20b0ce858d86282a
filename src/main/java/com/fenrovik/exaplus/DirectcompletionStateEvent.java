/*
 * Carries to DirectcompletionStateListener callbacks the environment that changed and whether
 * completion was activated or deactivated; both fields are final and set only in the constructor.
 */
package com.fenrovik.exaplus;

/**
 * Event for DirectcompletionStateListener to indicate activation/deactivation of the completion.
 */
public class DirectcompletionStateEvent
{
    final EXAplusEnvironment source;
    final DirectcompletionStateEventType type;
    
    public static enum DirectcompletionStateEventType {Activated, Deactivated}; 
    
    public DirectcompletionStateEvent(EXAplusEnvironment source, DirectcompletionStateEventType type)
    {
        this.source = source;
        this.type = type;
    }
    
    public EXAplusEnvironment getSource()
    {
        return source;
    }
    
    public DirectcompletionStateEventType getType()
    {
        return type;
    }
}
