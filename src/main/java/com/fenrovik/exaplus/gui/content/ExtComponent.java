/*
 * Declares a container of Content objects that shows, removes and lists them, optionally by
 * ContentType, serializes itself into a DOM element and steers keyboard focus; EditorContent calls
 * showContent(this) on its container to bring itself to front.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ExtComponent
{
    public void addVisibilityListener( VisibilityListener l );

    public void removeVisibilityListener( VisibilityListener l );
    public Component getComponent();

    public void showContent(Content c);
    /* Adds it with the possibility of preferring the default focus component */
    public void showContent(Content c, boolean preferDefaultFocusComponent);
    public void removeContent(Content c);

    public void apply(AppearanceConfiguration appearance);
    
    /**
     * The overloads taking a list return nothing, so their results can only arrive through the
     * list the caller passes in.
     */
    public void getContent(List<Content> result, ContentType type);
    public void getContent(List<Content> result);
    public List<Content> getContent(ContentType type);
    public List<Content> getContent();
    
    public boolean contains(Content c);
    
    public Element serialize(Document doc, Collection<ConfigFileException> exceptions);
    
    public int focusPriority();

    /**
     * Uses the one from getDefaultFocusComponent
     * @return if a focus component could be found
     */
    public boolean requestFocusInWindow();
    
    public Component getDefaultFocusComponent();
    
    public Component getFirstFocusComponent();
    
    public Component getLastFocusComponent();
    
    public void detach();
    
    public void setSplitContainer(SplitContainer newContainer);
    
    
}
