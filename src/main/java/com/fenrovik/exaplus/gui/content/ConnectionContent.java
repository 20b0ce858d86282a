/*
 * Presents the connection pool as a fixed panel: the constructor builds a
 * ConnectionPoolVisualisation from the pool and the executor's output, and the component and
 * toolbar are both fetched from that visualisation for the current executor holder. The panel
 * can't be closed by the user, is only hidden on close, and has no cursor, text insertion,
 * position tracking or search; those methods and both apply methods do nothing. The constructor,
 * getComponent and createToolBar must come before detach, which clears the holder they rely on.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.connectionpool.ConnectionPoolVisualisation;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import org.w3c.dom.Element;

public class ConnectionContent extends AbstractContent {


    public final static IconProvider connectionIcon = IconProviderUtils.getIconshockIconProvider("sunet");

    ExecutorHolder executorHolder;
    final ConnectionPool connectionPool;
    final  ConnectionPoolVisualisation connectionPoolVisualisation;

    public ConnectionContent(ExecutorHolder executorHolder, ConnectionPool connectionPool) {
        this.executorHolder = executorHolder;
        this.connectionPool = connectionPool;
        // Built once here, so the holder must already have an executor with an output when the
        // content is created.
        this.connectionPoolVisualisation = new ConnectionPoolVisualisation(connectionPool,executorHolder.getExecutor().getOutput());

    }

    @Override
    public void apply(AppearanceConfiguration appearanceConfiguration) {

    }

    @Override
    public JComponent getComponent() {
        // Passes the holder on each call, so this must not be called after detach has nulled it.
        return connectionPoolVisualisation.getVisualisation(executorHolder);
    }

    @Override
    public int focusPriority() {
        return 5;
    }

    @Override
    public IconProvider getIcon() {
        return connectionIcon;
    }

    @Override
    public String getName() {
        return I18nHandler.i18n.tr("Connections");
    }

    @Override
    public String getTooltip() {
        return I18nHandler.i18n.tr("List of open connections");
    }

    @Override
    public boolean hasPosition() {
        return false;
    }

    @Override
    public void setCursor(Cursor cursor) {

    }

    @Override
    public void insertText(String s) {

    }

    @Override
    public boolean isHideOnClose() {
        // Together with isCloseable returning false, closing the panel only hides it and keeps the
        // visualisation alive.
        return true;
    }

    @Override
    public ContentType getType() {
        return ContentType.Connections;
    }

    @Override
    public void apply(Element configElement) {

    }

    @Override
    public JToolBar createToolBar() {
        // The toolbar comes from the same getVisualisation call used for the component, so it
        // shares the same null-holder precondition.
        return connectionPoolVisualisation.getVisualisation(executorHolder).getToolBar();

    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public void addPositionListener(PositionListener positionListener) {

    }

    @Override
    public void removePositionListener(PositionListener positionListener) {

    }


    @Override
    public void detach() {
        // The visualisation is detached while the holder is still set, then the holder is dropped;
        // any later getComponent or createToolBar call would pass null.
        connectionPoolVisualisation.detach();
        this.executorHolder = null;
    }


    @Override
    public void doPostShowAction() {

    }


    @Override
    public void triggerFindDialog(MainWindow mainWnd) { }


    @Override
    public void postFindAction() {
    }

    @Override
    public void setSplitContainer(SplitContainer sc){

    }

    @Override
    public void triggerFindNext() {
    }

    @Override
    public void triggerFindPrevious() {
    }

    @Override
    public void triggerClearSearchEngine() {
    }

    @Override
    public boolean isInActiveSearchState() {
        return(false);
    }
}
