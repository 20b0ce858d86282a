package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.meta.HierarchyInternalNode;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicComboPopup;
import org.xnap.commons.i18n.LocaleChangeListener;

public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine {

	public MainWindowExecutorController mainWindowExecutorController = new MainWindowExecutorController(this);
	IconProvider executeIcon = IconProviderUtils.getIconshockIconProvider("execution_execute");


	IconProvider executeSelectionIcon = IconProviderUtils.getIconshockIconProvider("execution_execute_selection");
	IconProvider stopIcon = IconProviderUtils.getIconshockIconProvider("execution_stop");
	protected JMenuItem currentSchemaMenuItem;
	WindowConfiguration windowConfiguration;
	protected JMenu autoCommitModeMenuItem;
	protected JMenu errorHandlingMenu;
	protected JMenuItem resultTablesMenuItem;
	protected JMenuItem copyColumnNames;
	protected JMenuItem copyResult;
	protected JMenuItem removeOldResult;
	protected JMenuItem maximumNumberToFetch;
	private JMenuItem execSQLCmd;
	private JMenuItem execSelectedCmd;
	private JMenuItem stopSQLCmd;
	private JMenuItem exportSelectedCmd;
	private JMenu actionMenu;
	EXAplusExecutor executor;

	private static String exaplus = "EXAplus";

	/**
	 * Builds the SQL menu with its execute, stop and export commands and the current schema,
	 * autocommit, error handling and result table submenus. The execute and export items start
	 * disabled.
	 */
	private JMenu createSQLMenu() {
		actionMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("S&QL");
		execSelectedCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Execute &Selection/Focused");
		execSelectedCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
		executeSelectionIcon.applyToButton(execSelectedCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		execSelectedCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeSelectedBuffer();
			}
		});
		execSelectedCmd.setEnabled(false);
		actionMenu.add(execSelectedCmd);
		execSQLCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Execute All");
		executeIcon.applyToButton(execSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		execSQLCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeBuffer();
			}
		});
		// Ctrl+Enter runs the selection; adding Shift runs the whole buffer.
		execSQLCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		execSQLCmd.setEnabled(false);
		actionMenu.add(execSQLCmd);
		stopSQLCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("St&op Current Execution");
		stopIcon.applyToButton(stopSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		stopSQLCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCommand();

			}
		});
		stopSQLCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
		actionMenu.add(stopSQLCmd);
		exportSelectedCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("E&xport Query To File");
		exportSelectedCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
		exportSelectedCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.exportSelectionToFile();
			}
		});
		exportSelectedCmd.setEnabled(false);
		actionMenu.add(exportSelectedCmd);

		actionMenu.add(new JSeparator());

		// Element 0 is the label; element 1, when present and not null, is the mnemonic key code.
		Object[] mnemonic = com.fenrovik.exaplus.multilang.I18nHandler.i18n.filterMnemonic("&Current Schema");
		currentSchemaMenuItem = new JMenu((String) mnemonic[0]) {

			JComboBox comboBox = new JComboBox();
			BasicComboPopup popupMenu = new BasicComboPopup(comboBox) {
				@Override
				public void show(Component invoker, int x, int y) {
					// Fixed width of 250, with the height of as many rows as the combo box allows
					// (10, set below). Setting minimum, maximum and preferred size alike keeps the
					// scroller at that size.
					final Dimension size = new Dimension(250, getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
					scroller.setMaximumSize(size);
					scroller.setPreferredSize(size);
					scroller.setMinimumSize(size);
					setSize(size);
					super.show(invoker, x, y);
				}
			};

			{
				comboBox.setMaximumRowCount(10);
				Field menufield;
				try {
					// replace the menu's own popup with the combo box popup
					menufield = JMenu.class.getDeclaredField("popupMenu");
					menufield.setAccessible(true);
					menufield.set(this, popupMenu);
					popupMenu.setInvoker(this);
					// JMenu's listener is tied to the popup it created itself, so a new one is
					// bound to the swapped-in popup.
					popupListener = new WinListener(popupMenu);

				} catch (Exception e) {
					e.printStackTrace();
				}
				comboBox.addActionListener(new ActionListener() {
					// Initialised when this listener is created, so it keeps the executor value
					// current while the menu is being built; a later reassignment of the field is
					// not seen here.
					ActionListener listener = StatusBar.buildComboPopupActionListener(executor, popupMenu,
							comboBox);

					@Override
					public void actionPerformed(ActionEvent e) {
						listener.actionPerformed(e);
						// Clearing the selected path closes the whole menu chain once a schema is
						// chosen.
						MenuSelectionManager.defaultManager().setSelectedPath(null);
					}
				});
			}


			@Override
			public JPopupMenu getPopupMenu() {
				try {
					final ExtDBAccess access = getExecutor().getAccess();
					if ((access == null) || !access.isConnected()) {
						return super.getPopupMenu();
					}
					final HierarchyInternalNode mainElement = access.getMetaInformationServer()
							.getMetaInformation().getMainElement();
					comboBox.setModel(StatusBar.buildComboModel(mainElement));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return super.getPopupMenu();
			}

		};
		if (mnemonic.length > 1 && mnemonic[1] != null) {
			int m = (Integer) mnemonic[1];
			currentSchemaMenuItem.setMnemonic(m);
		}
		IconProviderUtils.getIconshockIconProvider("enttity_relationship_model").
			applyToButton(currentSchemaMenuItem, IconProviderUtils.CONTEXT_MENU);
		currentSchemaMenuItem.setEnabled(false);
		actionMenu.add(currentSchemaMenuItem);

		autoCommitModeMenuItem =  com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&Autocommit Mode");
		autoCommitModeMenuItem.setEnabled(false);
		IconProviderUtils.getIconshockIconProvider("autocommit").
			applyToButton(autoCommitModeMenuItem, IconProviderUtils.CONTEXT_MENU);
		actionMenu.add(autoCommitModeMenuItem);
		// Passes the executor value present at build time.
		StatusBar.buildAutoCommitMenuItems(autoCommitModeMenuItem, executor);


		errorHandlingMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("E&rror Handling");
		errorHandlingMenu.addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				// Rebuilt on every opening, so the check marks follow the current configuration.
				buildErrorHandlingMenu();
			}

			@Override
			public void menuDeselected(MenuEvent e) { }

			@Override
			public void menuCanceled(MenuEvent e) { }

		});
		errorHandlingMenu.setEnabled(true);
		actionMenu.add(errorHandlingMenu);

		resultTablesMenuItem = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("Resul&t Tables");
		IconProviderUtils.getIconshockIconProvider("relation").applyToButton(resultTablesMenuItem, IconProviderUtils.CONTEXT_MENU);
		resultTablesMenuItem.setEnabled(true);

		copyColumnNames = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Copy");
		copyColumnNames.setEnabled(false);
		copyColumnNames.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getOutputContent().copy();
			}
		});
		copyResult = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Copy with column names");
		copyResult.setEnabled(false);
		copyResult.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getOutputContent().copyWithColumnNames();
			}
		});
		getOutputContent().getTabbedOutput().addSelectedTabChangedListener(selectedOutputTabChanged);
		getOutputContent().getTabbedOutput().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A null new "ancestor" means the tabbed output left the component tree, so
				// nothing is left to copy from.
				if (evt.getPropertyName().equals("ancestor")) {
					if (evt.getNewValue() == null) {
						copyColumnNames.setEnabled(false);
						copyResult.setEnabled(false);
					}
				}

			}
		});
		resultTablesMenuItem.add(copyColumnNames);
		resultTablesMenuItem.add(copyResult);

		removeOldResult = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&Format of result tables");
		removeOldResult.setEnabled(true);
		updateRemoveOldResult();

		resultTablesMenuItem.add(removeOldResult);

		maximumNumberToFetch = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Maximum number of rows to fetch");
		maximumNumberToFetch.setEnabled(true);
		maximumNumberToFetch.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The spinner is the dialog's content, and the dialog uses the plain message type.
				JOptionPane.showMessageDialog(MainWindow.this, createLinesSpinner(getOutputContent()),
						com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Result limit"), JOptionPane.PLAIN_MESSAGE);
			}

		});
		resultTablesMenuItem.add(maximumNumberToFetch);

		actionMenu.add(resultTablesMenuItem);
		return actionMenu;
	}
	/**
	 * Builds three submenus, each with one item per WheneverAction. The item matching the
	 * configured action starts checked.
	 */
	private void buildErrorHandlingMenu() {
		// Clears the previous items; without this, every opening would append another full set.
		errorHandlingMenu.removeAll();

		JMenu errorHandlingForAllMenu = new JMenu(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("All Errors"));
		errorHandlingMenu.add(errorHandlingForAllMenu);
		errorHandlingMenu.add(new JSeparator());

		JMenu errorHandlingForSqlMenu = new JMenu(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("SQL-Error"));
		errorHandlingMenu.add(errorHandlingForSqlMenu);

		JMenu errorHandlingForOsMenu = new JMenu(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("OS-Error"));
		errorHandlingMenu.add(errorHandlingForOsMenu);

		// The group allows only one checked action within the OS-Error submenu.
		ButtonGroup osGroup = new ButtonGroup();

		for (WindowConfiguration.WheneverAction wa : WindowConfiguration.WheneverAction.values()) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(wa.getText(), wa == windowConfiguration.getOnOsError());
			osGroup.add(item);
			errorHandlingForOsMenu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The mode is not changed during execution; only the message is shown.
					if (executor.isExecuting()) {
						JOptionPane.showMessageDialog(errorHandlingMenu, com.fenrovik.exaplus.multilang.I18nHandler.i18n.
								tr("Cannot change error handling mode while executing."),
								com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Could not change error handling mode."), JOptionPane.ERROR_MESSAGE);
					} else
						executor.setOsErrorAction(wa.getIntValue());
				}
			});
		}

		ButtonGroup sqlGroup = new ButtonGroup();

		for (WindowConfiguration.WheneverAction wa : WindowConfiguration.WheneverAction.values()) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(wa.getText(), wa == windowConfiguration.getOnSqlError());
			sqlGroup.add(item);
			errorHandlingForSqlMenu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (executor.isExecuting()) {
						JOptionPane.showMessageDialog(errorHandlingMenu, com.fenrovik.exaplus.multilang.I18nHandler.i18n.
								tr("Cannot change error handling mode while executing."),
								com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Could not change error handling mode."), JOptionPane.ERROR_MESSAGE);
					} else
						executor.setSqlErrorAction(wa.getIntValue());
				}
			});
		}

		ButtonGroup bothGroup = new ButtonGroup();

		for (WindowConfiguration.WheneverAction wa : WindowConfiguration.WheneverAction.values()) {
			// Checked only when the SQL and OS actions agree. Otherwise no item in "All Errors"
			// starts checked.
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(wa.getText(),
					(wa == windowConfiguration.getOnSqlError()) && (wa == windowConfiguration.getOnOsError()));
			bothGroup.add(item);
			errorHandlingForAllMenu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (executor.isExecuting()) {
						JOptionPane.showMessageDialog(errorHandlingMenu, com.fenrovik.exaplus.multilang.I18nHandler.i18n.
								tr("Cannot change error handling mode while executing."),
								com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Could not change error handling mode."), JOptionPane.ERROR_MESSAGE);
					} else {
						// One choice applies the same action to both error kinds.
						executor.setOsErrorAction(wa.getIntValue());
						executor.setSqlErrorAction(wa.getIntValue());
					}
				}
			});
		}
	}

	private void updateRemoveOldResult() {
		// Clears the old entries before they are rebuilt, so repeated calls do not stack
		// duplicates.
		removeOldResult.removeAll();
		StatusBar.buildRemoveOldMenuItems(removeOldResult, executor, windowConfiguration, true);
	}

}
