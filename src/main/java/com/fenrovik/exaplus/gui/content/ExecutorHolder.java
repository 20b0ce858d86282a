/*
 * Declares what an editor needs from its owner: executors, optionally tied to a given access, the
 * open connections and their limit, closing an access, running SQL text, and the auto-completion
 * factory.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.connectionpool.AccessOwner;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.ac.AutoCompletionFactory;

import java.awt.Component;
import java.util.List;

public interface ExecutorHolder extends AccessOwner
{
    public EXAplusExecutor getExecutor();
    public EXAplusExecutor getExecutor(SimpleAccess sa);
    
    public List<ExtDBAccess> getOpenConnections();
    
    public int maxParallelAccesses();
    public void closeAccess(Component parent, ExtDBAccess access);
    public void executeText(String ... sql);
    public AutoCompletionFactory getAutoCompletionFactory();
}
