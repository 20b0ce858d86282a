/*
 * Contract for a panel shown in the main window. It covers the panel's Swing component, its name,
 * icon and tooltip, visibility, toolbar and close behaviour, position and content listeners, its
 * owning container, and the find commands routed to it.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PositionListener;

import java.awt.Component;
import java.awt.Cursor;

import org.w3c.dom.Element;

public interface Content  extends ExtComponent{

    @Override
    Component getComponent();

    String getName();

    void addContentListener(ContentListener contentListener);

    void removeContentListener(ContentListener contentListener);

    void setCursor(Cursor cursor);


    @Override
    void apply(AppearanceConfiguration appearanceConfiguration);

    IconProvider getIcon();

    void insertText(String txt);


    boolean isVisible();
    void setVisible(boolean visible);

    /**
     * Ist der content beendbar oder wird er nur versteckt?
     */
    boolean isHideOnClose();

    ContentType getType();

    void apply(Element configElement);

    boolean hasToolbar();
    boolean isCloseable();
    boolean hasPosition();
    void addPositionListener(PositionListener positionListener);
    void removePositionListener(PositionListener positionListener);

    String getTooltip();

    ContentContainer getContainer();
    void setContainer(ContentContainer container);

    /**
     * Closing can be refused by throwing CloseVetoException, so callers must check for it before
     * removing the content.
     */
    void vetoableClose() throws CloseVetoException;

    void doPostShowAction();

    void triggerFindDialog(MainWindow mainWindow);
    void triggerFindNext();
    void triggerFindPrevious();
    void triggerClearSearchEngine();
    boolean isInActiveSearchState();

    void postFindAction();

    void doPostInactiveAction();

}
