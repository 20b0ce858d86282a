/*
 * Console version of the environment: it always runs non-graphical and loads its history from
 * history_console unless noLoad is set. It also tracks colour output and a flag for shutting down
 * when the connection is lost. Colours can be switched on only after enableColor(true) has marked
 * the output device as capable.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.exaplus.history.PointedHistory;
import com.fenrovik.exaplus.multilang.I18nHandler;

public class EXAplusEnvironmentConsole
        extends
        EXAplusEnvironment
{

  PointedHistory pHistory;
  boolean colorEnabled = false;
  boolean colorOn = false;
  boolean shutdownOnLostConnection = false;

  public EXAplusEnvironmentConsole(ConnectionPool connectionPool,
                                   String profilename,
                                   ConfigurationServerFactory.ReadMode readMode,
                                   ConfigurationServerFactory.WriteMode writeMode,
                                   boolean noLoad)
  {
    super(connectionPool, profilename, readMode, writeMode, false, noLoad);
    // With noLoad the history stays null, so getHistory and getExecutorHistoryListener return
    // null.
    if (!noLoad) pHistory = (PointedHistory)configurationServer.getConfiguration("history_console");
  }

  public boolean isColorOn()
  {
    return colorOn;
  }

  public void setColorOn(boolean colorOn) throws SyntaxError
  {
    // The check ignores the requested value, so even turning colours off throws while colours are
    // not enabled.
    if (colorEnabled)
      this.colorOn = colorOn;
    else
      throw new SyntaxError(I18nHandler.i18n.tr("Cannot turn colors on, because the underlying output device does not support colors."));
  }

  public void enableColor(boolean enable)
  {
    // Disabling does not reset colorOn.
    colorEnabled = enable;
  }

  public boolean isColorEnabled()
  {
    return colorEnabled;
  }

  public boolean isShutdownOnLostConnection()
  {
    return shutdownOnLostConnection;
  }

  public void setShutdownOnLostConnection(boolean shutdownOnLostConnection)
  {
    this.shutdownOnLostConnection = shutdownOnLostConnection;
  }

  public PointedHistory getHistory()
  {
    return pHistory;
  }
}
