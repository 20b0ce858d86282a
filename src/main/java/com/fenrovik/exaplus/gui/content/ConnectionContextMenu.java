/*
 * Popup menu for one connection in a connection list. The caller first hands it the chosen
 * ExtDBAccess through setExtDBAccess, which sets which items are enabled, and the item listeners
 * then act on that stored access. Reconnect runs a logged connect, Disconnect closes the access
 * through the executor holder, and Remove also drops it from the pool. When the holder allows only
 * one parallel access, only Disconnect is added to the menu.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.Output;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.connectionpool.ConnectionPoolVisualisation;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.connectionLog.ConnectionLogImpl;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ConnectionContextMenu extends JPopupMenu {

    final JComponent component;
    final EXAplusEnvironmentGUI env;
    final ExecutorHolder holder;
    final Output output;
    final ConnectionPool connectionPool;

    final JMenuItem connect = new JMenuItem(I18nHandler.i18n.tr("Reconnect"));
    final JMenuItem disconnect = new JMenuItem(I18nHandler.i18n.tr("Disconnect"));
    final JMenuItem remove = new JMenuItem(I18nHandler.i18n.tr("Remove"));
    final JMenuItem refresh = new JMenuItem(I18nHandler.i18n.tr("Refresh"));

    ExtDBAccess access = null;

    /**
     * Called before showing the menu, it enables Reconnect only for a disconnected access and
     * Disconnect only for a connected one. A null access disables every item.
     */
    public void setExtDBAccess(ExtDBAccess access) throws SQLException{
        this.access = access;

        if(access == null){
            connect.setEnabled(false);
            disconnect.setEnabled(false);
            remove.setEnabled(false);
            refresh.setEnabled(false);
        } else {
            connect.setEnabled(!access.isConnected());
            disconnect.setEnabled(access.isConnected());
            remove.setEnabled(true);
            refresh.setEnabled(true);
        }
    }

    public ConnectionContextMenu(JComponent component, EXAplusEnvironmentGUI env, ExecutorHolder holder, Output output) {
        this.component = component;
        this.env = env;
        this.holder = holder;
        this.output = output;
        connectionPool = env.getConnectionPool();
        // With exactly one parallel access allowed, Reconnect and Remove are left out, so the menu
        // holds Disconnect alone.
        if (holder.maxParallelAccesses() != 1) {
            add(connect);
        }

        add(disconnect);
        if (holder.maxParallelAccesses() != 1) {
            add(remove);
        }

        connect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {connectSelected();}
        });
        disconnect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {disconnectSelected();}

        });
        remove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {removeSelected();}

        });

    }


    protected void connectSelected(){
        if(access == null){
            return;
        }
        // A fresh log is made for each attempt. It is shown after the try, so it appears whether
        // the connect failed or succeeded; on failure the error dialog comes first.
        ConnectionLogImpl connectionLog = new ConnectionLogImpl();
        try {
            access.connect(connectionLog);
        } catch (SQLException e) {
            ConnectionPoolVisualisation.showDBError(component, e);
        } catch (IOException e) {
            ConnectionPoolVisualisation.showDBError(component, e);
        }
        ConnectionPoolVisualisation.showConnectionLog(component,connectionLog,output);
    }

    protected void disconnectSelected(){
        if(access == null){
            return;
        }
        // getComponent on a popup menu returns the popup itself, so the holder receives this menu
        // as the component.
        holder.closeAccess(getComponent(),access);
    }

    protected void removeSelected(){
        if(access == null){
            return;
        }
        // The access is closed through the holder before the pool forgets it.
        holder.closeAccess(getComponent(),access);
        env.getConnectionPool().removeDBAccess(access, false);
    }



}
