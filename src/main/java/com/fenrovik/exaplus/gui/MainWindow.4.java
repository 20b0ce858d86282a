package com.fenrovik.exaplus.gui;
import com.fenrovik.common.Util;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ConnectionProfile;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.gui.content.ConnectionComboBoxModel;
import com.fenrovik.exaplus.gui.content.ConnectionListCellRenderer;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.ContentUtils;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.OutputContentEvent;
import com.fenrovik.exaplus.gui.content.OutputContentListener;
import com.fenrovik.exaplus.gui.content.SplitContainer;
import com.fenrovik.exaplus.multilang.I18nHandler;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * Main application frame. It owns the toolbar buttons and menu items for execution, keeps the
 * executor they act on, and tracks which content is selected.
 */
public class MainWindow extends JFrame implements ExecutorHolder,
		LocaleChangeListener, TooltipEngine {

	public MainWindowExecutorController mainWindowExecutorController = new MainWindowExecutorController(
			this);

	/**
	 * Any value of the system property turns debugging on, even an empty one.
	 */
	static final boolean DEBUG = EXAplus.DEBUG
			|| (System.getProperty("com.fenrovik.exaplus.debug.mainwindow") != null);

	IconProvider connectIcon = IconProviderUtils
			.getIconshockIconProvider("connection_connect");
	IconProvider cutIcon = IconProviderUtils
			.getIconshockIconProvider("cut");
	IconProvider copyIcon = IconProviderUtils
			.getIconshockIconProvider("copy");
	IconProvider pasteIcon = IconProviderUtils
			.getIconshockIconProvider("paste");
	IconProvider disconnectIcon = IconProviderUtils
			.getIconshockIconProvider("connection_disconnect");

	IconProvider executeIcon = IconProviderUtils
			.getIconshockIconProvider("execution_execute");
	IconProvider executeSelectionIcon = IconProviderUtils
			.getIconshockIconProvider("execution_execute_selection");
	IconProvider stopIcon = IconProviderUtils
			.getIconshockIconProvider("execution_stop");

	IconProvider openIcon = IconProviderUtils
			.getIconshockIconProvider("editor_open");
	IconProvider saveIcon = IconProviderUtils
			.getIconshockIconProvider("save");

	ExtComponent mainExtComponent = null;

	EXAplusEnvironmentGUI env;

	private JButton openButton = new JButton();
	private JButton saveButton = new JButton();
	public JButton executeButton = new JButton();
	private JButton executeSelectionButton = new JButton();
	private JButton stopButton = new JButton();
	private JButton systemMonitorButton;

	protected JMenu autoCommitModeMenuItem;
	private JMenuItem execSQLCmd;
	private JMenuItem execSelectedCmd;
	private JMenuItem stopSQLCmd;
	private JMenuItem exportSelectedCmd;
	private JMenuItem systemMonitoring;

	private void createStopButton() {
		stopIcon.applyToButton(stopButton, getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension());
		stopButton.setEnabled(false);

		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCommand();
			}
		});
	}

	JComboBox connectionList;

	EXAplusExecutor executor;

	private static String exaplus = "EXAplus";

	private Timer blinkTimer;

	boolean connectionPoolListenerRegistered = false;

	private ConnectionComboBoxModel connectionComboBoxModel;

	/**
	 * Builds a spinner that stays in sync with the output's row limit in both directions. Its
	 * width is pinned to 20 pixels for preferred, minimum and maximum size, so the layout never
	 * stretches it. Negative values are refused.
	 */
	public static JSpinner createLinesSpinner(final OutputContent outputContent) {
		final JSpinner linesSpinner = new JSpinner() {
			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				return new Dimension(20, d.height);
			}

			@Override
			public Dimension getMinimumSize() {
				Dimension d = super.getMinimumSize();
				return new Dimension(20, d.height);
			}

			@Override
			public Dimension getMaximumSize() {
				Dimension d = super.getMaximumSize();
				return new Dimension(20, d.height);
			}
		};
		((SpinnerNumberModel) linesSpinner.getModel()).setMinimum(0);
		linesSpinner.setValue(outputContent.getMaxLines());
		linesSpinner
				.setToolTipText(I18nHandler.i18n
						.tr("Maximum number of rows to fetch"));
		// Writes the spinner's current value back, so both sides start from the same number.
		outputContent.setMaxLines((Integer) linesSpinner.getValue());
		linesSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				outputContent.setMaxLines((Integer) linesSpinner.getValue());
			}
		});
		outputContent
				.addOutputContentListener(new OutputContentListener() {
					@Override
					public void linesLimitChanged(OutputContentEvent e) {
						// This equality check breaks the feedback loop. setValue fires
						// stateChanged, which calls setMaxLines, which can fire this event again.
						if (((Integer) linesSpinner.getValue()).intValue() == e
								.getNewLinesLimit()) {
							return;
						}
						linesSpinner.setValue(e.getNewLinesLimit());
					}
				});
		return linesSpinner;
	}

	private void createConnectionList() {
		// The model is kept across rebuilds of the combo box.
		if (connectionComboBoxModel == null) {
			connectionComboBoxModel = new ConnectionComboBoxModel(this);
		}
		connectionList = new JComboBox(connectionComboBoxModel) {
			@Override
			public Dimension getPreferredSize() {
				Dimension prefSize = super.getPreferredSize();
				return new Dimension(200, prefSize.height);
			}
		};

		// The selector is shown only when more than one connection is open.
		connectionList.setVisible(getOpenConnections().size() > 1);

		connectionList.setRenderer(new ConnectionListCellRenderer());
		connectionList.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Swing fires DESELECTED for the old item and then SELECTED for the new one, and
				// both reach this listener. The executor therefore ends up with the newly selected
				// access. An item that is not an ExtDBAccess sets the access to null.
				ExtDBAccess access = null;
				if (e.getItem() instanceof ExtDBAccess) {
					access = (ExtDBAccess) e.getItem();
				}
				executor.setAccess(access);
			}
		});
		connectionList.setToolTipText(I18nHandler.i18n
				.tr("Access used for execute"));
		// The guard keeps a rebuilt combo box from registering a second pool listener.
		if (!connectionPoolListenerRegistered) {
			env.getConnectionPool().addConnectionPoolListener(this,
					connectionPoolListener);
			connectionPoolListenerRegistered = true;
		}
	}

	private void createSaveButton() {
		saveIcon.applyToButton(saveButton, getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension());
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Content selContent = getSelectedContent();
				if (selContent instanceof EditorContent) {
					((EditorContent) selContent).saveFile(false);
				}
			}
		});
	}

	private JMenuItem createConnectPopUpMenuItem(final Configuration configuration) {
		final JMenuItem item = new JMenuItem(configuration.toString());
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				performLogin((ConnectionProfile) configuration);
			}
		});
		return item;
	}

	/**
	 * Entries for accesses that are no longer connected are disabled and do nothing.
	 */
	private JMenuItem createDisconnectPopUpMenuItem(final ExtDBAccess access) {
		final JMenuItem item = new JMenuItem(access.getConfiguration().toString());
		if (access.isConnected()) {
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					closeAccess(null, access);
				}
			});
		} else {
			item.setEnabled(false);
		}
		return item;
	}

	private void createCutButton() {
		cutAction.putValue(Action.LARGE_ICON_KEY, cutIcon.getIcon(getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension()));
	}

	private void createCopyButton() {
		copyAction.putValue(Action.LARGE_ICON_KEY, copyIcon.getIcon(getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension()));
	}

	private void createPasteButton() {
		pasteAction.putValue(Action.LARGE_ICON_KEY, pasteIcon.getIcon(getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension()));
	}

	private Action cutAction = new CutAction();

	private Action copyAction = new CopyAction();

	private Action pasteAction = new PasteAction();

	/**
	 * Set when the window is detached. From then on updateState skips all updates.
	 */
	boolean detached = false;

	/**
	 * With no open connection the click does nothing, and with exactly one connection it closes
	 * that one. With more than one it offers a menu to choose from.
	 */
	private JButton createDisconnectButton(final Dimension dimension) {
		final JButton ret = new JButton();
		disconnectIcon.applyToButton(ret, dimension);
		ret.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final List openConnections = getOpenConnections();
				if (openConnections == null || openConnections.size() == 0) {
					return;
				} else if (openConnections.size() == 1) {
					try {
						final ExtDBAccess oldAccess = env.getConnectionPool()
								.getOldAccess(MainWindow.this, MainWindow.this);
						if (oldAccess != null) {
							// The request flag is set before closing, so the executor can tell a
							// requested disconnect from a dropped connection. Any failure in this
							// branch is swallowed.
							getExecutor(oldAccess).setDisconnectRequested(true);
							getExecutor(oldAccess).closeConnection(ret);
						}
					} catch (Exception ex) {
						return;
					}
				} else {
					final JPopupMenu menu = new JPopupMenu();
					for (ExtDBAccess access : (List<ExtDBAccess>) openConnections) {
						menu.add(createDisconnectPopUpMenuItem(access));
					}
					menu.show(ret, 0, ret.getHeight());
				}
			}
		});
		return ret;
	}

	/**
	 * If no profiles exist or none is shown, the login dialog opens directly. Otherwise a menu
	 * lists the shown profiles plus a Custom entry that opens the empty login.
	 */
	private JButton createCreateConnectionButton(final Dimension dimension) {
		final JButton ret = new JButton();
		connectIcon.applyToButton(ret, dimension);
		ret.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final List list = getEnvironment()
						.getConnectionPool().getConnectionPoolConfiguration()
						.subConfigurations();
				if (list == null
						|| getEnvironment().getConnectionPool()
								.getConnectionPoolConfiguration()
								.getNumberOfShownSubConfigurations() == 0) {
					performLogin(null);
					return;
				}

				final JPopupMenu menu = new JPopupMenu();
				for (Configuration configuration : (List<Configuration>) list) {
					if (configuration.isConfigurationShown()) {
						menu.add(createConnectPopUpMenuItem(configuration));
					}
				}
				menu.add(new JSeparator());
				final JMenuItem item = new JMenuItem(I18nHandler.i18n.tr("Custom"));
				menu.add(item);
				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						performLogin(null);
					}
				});

				menu.show(ret, 0, ret.getHeight());
			}

		});
		return ret;
	}

	private void bindExecutionButtonsToExecutor() {
		executor.addExecutorAccessListener(executorConnectionListener_updateState);
		executor.addExecutorListener(executionListener_updateState);
	}

	/**
	 * Queues a refresh on the dispatch thread and returns at once. The Thread object is used only
	 * as a Runnable and is never started.
	 */
	protected void updateStateAsync() {
		SwingUtilities.invokeLater(new Thread() {
			@Override
			public void run() {
				updateState();
			}
		});
	}

	/**
	 * Refreshes the connection list, the execution controls and the auto-commit menu on the event
	 * dispatch thread. A caller on another thread blocks until the refresh has run. Every call
	 * that gets past the detached check schedules its own flash five seconds later, so several
	 * calls in a row give several flashes.
	 */
	protected void updateState() {
		Thread runnable = new Thread() {
			@Override
			public void run() {
				// Once the window is detached, no control is touched.
				if (detached) {
					return;
				}
				connectionList.setEnabled(!executor.isExecuting());
				connectionList.repaint();

				updateExecutionButtons();
				StatusBar.buildAutoCommitMenuItems(autoCommitModeMenuItem,
						executor);

				// flash the task button after five seconds
				blinkTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						flashTaskButton();
					}
				}, 5000);
			}
		};

		// invokeAndWait must not be called on the dispatch thread itself, so in that case the
		// refresh runs inline.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InterruptedException e) {
				Util.dumpStackToFile(executor.getEnvironment(),
						executor.getOutput(), e);
			} catch (InvocationTargetException e) {
				Util.dumpStackToFile(executor.getEnvironment(),
						executor.getOutput(), e);
			}
	}

	/**
	 * Stop controls are enabled only while the executor is running, and the execute controls only
	 * when an editor is selected and the access is connected. Without an editor, the system
	 * monitor controls are left as they are.
	 */
	private void updateExecutionButtons() {
		if (!(getSelectedContent() instanceof EditorContent)) {

			if (DEBUG) {
				System.out.println("No editor");
			}
			// if no EditorContent is selected in the main window, all commands
			// are disabled
			executeButton.setEnabled(false);
			execSQLCmd.setEnabled(false);
			exportSelectedCmd.setEnabled(false);

			executeSelectionButton.setEnabled(false);
			execSelectedCmd.setEnabled(false);
			stopSQLCmd.setEnabled(false);
			stopButton.setEnabled(false);
		} else {
			// stop is only available while the executor is executing
			stopSQLCmd.setEnabled(false);
			stopButton.setEnabled(false);
			if (executor.isExecuting()) {
				if (DEBUG) {
					System.out
					.println("Executor is already running a command.");
				}
				executeButton.setEnabled(false);
				execSQLCmd.setEnabled(false);
				exportSelectedCmd.setEnabled(false);
				executeSelectionButton.setEnabled(false);
				execSelectedCmd.setEnabled(false);

				stopButton.setEnabled(true);
				stopSQLCmd.setEnabled(true);
			} else {
				ExtDBAccess access = executor.getAccess();
				if (access != null && access.isConnected()) {
					// if an access is present, and it is still connected,
					// then the execution can be performed.
					if (DEBUG) {
						System.out
								.println("All green - enable execute buttons.");
					}
					executeButton.setEnabled(true);
					enableSystemMonitor();
					execSQLCmd.setEnabled(true);

					boolean selectionExecutable = false;
					// The editor may have no text area yet. In that case selection-based commands
					// stay disabled.
					if (((EditorContent) getSelectedContent()).getEXAplusTextArea() != null) {
						selectionExecutable = ((EditorContent) getSelectedContent())
								.getEXAplusTextArea().isSelectionExecutable();
					}
					executeSelectionButton.setEnabled(selectionExecutable);
					execSelectedCmd.setEnabled(selectionExecutable);
					exportSelectedCmd.setEnabled(selectionExecutable);
				} else {
					if (DEBUG) {
						System.out.println("Not connected.");
					}

					executeButton.setEnabled(false);
					systemMonitorButton.setEnabled(false);
					systemMonitoring.setEnabled(false);
					execSQLCmd.setEnabled(false);
					exportSelectedCmd.setEnabled(false);
					executeSelectionButton.setEnabled(false);
					execSelectedCmd.setEnabled(false);
				}
			}

		}

	}

	/**
	 * Execute stays disabled until the first state refresh finds a connected access.
	 */
	private Component createExecuteButton() {
		executeIcon.applyToButton(executeButton, getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension());

		executeButton.setEnabled(false);
		executeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeBuffer();
			}
		});

		return executeButton;
	}

	private Component createExecuteSelectedButton() {
		executeSelectionIcon.applyToButton(executeSelectionButton,
				getEnvironment().getAppearanceConfiguration()
						.getMainToolBarDimension());

		executeSelectionButton.setEnabled(false);
		executeSelectionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeSelectedBuffer();
			}
		});

		return executeSelectionButton;

	}

	private void createOpenButton() {
		openIcon
				.applyToButton(openButton, getEnvironment()
						.getAppearanceConfiguration()
						.getMainToolBarDimension());
		openButton.setName("open button");
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFiles();
			}
		});
	}

	/**
	 * The file dialog is deferred to the dispatch thread. The load/save directory is updated for
	 * every chosen file, so the last file's folder wins. A missing or unreadable file is reported
	 * and the loop goes on with the rest.
	 */
	protected void openFiles() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				File[] files = ContentUtils.openFiles(MainWindow.this, env);
				if (files == null) {
					return;
				}
				for (File file : files) {
					env.getWindowConfiguration().setLoadSaveDir(
							file.getParent());
					if (!file.exists()) {
						JOptionPane.showMessageDialog(MainWindow.this,
								I18nHandler.i18n.tr("File {0} not found.", file.toString()),
								I18nHandler.i18n.tr("Error"),
								JOptionPane.ERROR_MESSAGE);
					} else if (!file.canRead()) {
						JOptionPane.showMessageDialog(MainWindow.this,
								I18nHandler.i18n.tr("Cannot read file {0}.",
										file.toString()),
										I18nHandler.i18n.tr("Error"),
										JOptionPane.ERROR_MESSAGE);
					} else {
						openFile(file, env.getWindowConfiguration()
								.getLoadSaveEncoding());
					}
				}
			}
		});
	}

	/**
	 * Paths are opened without a readability check. A missing file is still reported by openFile.
	 */
	public void openFiles(String[] paramFiles) {
		for (String strFile : paramFiles) {
			File file = new File(strFile);
			openFile(file, getEnvironment().getWindowConfiguration()
					.getLoadSaveEncoding());
		}
	}

	/**
	 * On success the file is added to the recent list, placed in the editor area, focused and
	 * scrolled to the start. On failure the new editor is detached.
	 */
	public void openFile(final File file, final String encoding) {
		if (!file.exists()) {
			JOptionPane.showMessageDialog(MainWindow.this,
					I18nHandler.i18n.tr("File {0} not found.", file.toString()),
					I18nHandler.i18n.tr("Error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		} else {

			final EditorContent editor = new EditorContent(MainWindow.this,
					env);
			editor.openFile(getContent(ContentType.Editor), file, encoding,
					new Runnable() {
						@Override
						public void run() {
							env.getWindowConfiguration().addRecentFile(file,
									encoding);
							addRightmostUppermost(mainExtComponent, editor);
							editor.requestFocusInWindow();
							editor.getEXAplusTextArea().setCaretPosition(0);
						}
					}, new Runnable() {
						@Override
						public void run() {
							editor.detach();
						}
					}, MainWindow.this);

		}
	}

	/**
	 * Makes a copy of orgButton for the given content. The copy takes the action listeners
	 * orgButton has at this moment; listeners added to orgButton later are not copied. The copy
	 * follows orgButton's enabled state only while the content is selected and stays disabled
	 * otherwise. Neither of its listeners is ever removed.
	 */
	private JButton createButtonWrapper(final Content content,
			final JButton orgButton) {
		final JButton button = new JButton();
		button.setFocusPainted(false);
		button.setIcon(orgButton.getIcon());
		button.setDisabledIcon(orgButton.getDisabledIcon());
		button.setRolloverIcon(orgButton.getRolloverIcon());
		ActionListener[] listeners = orgButton.getActionListeners();
		for (ActionListener listener : listeners) {
			button.addActionListener(listener);
		}
		orgButton.addPropertyChangeListener("enabled",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (getSelectedContent() == content) {
							button.setEnabled((Boolean) evt.getNewValue());
						}
					}
				});
		addContentSelectionListener(new ContentSelectionListener() {
			@Override
			public void selectionChanged(ContentSelectionEvent e) {
				if (e.getNewContent() == content) {
					button.setEnabled(orgButton.isEnabled());
				}
				// This check runs after the one above. If the previous and the new content are
				// both this content, the button ends up disabled.
				if (e.getPrevContent() == content) {
					button.setEnabled(false);
				}
			}
		});
		button.setEnabled(orgButton.isEnabled());
		if (getSelectedContent() != content) {
			button.setEnabled(false);
		}
		return button;
	}

	List<ContentSelectionListener> contentSelectionListeners = new ArrayList<ContentSelectionListener>();
	private Content selectedContent = null;

	public Content getSelectedContent() {
		return selectedContent;
	}

	public void addContentSelectionListener(ContentSelectionListener listener) {
		contentSelectionListeners.add(listener);
	}

	public void removeContentSelectionListener(ContentSelectionListener listener) {
		contentSelectionListeners.remove(listener);
	}

	/**
	 * Listeners must not add or remove listeners from inside selectionChanged. The ArrayList
	 * iteration would then throw ConcurrentModificationException.
	 */
	private void fireContentSelectionChanged(Content prev, Content cur) {
		final ContentSelectionEvent event = new ContentSelectionEvent(prev, cur);
		for (ContentSelectionListener listener : contentSelectionListeners) {
			listener.selectionChanged(event);
		}
	}

	/**
	 * Walks down split containers to the right pane of a horizontal split, or the top pane of a
	 * vertical one, and adds the content to the container found there. Any other component type is
	 * ignored.
	 */
	protected void addRightmostUppermost(ExtComponent _mainExtComponent,
			Content content) {
		if (_mainExtComponent instanceof ContentContainer) {
			((ContentContainer) _mainExtComponent).add(content);
			if (DEBUG) {
				Component component = content.getComponent();
				Component root = component;
				while (root.getParent() != null) {
					root = root.getParent();
				}
				System.out.println(content.getComponent().getClass()
						+ " has parent " + root.getClass());
				// In debug mode, content whose top ancestor is not this frame aborts with an
				// exception.
				if (!(root.equals((Component) MainWindow.this))) {
					throw new RuntimeException(content.getComponent()
							.getClass()
							+ " has parent " + root.getClass());
				}
			}
		} else if (_mainExtComponent instanceof SplitContainer) {
			SplitContainer splitComponent = (SplitContainer) _mainExtComponent;
			if (splitComponent.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
				addRightmostUppermost(splitComponent.getRight(), content);
			} else {
				addRightmostUppermost(splitComponent.getTop(), content);
			}
		}
	}

}
