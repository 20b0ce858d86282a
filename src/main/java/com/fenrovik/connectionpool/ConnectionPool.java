package com.fenrovik.connectionpool;

import com.fenrovik.common.InputActivityWatcher;
import com.fenrovik.common.Output;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.connectionpool.connectionLog.ConnectionLogImpl;
import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the accesses (database sessions) to their owners and keeps, per owner, the accesses in
 * the order they were registered. The listeners of an owner are told about its accesses after the
 * list was updated.
 */
public class ConnectionPool {

	private final ConfigurationServer configurationServer;
	private final boolean graphical;

	/**
	 * Both maps are guarded by this. The lists keep registration order, which the event index and
	 * getOldAccess rely on.
	 */
	private final Map<AccessOwner, List<ExtDBAccess>> accesses = new LinkedHashMap<AccessOwner, List<ExtDBAccess>>();
	private final Map<AccessOwner, List<ConnectionPoolListener>> listeners = new LinkedHashMap<AccessOwner, List<ConnectionPoolListener>>();

	public ConnectionPool(ConfigurationServer configurationServer, boolean graphical) {
		this.configurationServer = configurationServer;
		this.graphical = graphical;
	}

	/**
	 * The stored profiles (configuration "connection_profiles").
	 */
	public ConnectionPoolConfiguration getConnectionPoolConfiguration() {
		return (ConnectionPoolConfiguration) configurationServer.getConfiguration("connection_profiles");
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	/**
	 * The owner's accesses (connected or not) in registration order, as a copy.
	 */
	public synchronized List<ExtDBAccess> getOpenConnections(AccessOwner owner) {
		List<ExtDBAccess> list = accesses.get(owner);
		return list == null ? new ArrayList<ExtDBAccess>() : new ArrayList<ExtDBAccess>(list);
	}

	public synchronized void addConnectionPoolListener(AccessOwner owner, ConnectionPoolListener listener) {
		List<ConnectionPoolListener> list = listeners.get(owner);
		if (list == null) {
			list = new ArrayList<ConnectionPoolListener>();
			listeners.put(owner, list);
		}
		list.add(listener);
	}

	public synchronized void removeConnectionPoolListener(AccessOwner owner, ConnectionPoolListener listener) {
		List<ConnectionPoolListener> list = listeners.get(owner);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * GUI login without a preset: starts from the last custom login settings (the hidden profile),
	 * else from the driver's defaults. Returns the connected access, or null.
	 */
	public ExtDBAccess getDBAccessLogin(Component parent, AccessOwner owner, Output output) {
		return getDBAccessLogin(parent, owner, output, null, null);
	}

	/**
	 * GUI login with a profile's driver and configuration (both may be null: no preset). The
	 * configuration is not changed; the login uses a copy. Without a preset, or when the login
	 * data is incomplete, the login dialog asks for it; a refused or failed login shows the error
	 * and the dialog again. Returns the connected access, or null when cancelled. Runs on a thread
	 * other than the event dispatch thread.
	 */
	public ExtDBAccess getDBAccessLogin(Component parent, AccessOwner owner, Output output, DriverWrapper driverWrapper,
			ConnectionConfiguration configuration) {
		// Custom logins always show the dialog; they alone update the hidden profile.
		boolean custom = configuration == null;
		ConnectionProfile login;
		ConnectionProfile profile = null;
		if (custom) {
			login = getCustomLogin();
		} else {
			// A copy, so the dialog's edits never reach the caller's configuration.
			login = new ConnectionProfile(driverWrapper, configuration.copy(), null);
			if (configuration.getName() != null) {
				profile = getConnectionPoolConfiguration().findProfile(configuration.getName());
			}
		}
		// Without a GUI there is no one to ask: incomplete login data gives null at once.
		if (!graphical) {
			if (!login.getConnectionConfiguration().isLoginDataComplete()) {
				return null;
			}
			ExtDBAccess access = connectNew(parent, owner, output, login.getDriverWrapper(), login.getConnectionConfiguration());
			if (access != null && custom) {
				storeHiddenProfile(login.getDriverWrapper(), login.getConnectionConfiguration());
			}
			return access;
		}
		// A preset with complete data is tried once without the dialog; after any failure the
		// dialog comes back (showDialog is set true below).
		boolean showDialog = custom || !login.getConnectionConfiguration().isLoginDataComplete();
		for (;;) {
			if (showDialog) {
				ConnectionPoolLoginDialog dialog = ConnectionPoolLoginDialog.showDialog(parent, this, login, profile);
				if (dialog == null) {
					return null;
				}
				login = dialog.getLogin();
				profile = dialog.getProfile();
				// Whether the login counts as custom follows the choice made in the dialog, not
				// the call.
				custom = profile == null;
			}
			showDialog = true;
			ExtDBAccess access = login.getDriverWrapper().createAccess(login.getConnectionConfiguration(), owner);
			ConnectionLog log = new ConnectionLogImpl();
			LoginTask task = new LoginTask(access, log);
			new LoginProcessProgressDialog(LoginVisualisationUtils.getFrame(parent), I18nHandler.i18n.tr("Connect To"),
					I18nHandler.i18n.tr("Connecting to {0}.", login.getConnectionConfiguration())).show(task, new Runnable() {
				public void run() {
					task.cancel();
				}
			});
			Exception error;
			// Flags are read under the task's lock, so the cancel and the end of the connect are
			// seen in one consistent state.
			synchronized (task) {
				if (task.cancelled) {
					if (task.done && task.error == null) {
						closeQuietly(access, true);
					}
					return null;
				}
				error = task.error;
			}
			if (error != null) {
				printLog(output, log);
				LoginVisualisationUtils.showDBError(parent, error);
				// Retries with the same login data, shown again in the dialog.
				continue;
			}
			// Old accesses are closed only after the new one connected, so a failed or cancelled
			// login keeps them.
			closeOldAccesses(parent, owner);
			register(access, owner);
			if (custom) {
				storeHiddenProfile(login.getDriverWrapper(), login.getConnectionConfiguration());
			}
			LoginVisualisationUtils.showConnectionLog(parent, log, output);
			return access;
		}
	}

	/**
	 * The connect of a GUI login, run while the progress dialog is shown. An access that gets
	 * connected after the login was cancelled is closed again: here when the connect ends after
	 * the cancel, else by the login.
	 */
	private class LoginTask implements Runnable {

		final ExtDBAccess access;
		final ConnectionLog log;
		Exception error;
		boolean done;
		boolean cancelled;

		LoginTask(ExtDBAccess access, ConnectionLog log) {
			this.access = access;
			this.log = log;
		}

		public void run() {
			Exception e = null;
			try {
				access.connect(log);
			} catch (Exception ex) {
				e = ex;
			}
			boolean close;
			synchronized (this) {
				error = e;
				done = true;
				// Only the decision is made under the lock; the close runs outside it so cancel()
				// does not wait on a slow close.
				close = cancelled && e == null;
			}
			if (close) {
				closeQuietly(access, true);
			}
		}

		synchronized void cancel() {
			cancelled = true;
		}
	}

	/**
	 * The driver and a copy of the configuration of the last custom login (the hidden profile),
	 * else of the default driver's defaults; as a profile without parent.
	 */
	ConnectionProfile getCustomLogin() {
		ConnectionProfile hidden = getConnectionPoolConfiguration().findHiddenProfile();
		if (hidden != null) {
			return new ConnectionProfile(hidden.getDriverWrapper(), hidden.getConnectionConfiguration().copy(), null);
		}
		DriverWrapper driverWrapper = getDefaultDriverWrapper();
		return new ConnectionProfile(driverWrapper, driverWrapper.getDefaultConfiguration(configurationServer), null);
	}

	/**
	 * Console: a new access of the owner with the last custom login settings (else the driver's
	 * defaults); missing login data is asked for through the watcher. The access is registered but
	 * not connected.
	 */
	public ExtDBAccess getDBAccess(AccessOwner owner, InputActivityWatcher watcher) throws IOException {
		ConnectionProfile hidden = getConnectionPoolConfiguration().findHiddenProfile();
		if (hidden != null) {
			// A copy, so data asked for at the prompt (e.g. a password) is not written into the
			// stored hidden profile.
			return getDBAccess(owner, watcher, hidden.getDriverWrapper(), hidden.getConnectionConfiguration().copy());
		}
		DriverWrapper driverWrapper = getDefaultDriverWrapper();
		return getDBAccess(owner, watcher, driverWrapper, driverWrapper.getDefaultConfiguration(configurationServer));
	}

	/**
	 * Console: a new access of the owner with the given configuration; missing login data is asked
	 * for through the watcher. The access is registered but not connected.
	 */
	public ExtDBAccess getDBAccess(AccessOwner owner, InputActivityWatcher watcher, DriverWrapper driverWrapper,
			ConnectionConfiguration configuration) throws IOException {
		// Asked before the access is created; a null watcher skips the prompt and uses the data as
		// it is.
		promptMissingLoginData(watcher, driverWrapper, configuration);
		ExtDBAccess access = driverWrapper.createAccess(configuration, owner);
		// Unlike a GUI login, old accesses are closed here before the new one has connected.
		closeOldAccesses(null, owner);
		register(access, owner);
		return access;
	}

	/**
	 * A new access of the owner with the given configuration; missing login data is asked for through
	 * the watcher (may be null). With connect, it logs in first and, on failure, writes the error to
	 * the output and returns null, so that the owner's old accesses stay as they are.
	 */
	public ExtDBAccess getDBAccess(AccessOwner owner, InputActivityWatcher watcher, Output output,
			DriverWrapper driverWrapper, ConnectionConfiguration configuration, boolean connect) throws IOException {
		if (!connect) {
			return getDBAccess(owner, watcher, driverWrapper, configuration);
		}
		promptMissingLoginData(watcher, driverWrapper, configuration);
		return connectNew(null, owner, output, driverWrapper, configuration);
	}

	/**
	 * The owner's access that a disconnect acts on (the last registered one); null if it has none.
	 */
	public synchronized ExtDBAccess getOldAccess(Component parent, AccessOwner owner) {
		List<ExtDBAccess> list = accesses.get(owner);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(list.size() - 1);
	}

	/**
	 * Adds the access to the owner's list (if not yet in it) and tells the owner's listeners.
	 */
	public void register(ExtDBAccess access, AccessOwner owner) {
		int index;
		synchronized (this) {
			List<ExtDBAccess> list = accesses.get(owner);
			if (list == null) {
				list = new ArrayList<ExtDBAccess>();
				accesses.put(owner, list);
			}
			// Registering twice changes nothing and fires no event.
			if (list.contains(access)) {
				return;
			}
			list.add(access);
			index = list.size() - 1;
		}
		// Listeners run outside the pool's lock on a copy of the list, so a listener may call back
		// into the pool, e.g. remove itself.
		ConnectionPoolEvent event = new ConnectionPoolEvent(this, access, index);
		for (ConnectionPoolListener l : getListeners(owner)) {
			l.extDBAccessAdded(event);
		}
	}

	/**
	 * Removes the access from its owner's list, closing it first when close is true, and tells the
	 * owner's listeners.
	 */
	public void removeDBAccess(ExtDBAccess access, boolean close) {
		if (close) {
			// Closed before the removal; a close error is printed but the access is still removed.
			closeQuietly(access, false);
		}
		AccessOwner owner = null;
		int index = -1;
		synchronized (this) {
			for (Map.Entry<AccessOwner, List<ExtDBAccess>> e : accesses.entrySet()) {
				// The first owner holding the access (by equals) loses it; an access not in the
				// pool fires no event.
				index = e.getValue().indexOf(access);
				if (index >= 0) {
					owner = e.getKey();
					e.getValue().remove(index);
					break;
				}
			}
		}
		if (owner == null) {
			return;
		}
		ConnectionPoolEvent event = new ConnectionPoolEvent(this, access, index);
		for (ConnectionPoolListener l : getListeners(owner)) {
			l.extDBAccessRemoved(event);
		}
	}

	/**
	 * Forgets the owner: its listeners are dropped and its accesses closed.
	 */
	public void removeAccessOwner(AccessOwner owner) {
		List<ExtDBAccess> list;
		synchronized (this) {
			// Listeners are dropped first, and the accesses are closed without removal events.
			listeners.remove(owner);
			list = accesses.remove(owner);
		}
		if (list != null) {
			for (ExtDBAccess access : list) {
				closeQuietly(access, false);
			}
		}
	}

	public void dispose() {
		dispose(false);
	}

	/**
	 * Closes every access (each as its owner's close callback asks). Silent: errors are not printed.
	 */
	public void dispose(boolean silent) {
		// The lists are left as they are; only the accesses are closed.
		List<ExtDBAccess> all = new ArrayList<ExtDBAccess>();
		synchronized (this) {
			for (List<ExtDBAccess> list : accesses.values()) {
				all.addAll(list);
			}
		}
		for (ExtDBAccess access : all) {
			closeQuietly(access, silent);
		}
	}

	private synchronized List<ConnectionPoolListener> getListeners(AccessOwner owner) {
		List<ConnectionPoolListener> list = listeners.get(owner);
		return list == null ? new ArrayList<ConnectionPoolListener>() : new ArrayList<ConnectionPoolListener>(list);
	}

	private DriverWrapper getDefaultDriverWrapper() {
		// The default driver is the default type of the first database type; a driver that cannot
		// be loaded becomes an IllegalStateException.
		DbType dbType = DbTypes.DbTypes.getElementAt(0);
		try {
			return dbType.getDetails(dbType.getDefaultType()).getDriverWrapper();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void promptMissingLoginData(InputActivityWatcher watcher, DriverWrapper driverWrapper,
			ConnectionConfiguration configuration) throws IOException {
		if (watcher != null && !configuration.isLoginDataComplete()) {
			driverWrapper.getLoginVisualisation().reAuthentification(watcher, configuration);
		}
	}

	/**
	 * Connects a new access; on success the owner's old accesses are closed as the owner wants and
	 * the new one is registered. Errors go to the output (if any); then null is returned.
	 */
	private ExtDBAccess connectNew(Component parent, AccessOwner owner, Output output, DriverWrapper driverWrapper,
			ConnectionConfiguration configuration) {
		ExtDBAccess access = driverWrapper.createAccess(configuration, owner);
		ConnectionLog log = new ConnectionLogImpl();
		try {
			access.connect(log);
		} catch (Exception e) {
			printLog(output, log);
			if (output != null) {
				try {
					output.print(4, e);
					output.newline(4);
				} catch (IOException e1) {
					// nowhere else to write to
				}
			}
			return null;
		}
		printLog(output, log);
		closeOldAccesses(parent, owner);
		register(access, owner);
		return access;
	}

	/**
	 * Writes the log to the output: the steps only in verbose mode, warnings and errors always.
	 */
	static void printLog(Output output, ConnectionLog log) {
		if (output == null) {
			return;
		}
		try {
			for (ConnectionLog.Entry e : log.getEntries()) {
				output.println(e.getLevel() == ConnectionLog.Level.INFO ? 64 : 4, e.toString());
			}
		} catch (IOException e) {
			// nowhere else to write to
		}
	}

	/**
	 * Closes and removes the owner's accesses if the owner wants it (asking the user if it says so).
	 */
	private void closeOldAccesses(Component parent, AccessOwner owner) {
		List<ExtDBAccess> old = getOpenConnections(owner);
		if (old.isEmpty()) {
			return;
		}
		ConfigurationQuestion closeOld = owner.getCloseOldConnection();
		if (closeOld == ConfigurationQuestion.ASK) {
			// Without a GUI, ASK counts as YES.
			closeOld = graphical ? askCloseOldConnection(parent, owner) : ConfigurationQuestion.YES;
		}
		if (closeOld != ConfigurationQuestion.YES) {
			return;
		}
		// old was taken before the question, so accesses registered meanwhile stay open.
		for (ExtDBAccess access : old) {
			removeDBAccess(access, true);
		}
	}

	/**
	 * Asks whether to close the old connection: YES or NO; "Always" and "Never" are stored as the
	 * owner's answer.
	 */
	private ConfigurationQuestion askCloseOldConnection(final Component parent, AccessOwner owner) {
		// The switch below relies on this order: 0 Yes, 1 No, 2 Always, 3 Never. Closing the
		// dialog gives -1, which counts as No.
		final String[] options = { I18nHandler.i18n.tr("Yes"), I18nHandler.i18n.tr("No"),
				ConfigurationQuestion.YES.toPrettyPrint(), ConfigurationQuestion.NO.toPrettyPrint() };
		final int[] answer = { -1 };
		Runnable question = new Runnable() {
			public void run() {
				answer[0] = javax.swing.JOptionPane.showOptionDialog(parent,
						I18nHandler.i18n.tr("Close old connection automatically when opening new connection?"),
						I18nHandler.i18n.tr("Close old connection"), javax.swing.JOptionPane.DEFAULT_OPTION,
						javax.swing.JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			}
		};
		// invokeAndWait throws when called on the event dispatch thread, so the question runs
		// directly there.
		if (java.awt.EventQueue.isDispatchThread()) {
			question.run();
		} else {
			try {
				java.awt.EventQueue.invokeAndWait(question);
			} catch (Exception e) {
				// An interrupted or failed question keeps the old accesses.
				return ConfigurationQuestion.NO;
			}
		}
		switch (answer[0]) {
		case 0:
			return ConfigurationQuestion.YES;
		case 2:
			owner.setCloseOldConnection(ConfigurationQuestion.YES);
			return ConfigurationQuestion.YES;
		case 3:
			owner.setCloseOldConnection(ConfigurationQuestion.NO);
			return ConfigurationQuestion.NO;
		default:
			return ConfigurationQuestion.NO;
		}
	}

	/**
	 * Stores the settings of a custom login (without the password) as the hidden profile.
	 */
	private void storeHiddenProfile(DriverWrapper driverWrapper, ConnectionConfiguration configuration) {
		ConnectionPoolConfiguration profiles = getConnectionPoolConfiguration();
		ConnectionConfiguration stored = configuration.copy();
		// Only these configurations get the password cleared and are marked hidden; others are
		// stored as given.
		if (stored instanceof AbstractConnectionConfiguration) {
			((AbstractConnectionConfiguration) stored).setPassword(null);
			((AbstractConnectionConfiguration) stored).setIsHidden(true);
		}
		ConnectionProfile hidden = profiles.findHiddenProfile();
		// Same driver: the existing hidden profile is overwritten in place; another driver: it is
		// replaced by a new profile.
		if (hidden != null && hidden.getDriverWrapper() == driverWrapper) {
			stored.copyTo(hidden.getConnectionConfiguration());
		} else {
			if (hidden != null) {
				profiles.removeConnnectionConfiguration(hidden);
			}
			profiles.addConnectionConfiguration(new ConnectionProfile(driverWrapper, stored, profiles));
		}
	}

	private void closeQuietly(ExtDBAccess access, boolean silent) {
		try {
			access.close(false);
		} catch (Exception e) {
			// silent only suppresses the message; the close error is dropped either way.
			if (!silent) {
				System.err.println(e.getMessage());
			}
		}
	}
}
