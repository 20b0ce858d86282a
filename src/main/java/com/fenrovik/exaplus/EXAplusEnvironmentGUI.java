/*
 * GUI version of the environment: it reads and writes all configuration, publishes itself in the
 * static environmentGUI and keeps a register of open main windows. Closing a window or quitting
 * first saves changed editors according to the save-on-exit setting, then detaches and disposes
 * the windows. Once no window is left, exit removes the configuration listener, disposes the
 * connection pool and ends the JVM. A configuration listener keeps the history's size limit in
 * step with the maxHistoryEntries setting.
 */
package com.fenrovik.exaplus;

import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.exaplus.configuration.listener.OtherConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.OtherConfigurationListener;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.SaveableObjectState;
import com.fenrovik.exaplus.history.PointedHistory;
import com.fenrovik.exaplus.oldlexer.SQLAutoFormatter;

import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.SwingUtilities;

public class EXAplusEnvironmentGUI
        extends
        EXAplusEnvironment
{
  /**
   * Exit on last close button.
   */
  public static boolean EXIT_ON_CLOSE = true;
  /**
   * Set by the constructor and cleared by exit; a later instance overwrites it.
   */
  public static EXAplusEnvironmentGUI environmentGUI = null;
  final PointedHistory pHistory;
  public List<MainWindow> register = new ArrayList<MainWindow>();
  private SQLAutoFormatter sqlAutoFormatter = new SQLAutoFormatter();
  /**
   * Ignores every setting except maxHistoryEntries; the cast requires its new value to be an
   * Integer.
   */
  private OtherConfigurationListener otherConfigurationListener = new OtherConfigurationListener() {

    public void valueChanged(OtherConfigurationEvent event)
    {
      if (!event.getValueName().equals("maxHistoryEntries")) {
        return;
      }
      pHistory.setMaxHistoryEntries((Integer)event.getNewValue());
    }
  };
  private HashPrintRequestAttributeSet printAttributes;

  /**
   * The history is loaded after super because configurationServer is set there; its limit is
   * applied once here and afterwards by the listener, and printing defaults to ISO A4.
   */
  public EXAplusEnvironmentGUI(ConnectionPool connectionPool,
                               String profilename)
  {
    super(connectionPool, profilename, ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.ALL, true, false);
    this.pHistory = (PointedHistory)configurationServer.getConfiguration("history");
    pHistory.setMaxHistoryEntries(getOtherConfiguration().getMaxHistoryEntries());
    getOtherConfiguration().addOtherConfigurationListener(otherConfigurationListener);
    EXAplusEnvironmentGUI.environmentGUI = this;
    printAttributes = new HashPrintRequestAttributeSet();
    printAttributes.add(MediaSizeName.ISO_A4);
  }

  public void register(MainWindow mw)
  {
    if (DEBUG) {
      System.out.println("EXAplusEnvironmentGUI.register(" + mw.hashCode() + ")");
    }
    // The same window can be registered more than once.
    register.add(mw);
  }

  /**
   * Saves changed editors unless the setting is NEVER; a CloseVetoException from saving stops the
   * close before the window is removed.
   */
  public void close(MainWindow mw) throws CloseVetoException
  {
    if (DEBUG) {
      System.out.println("EXAplusEnvironmentGUI.close(" + mw.hashCode() + ")");
    }
    // Saving is skipped only for NO; a veto thrown by saveFiles escapes before deregistering, so
    // the window stays registered and open.
    if (getOtherConfiguration().getSaveOnExit() != ConfigurationQuestion.NO) {
      saveFiles(mw);
    }
    deregister(mw);
    mw.detach();
    mw.dispose();
    // Closing the last registered window ends the application through exit.
    if (register.isEmpty()) {
      exit();
    }
  }

  public void quit() throws CloseVetoException
  {
    if (DEBUG) {
      System.out.println("EXAplusEnvironmentGUI.quit()");
    }
    // All windows are saved in one call, so a single dialog covers every changed editor.
    if (getOtherConfiguration().getSaveOnExit() != ConfigurationQuestion.NO)
      saveFiles(register.toArray(new MainWindow[register.size()]));
    // Each window is detached before it is disposed, and the register is cleared only after the
    // loop.
    for (MainWindow window : register) {
      window.detach();
      window.dispose();
    }
    register.clear();
    exit();
  }

  /**
   * Collects changed editors from all given windows and shows a single dialog, anchored to the
   * first window; with no changes, nothing is shown. With the setting ALWAYS each is saved without
   * the dialog, and a save that is cancelled or fails stops the close.
   */
  public void saveFiles(MainWindow... windows) throws CloseVetoException
  {
    List<EditorContent> saveableContents = new ArrayList<EditorContent>();
    for (MainWindow window : windows) {
      for (Content c : window.getContent(ContentType.Editor)) {
        // The cast requires every Editor content to be an EditorContent.
        if (((EditorContent)c).getState() == SaveableObjectState.CHANGED) {
          saveableContents.add((EditorContent)c);
        }
      }
    }

    if (getOtherConfiguration().getSaveOnExit() == ConfigurationQuestion.YES) {
      for (EditorContent c : saveableContents) {
        // The first save that returns false vetoes the close; files saved before it stay saved.
        if (!c.saveFile(false))
          throw new CloseVetoException();
      }
    } else if (!saveableContents.isEmpty()) {
      // Reached only with changes, which requires at least one window, so windows[0] exists.
      SaveFilesDialog.showSaveFilesDialog(windows[0], getOtherConfiguration(), saveableContents);
    }
  }

  private void exit()
  {
    if (DEBUG) {
      System.out.println("EXAplusEnvironmentGUI.exit()");
    }
    getOtherConfiguration().removeOtherConfigurationListener(otherConfigurationListener);

    class DisposeConnectionPool extends Thread
    {
      // on JVM shutdown, wait up to 10 seconds for the pool disposal to finish
      Thread shutdownHookThread = new Thread() {

        public void run()
        {
          try {
            DisposeConnectionPool.this.join(10000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      };

      DisposeConnectionPool()
      {
        // The hook is added as soon as the thread object is created, before the thread starts.
        Runtime.getRuntime().addShutdownHook(shutdownHookThread);
      }

      public void run()
      {
        connectionPool.dispose();
        // The disposal is done, so the hook is removed before exiting: left in place, it would
        // wait for this thread, which waits in System.exit for the hooks.
        Runtime.getRuntime().removeShutdownHook(shutdownHookThread);
        // With the test property set, the JVM stays alive.
        if (null == System.getProperty("com.fenrovik.exaplus.test")) {
          System.exit(0);
        }
      }
    }

    DisposeConnectionPool thread = new DisposeConnectionPool();

    // On the event dispatch thread the disposal runs in its own thread so the GUI is not blocked;
    // elsewhere it runs on the caller's thread and System.exit happens before this method returns.
    if (SwingUtilities.isEventDispatchThread()) {
      thread.start();
    } else
      thread.run();

    // Reached after the disposal thread has started, or after a synchronous disposal when the test
    // property kept the JVM running.
    environmentGUI = null;
  }

  private void deregister(MainWindow mw)
  {
    if (DEBUG) {
      System.out.println("EXAplusEnvironmentGUI.deregister(" + mw.hashCode() + ")");
    }
    register.remove(mw);
  }

  @Override
  public PointedHistory getHistory()
  {
    return pHistory;
  }

  public MainWindow getLatestMainWindow()
  {
    // Returns the most recently registered window; an empty register throws
    // IndexOutOfBoundsException.
    return register.get(register.size() - 1);
  }

  public SQLAutoFormatter getSQLAutoFormatter()
  {
    return sqlAutoFormatter;
  }

  public HashPrintRequestAttributeSet getPrintAttributes()
  {
    // Returns the shared set itself, so changes made by callers carry over to later print jobs.
    return printAttributes;
  }
}
