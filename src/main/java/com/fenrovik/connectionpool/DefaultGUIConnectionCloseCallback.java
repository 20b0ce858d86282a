package com.fenrovik.connectionpool;

/**
 * The close callback the GUI's owners hand to their accesses; like the default one it waits for
 * the commit on exit. Owners override getLogoutType() to choose otherwise.
 */
public class DefaultGUIConnectionCloseCallback extends DefaultConnectionCloseCallback {
}
