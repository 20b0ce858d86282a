/*
 * Builds the status bar at the bottom of the window. It shows connection state, the current user
 * and schema, the autocommit mode, the result table format, a row-fetch limit, the cursor position
 * and JVM memory use. The constructor stores its collaborators and registers on the window
 * configuration. It then calls setUp, which registers on the executor, output content, position
 * device and locale manager, and lays the fields out left to right. Connection events reach
 * updateConnectionState, updateSchemaName, updateUserName and updateAutocommitMode, and each of
 * these reads the executor's current access. Clicking a field opens a popup from the static
 * builders, which runs SQL or changes settings through that executor, and detach undoes the
 * registrations and stops the memory timer.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.AutocommitMode;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.TransactionStateEvent;
import com.fenrovik.connectionpool.events.TransactionStateListener;
import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.StringVariable;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationListener;
import com.fenrovik.exaplus.executor.ExecutorConnectionListener;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.OutputContentEvent;
import com.fenrovik.exaplus.gui.content.OutputContentListener;
import com.fenrovik.exaplus.gui.content.databaseBrowser.FilterSettings;
import com.fenrovik.exaplus.gui.content.databaseBrowser.HierarchyTreeModel;
import com.fenrovik.exaplus.gui.utils.ArrowIcon;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyEnum;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.MetaInformation;
import com.fenrovik.meta.MetaInformationEvent;
import com.fenrovik.meta.MetaInformationListener;
import com.fenrovik.meta.MetaInformationServer;
import com.fenrovik.meta.SessionInformation;
import com.fenrovik.meta.SessionInformationEvent;
import com.fenrovik.meta.SessionInformationListener;
import com.fenrovik.meta.exasolution.EXASolutionDatabase;
import com.fenrovik.meta.exasolution.EXASolutionSchema;
import com.fenrovik.meta.exasolution.IdentifierUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Painter;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboPopup;

import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * This is the panel containing several informations. It occours on the bottom.
 */
public class StatusBar extends JPanel {

	//Icons for display in the status bar
	
	static final IconProvider connectedIcon = IconProviderUtils.getIconshockIconProvider("connect_status_circle_green");
	static final IconProvider disconnectedIcon = IconProviderUtils.getIconshockIconProvider("connect_status_circle_red4");
	static final IconProvider encConnectedIcon = IconProviderUtils.getIconshockIconProvider("encrypted_connection_1");

	static final IconProvider editorIcon = IconProviderUtils.getIconshockIconProvider("editor_new");
	static final IconProvider userIcon = IconProviderUtils.getIconshockIconProvider("user");
	static final IconProvider schemaIcon = IconProviderUtils.getIconshockIconProvider("enttity_relationship_model");
	static final IconProvider autocommitIcon = IconProviderUtils.getIconshockIconProvider("autocommit");
	static final IconProvider limitIcon = IconProviderUtils.getIconshockIconProvider("row_limit");
	static final IconProvider cleanMemory = IconProviderUtils.getIconshockIconProvider("trash");
	/**
	 * Unlike the static providers above, this one is created per instance; it decorates the result
	 * format field.
	 */
	IconProvider eraseIcon = IconProviderUtils.getIconshockIconProvider("relation");
	
	/**
	 * Decorates its JComponent part with a status icon.
	 *
	 */
	class IconBorderPanel extends JPanel {
		/**
		 * Holds the icon on the west side. With no provider it is an empty label that is never
		 * added, so tool tip and mouse listener calls on it still succeed but have no visible
		 * effect.
		 */
		final JLabel label;
		final JComponent component;
		public IconBorderPanel(IconProvider iconProvider, JComponent c) {
			this(iconProvider, c, 0, 0);
		}
		/**
		 * The two offsets shift only the icon's painting. The graphics are translated before
		 * painting and translated back afterwards so later painting on the same Graphics is not
		 * displaced; for example (-1, -1) draws the icon one pixel up and one pixel left.
		 */
		public IconBorderPanel(IconProvider iconProvider, JComponent c, int imageAdjust_OffsetY, int imageAdjust_OffsetX) {
			this.component = c;
			this.setLayout(new BorderLayout());
			if (iconProvider != null) {
				label = new JLabel(iconProvider.getIcon(new Dimension(16, 16))) {
					@Override
					public void paint(Graphics g) {
						if ((imageAdjust_OffsetX != 0) || (imageAdjust_OffsetY != 0)) {
							g.translate(imageAdjust_OffsetX, imageAdjust_OffsetY);
						}
						super.paint(g);
						if ((imageAdjust_OffsetX != 0) || (imageAdjust_OffsetY != 0)) {
							g.translate(-imageAdjust_OffsetX, -imageAdjust_OffsetY);
						}
					}
				};
				// Eight pixels of padding on the left and two on the right separate the icon from
				// the bevel and from the wrapped component.
				label.setBorder(new EmptyBorder(0, 8, 0, 2));
				// The tool tip is copied only once here, so updateToolTip must be called after the
				// component's tool tip changes, as the locale listener does.
				label.setToolTipText(c.getToolTipText());
				add(label, BorderLayout.WEST);
			} else {
				label = new JLabel() {
					@Override
					public void paint(Graphics g) {
						if ((imageAdjust_OffsetX != 0) || (imageAdjust_OffsetY != 0)) {
							g.translate(imageAdjust_OffsetX, imageAdjust_OffsetY);
						}
						super.paint(g);
						if ((imageAdjust_OffsetX != 0) || (imageAdjust_OffsetY != 0)) {
							g.translate(-imageAdjust_OffsetX, -imageAdjust_OffsetY);
						}
					}
				};
			}
			// The wrapped component goes to BorderLayout.CENTER, so it receives all width the icon
			// does not use.
			add(c);
		}
		
		public void addIconMouseListener(MouseListener listener) {
			label.addMouseListener(listener);
		}
		public void updateToolTip() {
			label.setToolTipText(component.getToolTipText());
		}
		/**
		 * Replaces the icon at the same 16x16 size; a non-null provider is required because
		 * getIcon is called on it directly.
		 */
		public void updateIcon(IconProvider iconProvider) {
			label.setIcon(iconProvider.getIcon(new Dimension(16, 16)));
		}
		
	} 

	/**
	 * The status bar fields have a special decoration. It contains a label with
	 * a string value.
	 * 
	 */
	public class StatusBarField extends JPanel {
		private JLabel label;

		/**
		 * Constructor of the fields.
		 * 
		 * @param text
		 *            Initial text of the field
		 * @param drawDownArrow
		 *            Draws a small arrow on right side of the field. Used for
		 *            showing a dropdownmenu when clicking on the field.
		 */
		public StatusBarField(String text, boolean drawDownArrow) {
			// The text label fills the field, and the optional arrow sits at its east edge.
			setLayout(new BorderLayout());
			label = new JLabel(text);
			add(label);

			if (drawDownArrow) {
				// The arrow is an ArrowIcon pointing UP, filled with the look and feel's
				// controlDkShadow colour.
				ArrowIcon upIcon = new ArrowIcon(ArrowIcon.UP);
				upIcon.fillColour = UIManager.getColor("controlDkShadow");
				add(new JLabel(upIcon), BorderLayout.EAST);
			}

			// setupComponent gives every field the same bevel, height and font as the row-limit
			// editor.
			setupComponent(this);
		}

		/**
		 * Set the label of the field.
		 * 
		 * @param text
		 *            Text to set
		 */
		public void setText(String text) {
			label.setText(text);
		}

		/**
		 * Current label text of the field
		 * 
		 * @return
		 */
		public String getText() {
			return label.getText();
		}

		/**
		 * Returns a pointer to the label of the field.
		 * 
		 * @return
		 */
		public JLabel getLabel() {
			return label;
		}
	}

	/**
	 * Set some details on a component. Border, size, ...
	 * 
	 * @param c
	 */
	protected static void setupComponent(JComponent c) {
		// The preferred width of 50 is only a baseline; the GridBag weights in setUp decide how
		// extra width is shared among the fields.
		c.setBorder(new BevelBorder(BevelBorder.LOWERED));
		c.setPreferredSize(new Dimension(50, 18));
		c.setFont(new Font("Dialog", Font.PLAIN, 12));
	}

	/**
	 * Fields show " - " until a connection or cursor event supplies a value. The schema field
	 * draws an arrow because clicking it opens the schema chooser.
	 */
	private StatusBarField position = new StatusBarField(" - ", false);
	private StatusBarField schemaName = new StatusBarField(" - ", true);
	private StatusBarField userName = new StatusBarField(" - ", false);
	private JLabel connectionStatusIcon = new JLabel();
	/**
	 * The field starts from the default mode's name with only its first letter capitalised, until
	 * updateAutocommitMode reads the real mode.
	 */
	private StatusBarField autoCommit = new StatusBarField(formatAutoCommitString(AutocommitMode.getDefault().toString()), true);
	/**
	 * This initial text is replaced in setUp with the label of the configured output mode.
	 */
	private StatusBarField oldResultBehaviour = new StatusBarField(I18nHandler.i18n.tr("Yes"), true);

	/**
	 * Bytes per megabyte, used to turn Runtime figures into whole MB by integer division.
	 */
	private int mb = 1024 * 1024;
	Runtime runtime = Runtime.getRuntime();
	/**
	 * Captured once. For example, 2147483648 bytes divided by 1048576 gives 2048 MB.
	 */
	private long maxMemory = runtime.maxMemory() / mb;

	private JProgressBar usedMemory;

	/**
	 * Cleared to null in detach.
	 */
	ExecutorHolder executorHolder;
	final PositionDevice positionDevice;
	/**
	 * Assigned in setUp from the holder. The update methods and popups dereference it directly, so
	 * they rely on setUp having run first.
	 */
	EXAplusExecutor executor;
	
	/**
	 * Keeps the result format field in step with the configuration. Only the value named
	 * outputMode, compared case-insensitively, is acted on, and recent-file changes are ignored.
	 */
	protected WindowConfigurationListener eraseOldOutputListener = new WindowConfigurationListener() {
		@Override
		public void recentFilesChanged(WindowConfigurationEvent e) {
			// not interesting
		}

		@Override
		public void valueChanged(WindowConfigurationEvent e) {
			if (e.getValueName().equalsIgnoreCase("outputMode")) {
				oldResultBehaviour.setText(windowConfiguration.getOutputMode().i18n());
			}
		}
	};

	/**
	 * Transaction state events only re-read the autocommit mode. This listener is added to each
	 * new access and removed from the old one in accessChanged and in detach.
	 */
	protected TransactionStateListener transactionStateListener = new TransactionStateListener() {
		@Override
		public void stateChanged(TransactionStateEvent evt) {
			updateAutocommitMode();
		}
	};

	// weak pointers to facilitate unregistering of listeners
		WeakReference<SessionInformation> sessionInformationListener_sessionInformation = null;
		/**
		 * Refreshes the schema field when the session's position changes. It is registered with
		 * the session information held in the weak reference above.
		 */
		SessionInformationListener sessionInformationListener = new SessionInformationListener() {
			@Override
			public void positionChanged(SessionInformationEvent e) {
				updateSchemaName();
			}
		};

		/**
		 * Weak reference to the server that metaInformationListener is registered with. It lets a
		 * replaced server be found and unregistered without the bar keeping that server reachable.
		 */
		WeakReference<MetaInformationServer> metaInformationListener_metaInformationServer = null;
		/**
		 * Only hierarchy changes affect the schema label; all table and view events are ignored.
		 */
		MetaInformationListener metaInformationListener = new MetaInformationListener() {

			@Override
			public void hierarchyChanged(MetaInformationEvent evt) {
				updateSchemaName();
			}

			@Override
			public void tabledAltered(MetaInformationEvent e) {
			}

			@Override
			public void tableCreated(MetaInformationEvent e) {
			}

			@Override
			public void tableDroped(MetaInformationEvent e) {
			}

			@Override
			public void tableRenamed(MetaInformationEvent e) {
			}

			@Override
			public void viewAltered(MetaInformationEvent e) {
			}

			@Override
			public void viewCreated(MetaInformationEvent e) {
			}

			@Override
			public void viewDroped(MetaInformationEvent e) {
			}

			@Override
			public void viewRenamed(MetaInformationEvent e) {
			}
		};

	/**
	 * Follows the executor's access: it moves the transaction listener from the old access to the
	 * new one, attaches the meta listeners to the new access, and refreshes everything shown.
	 */
	private ExecutorConnectionListener executorConnectorListener = new ExecutorConnectionListener() {
		@Override
		public void accessChanged(ExtDBAccess oldAccess, ExtDBAccess newAccess) {	
			if (oldAccess != null) {
				oldAccess.removeTransactionStateListener(transactionStateListener);
				updateSchemaName();
				updateUserName();
			}
			if (newAccess != null) {
				newAccess.addTransactionStateListener(transactionStateListener);
				// Attaching only registers when the new access is already connected; otherwise
				// stateChanged calls the same method once the connection state changes.
				attachMetaInformationToAccess(newAccess);

				updateSchemaName();
				updateUserName();
			}
			// Runs in every case, so a null new access still resets the icon, the name fields and
			// autocommit.
			updateConnectionState();
		}

		// Moves both meta listeners so they stay registered with the access's current session
		// information and meta server, tracked by the weak references. When disconnected, it
		// removes them and clears the references. The method is synchronized on the listener
		// object because both accessChanged and stateChanged call it.
		private synchronized void attachMetaInformationToAccess(ExtDBAccess access) {
			if (access.isConnected()) {
				MetaInformationServer metaInformationServer = access.getMetaInformationServer();
				// With no server yet there is nothing to attach, and any existing registrations
				// are left untouched.
				if (metaInformationServer == null)
					return;
				if (metaInformationServer.getSessionInformation()!=null) {
					SessionInformation sessionInformation_ = (sessionInformationListener_sessionInformation == null) ? null
							: sessionInformationListener_sessionInformation.get();
					SessionInformation sessionInformation = metaInformationServer.getSessionInformation();
					// Compared by identity: if the session information is the same object,
					// registering again is skipped, so the listener is not added twice.
					if (sessionInformation_ != sessionInformation) {
						if (sessionInformation_ != null)
							sessionInformation_.removeSessionInformationListener(sessionInformationListener);
						sessionInformation.addSessionInformationListener(sessionInformationListener);
						sessionInformationListener_sessionInformation = new WeakReference<SessionInformation>(
								sessionInformation);
					}
				}

				// Same swap as for the session information. A cleared or never-set reference reads
				// as null, so then only the new server is registered.
				MetaInformationServer metaInformationServer_ = (metaInformationListener_metaInformationServer == null) ? null : metaInformationListener_metaInformationServer
						.get();
				if (metaInformationServer_ != metaInformationServer) {
					if (metaInformationServer_ != null)
						metaInformationServer_.removeMetaInformationListener(metaInformationListener);
					metaInformationServer.addMetaInformationListener(metaInformationListener);
					metaInformationListener_metaInformationServer = new WeakReference<MetaInformationServer>(
							metaInformationServer);
				}
			} else {
				// Disconnected: both listeners are removed and the references cleared, so a later
				// connect registers afresh even with the same objects.
				SessionInformation sessionInformation_ = (sessionInformationListener_sessionInformation == null) ? null
						: sessionInformationListener_sessionInformation.get();
				if (sessionInformation_ != null) {
					sessionInformation_.removeSessionInformationListener(sessionInformationListener);
					sessionInformationListener_sessionInformation = null;
				}

				MetaInformationServer metaInformationServer_ = (metaInformationListener_metaInformationServer == null) ? null
						: metaInformationListener_metaInformationServer.get();
				if (metaInformationServer_ != null) {
					metaInformationServer_.removeMetaInformationListener(metaInformationListener);
					metaInformationListener_metaInformationServer = null;
				}
			}
		}

		@Override
		public void stateChanged(ConnectionStateEvent cse) {
			ConnectionState oldState = cse.getOldState();
			updateConnectionState();

			attachMetaInformationToAccess(cse.getSource());
		}

		@Override
		public void reconnected(ExtDBAccess newAccess) {
		}
	};
	final WindowConfiguration windowConfiguration;

	/**
	 * Background colours for enabled and disabled fields. They are copied from the look and feel's
	 * list and label backgrounds into plain opaque Colors through their RGB values.
	 */
	private Color bgEnabled = new Color(UIManager.getColor("List.background").getRGB());
	private Color bgDisabled = new Color(UIManager.getColor("Label.background").getRGB());
	/**
	 * A double click requests garbage collection. The displayed figure only changes at the next
	 * memory timer tick.
	 */
	private MouseListener usedMemoryMouseListener = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2)
				runtime.gc();
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

	};

	/**
	 * Opens the schema chooser on a left click or on the platform popup trigger. Some platforms
	 * report the trigger on press and others on click, hence the checks in both mouseClicked and
	 * mousePressed.
	 */
	private MouseListener schemaNameMouseListener = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				showPopup();
			} else if (e.isPopupTrigger()) {
				showPopup();
			}
		}

		// Returns without showing anything when the field is disabled, when there is no access,
		// meta server or meta information, or when reading the hierarchy throws
		// ConnectionException.
		private void showPopup() {
			if (!schemaName.isEnabled()) {
				return;
			}
			HierarchyInternalNode db = null;
			ExtDBAccess access = executor.getAccess();
			if (access == null) {
				return;
			}
			MetaInformationServer metaInformationServer = access.getMetaInformationServer();
			if (metaInformationServer == null) {
				return;
			}
			MetaInformation metaInformation = metaInformationServer.getMetaInformation();
			if (metaInformation == null) {
				return;
			}
			BasicComboPopup popupMenu;
			try {
				popupMenu = buildComboPopupMenu(metaInformation.getMainElement(), executor);
			} catch (ConnectionException ce) {
				return;
			}
			// Requested at (0, 0) of the field, but the popup's show override moves it up by its
			// own height, so it opens above the status bar.
			popupMenu.show(schemaName, 0, 0);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}
	};

	/**
	 * Recursively fills the menu with the node's children at hierarchy levels marked as positions,
	 * sorted alphanumerically. A child whose recursion yields a non-empty submenu becomes a JMenu,
	 * and one that yields nothing becomes a clickable item. Children that are not internal nodes
	 * are skipped.
	 */
	public static void buildMenu(HierarchyInternalNode node,
			final JComponent menu, final EXAplusExecutor executor) throws ConnectionException {
		// The double cast through a raw Set treats the sub-hierarchy set as HierarchyEnum values.
		for (HierarchyEnum o : (Set<HierarchyEnum>) (Set) ((HierarchyEnum) (node.getType())).subHierarchy()) {
			HierarchyEnum eo = (HierarchyEnum) o;
			if (!eo.isPosition())
				continue;

			Iterable<?> hierarchyNodes = HierarchyTreeModel.sort(node.getSubElements((Enum) eo), FilterSettings.SortType.ALPHANUMERIC);
			for (Object sortedNode : hierarchyNodes) {
				HierarchyNode subNode = (HierarchyNode) sortedNode;
				if (subNode instanceof HierarchyInternalNode) {
					JMenu subMenu = new JMenu();
					HierarchyInternalNode subHierarchyInternalNode = (HierarchyInternalNode) subNode;
					buildMenu(subHierarchyInternalNode, subMenu, executor);

					if (subMenu.getComponentCount() > 0) {
						menu.add(subMenu);
					} else {
						final HierarchyNode fSubNode = subNode;
						// The label is built with string concatenation, so a null name appears as
						// "null".
						JMenuItem menuItem = new JMenuItem("" + subNode.getName());
						menu.add(menuItem);
						menuItem.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Refuses to switch while a statement runs. Otherwise only schema
								// nodes issue open schema, with the name quoted by IdentifierUtils
								// when it needs quoting; other node types do nothing when clicked.
								if(executor.isExecuting()){
									JOptionPane.showMessageDialog(menu, I18nHandler.i18n.tr("Cannot change the schema while executing."), I18nHandler.i18n.tr("Could not change schema."), JOptionPane.ERROR_MESSAGE);
									return;
								}
								if (fSubNode instanceof EXASolutionSchema)
									executor.executeText(null, "open schema " + IdentifierUtils.quoteIfNeccessary(fSubNode.getName()) + ";");
							}
						});

					}
				}
			}
		}
	}

	/**
	 * Flat counterpart of buildMenu. It visits one level only and adds the names of internal child
	 * nodes at position levels in alphanumeric order. The model stays empty when the node has no
	 * such children.
	 */
	public static DefaultComboBoxModel buildComboModel(HierarchyInternalNode node)throws ConnectionException{
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(); 
		
		for (HierarchyEnum o : (Set<HierarchyEnum>) (Set) ((HierarchyEnum) (node.getType())).subHierarchy()) {
			HierarchyEnum eo = (HierarchyEnum) o;
			if (!eo.isPosition())
				continue;

			Iterable<?> hierarchyNodes = HierarchyTreeModel.sort(node.getSubElements((Enum) eo), FilterSettings.SortType.ALPHANUMERIC);
			for (Object sortedNode : hierarchyNodes) {
				HierarchyNode subNode = (HierarchyNode) sortedNode;
				if (subNode instanceof HierarchyInternalNode) {
					comboBoxModel.addElement(subNode.getName());
				}
			}
		}
		
		return comboBoxModel;
	}
	
	/**
	 * Reads the combo's selected item, builds the open schema statement, and runs it on a new
	 * thread so the caller is not blocked. The popup is hidden at once without waiting, and the
	 * executing check happens inside the thread.
	 */
	static ActionListener buildComboPopupActionListener(
			final EXAplusExecutor executor,
			final BasicComboPopup popup,
			final JComboBox jComboBox)
	{
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// For a selected name S this yields "open schema " followed by S, quoted if
				// IdentifierUtils requires it, followed by ";".
				final String sqlTxt = "open schema "
					+ IdentifierUtils.quoteIfNeccessary(
						jComboBox.getSelectedItem().toString())
					+ ";";
				new Thread() {
					@Override
					public void run() {
						if(executor.isExecuting()){
							JOptionPane.showMessageDialog(popup, I18nHandler.i18n.tr("Cannot change the schema while executing."), I18nHandler.i18n.tr("Could not change schema."), JOptionPane.ERROR_MESSAGE);
							return;
						}
						executor.executeText(null, sqlTxt);
					}
				}.start();
				popup.setVisible(false);
			}
		};
	}
	/**
	 * The JComboBox is never shown; it only holds the model and the selection for the popup.
	 * Choosing a row in the popup selects it in the combo, which fires the action listener that
	 * opens the schema.
	 */
	public static BasicComboPopup buildComboPopupMenu(
		HierarchyInternalNode node, final EXAplusExecutor executor)
	throws ConnectionException
	{
		DefaultComboBoxModel model = buildComboModel(node);
		JComboBox jComboBox = new JComboBox<>();
		// Ten rows sets the popup height through getPopupHeightForRowCount, while the width is
		// fixed at 150 pixels in show.
		jComboBox.setMaximumRowCount(10);
		
		BasicComboPopup resultPopup =
			new BasicComboPopup(jComboBox) {
				@Override
				public void show(Component invoker, int x, int y) {
					// Sets the scroller's minimum, preferred and maximum size to 150 wide by the
					// height of ten rows, so layout cannot resize it. It then shows the popup that
					// height above the requested y, placing the list above the invoker.
					Dimension popupSize =
						new Dimension(
							150,
							getPopupHeightForRowCount
								(comboBox.getMaximumRowCount()));
					scroller.setMaximumSize(popupSize);
					scroller.setPreferredSize(popupSize);
					scroller.setMinimumSize(popupSize);
					super.show(invoker, x,
						y - getPopupHeightForRowCount
							(comboBox.getMaximumRowCount()));
				}
			};
			
		jComboBox.setModel(model);
		jComboBox.addActionListener(
			buildComboPopupActionListener(executor, resultPopup, jComboBox));
		
		return resultPopup;
	}
	
	
	/**
	 * Handles clicks and popup triggers the same way as the schema field. The menu is rebuilt on
	 * every open, so its check mark reflects the current mode.
	 */
	private MouseListener autoCommitMouseListener = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				showPopup();
			} else if (e.isPopupTrigger()) {
				showPopup();
			}
		}

		private void showPopup() {
			if (!autoCommit.isEnabled()) {
				return;
			}

			JPopupMenu popupMenu = new JPopupMenu();
			buildAutoCommitMenuItems(popupMenu, executor);

			// A negative y equal to the popup's preferred height makes it open directly above the
			// field.
			popupMenu.show(autoCommit, 0, -popupMenu.getPreferredSize().height);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}
	};

	/**
	 * Same click handling as the other fields. The items are built with markSelected false, so
	 * none of them is shown checked.
	 */
	private MouseListener oldResultBehaviourMouseListener = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				showPopup();
			} else if (e.isPopupTrigger()) {
				showPopup();
			}
		}

		private void showPopup() {
			if (!oldResultBehaviour.isEnabled()) {
				return;
			}

			JPopupMenu popupMenu = new JPopupMenu();
			buildRemoveOldMenuItems(popupMenu, executor, windowConfiguration, false);
			popupMenu.show(oldResultBehaviour, 0, -popupMenu.getPreferredSize().height);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}
	};

	/**
	 * Disables the field when there is no access, when the state is not OPEN, or when reading the
	 * mode throws. The popups check isEnabled, so a disabled field opens no menu, and the text is
	 * left unchanged in these cases. Otherwise the current int mode is turned into its enum
	 * through getEnumFromInt and shown formatted.
	 */
	protected void updateAutocommitMode() {
		if (executor.getAccess() == null) {
			autoCommit.setEnabled(false);
			autoCommit.setBackground(bgDisabled);
			return;
		}
		if (executor.getAccess().getConnectionState() != ConnectionState.OPEN) {
			autoCommit.setEnabled(false);
			autoCommit.setBackground(bgDisabled);
			return;
		}
		autoCommit.setEnabled(true);
		autoCommit.setBackground(bgEnabled);
		try {
			autoCommit.setText(formatAutoCommitString(AutocommitMode.getEnumFromInt(
					executor.getAccess().getAutocommitMode()).toString()));
		} catch (SQLException se) {
			autoCommit.setEnabled(false);
			autoCommit.setBackground(bgDisabled);
		}
	}

	/**
	 * Adds one check box item per OutputMode value, in declaration order. Selecting an item stores
	 * that mode in the configuration, whose listener then updates the status bar text. With
	 * markSelected true, the item matching the configured mode starts checked.
	 */
	public static void buildRemoveOldMenuItems(JComponent component, final EXAplusExecutor executor,
			final WindowConfiguration windowConfiguration, boolean markSelected) {

		for (final WindowConfiguration.OutputMode outputMode : WindowConfiguration.OutputMode.values()) {
			JMenuItem removeOldItem = new JCheckBoxMenuItem(outputMode.i18n());
			component.add(removeOldItem);
			removeOldItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					windowConfiguration.setOutputMode(outputMode);
				}
			});
			if (markSelected) {
				removeOldItem.setSelected(windowConfiguration.getOutputMode() == outputMode);
			}
		}

	}

	/**
	 * Appends all autocommit menu items to the given popup menu
	 * @param popupMenu
	 */
	public static void buildAutoCommitMenuItems(final JComponent popupMenu, final EXAplusExecutor executor) {
		// Cleared first so the same component can be refilled each time without duplicating items.
		popupMenu.removeAll();
		final AutocommitMode modes[] = AutocommitMode.values();
		// Zero is also the fallback when there is no executor or access, or when reading fails. In
		// that case the mode whose int is 0 is shown checked.
		int currAutocommitMode = 0;
		try {
			if ((executor != null) && (executor.getAccess()!=null))
				currAutocommitMode = executor.getAccess().getAutocommitMode();
		} catch (SQLException e) {
			// keep the default mode 0
		}
		for (int i = 0; i < modes.length; i++) {
			final AutocommitMode mode = modes[i];
			JMenuItem menuItem;
			// The current mode becomes a checked check box item; all other modes are plain items.
			if (mode.toInt() == currAutocommitMode) {
				menuItem = new JCheckBoxMenuItem(formatAutoCommitString(mode.toString()), true);
			} else {
				menuItem = new JMenuItem(formatAutoCommitString(mode.toString()));
			}

			popupMenu.add(menuItem);
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(executor.isExecuting()){
						JOptionPane.showMessageDialog(popupMenu, I18nHandler.i18n.tr("Cannot change autocommit mode while executing."), I18nHandler.i18n.tr("Could not change autocommit mode."), JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Setting the mode whose int is 1 is refused while the executor recovers
					// connections; the message calls this autocommit off.
					if (mode.toInt() == 1 && executor.isRecoverConnections()) {
						JOptionPane.showMessageDialog(popupMenu, I18nHandler.i18n.tr("Recovery of connections is on, autocommit off is not allowed."), I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					// SwingWorker.run executes doInBackground on the calling thread, here the
					// event thread, so the mode change finishes before the handler returns. A
					// SQLException shows an error dialog and is rethrown wrapped in
					// IllegalArgumentException, which the worker's future stores instead of
					// propagating.
					SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {
						@Override
						protected Object doInBackground() throws Exception {
							try {
								executor.getAccess().setAutocommitMode(mode.toInt());
							} catch (SQLException e1) {
								JOptionPane.showMessageDialog(popupMenu, I18nHandler.i18n.tr("An error while trying to change autocommit mode: {0}", e1.getMessage()),
										I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
								throw new IllegalArgumentException(e1);
							}
							return new Object();
						}
					};
					sw.run();
				}
			});
		}
	}

	/**
	 * Fills the used fraction of the bar from the left in grey. A maximum of zero paints nothing,
	 * which avoids dividing by zero.
	 */
	private class MemoryProgressBarFgPainter implements Painter {

		@Override
		public void paint(Graphics2D g, Object object, int width, int height) {
			JProgressBar progressBar = (JProgressBar) object;
			if (progressBar.getMaximum() == 0)
				return;

			g.setColor(new Color(200, 200, 200));
			// For example, value 512, maximum 1024 and width 100 give 100 * 0.5 = 50 filled
			// pixels.
			int usedWidth = (int) (width * ((float) progressBar.getValue() / progressBar.getMaximum()));
			g.fillRect(0, 0, usedWidth, height);
		}
	}

	/**
	 * Paints the whole track in a lighter grey underneath the foreground painter.
	 */
	private class MemoryProgressBarBgPainter implements Painter {

		@Override
		public void paint(Graphics2D g, Object object, int width, int height) {
			g.setColor(new Color(224, 224, 224));
			g.fillRect(0, 0, width, height);
		}

	}

	/**
	 * Order matters: the fields are assigned before setUp because setUp reads windowConfiguration
	 * and executorHolder, and the progress bar is created first because setUp adds it to the
	 * layout.
	 */
	public StatusBar(ExecutorHolder executorHolder, PositionDevice positionDevice, OutputContent outputContent,
			WindowConfiguration windowConfiguration) {
		
		// The maximum is in whole MB, so it fits in an int for any realistic heap.
		usedMemory = new JProgressBar(0, (int)(runtime.maxMemory() / mb));

		// The painters take effect only under Nimbus, through the per-component Nimbus.Overrides
		// property. InheritDefaults keeps every other Nimbus setting for this bar.
		UIDefaults defaults = new UIDefaults();
		defaults.put("ProgressBar[Enabled].backgroundPainter", new MemoryProgressBarBgPainter());
		defaults.put("ProgressBar[Enabled].foregroundPainter", new MemoryProgressBarFgPainter());

		usedMemory.putClientProperty("Nimbus.Overrides.InheritDefaults", true);
		usedMemory.putClientProperty("Nimbus.Overrides", defaults);
		usedMemory.setForeground(new Color(100, 100, 100));
		// The value is the maximum heap minus the free heap, in MB. For example, a maximum of 2048
		// and 300 free gives 1748, shown as "1748/2048 MB"; the timer repeats this calculation.
		long availableMemory_mb = maxMemory - (runtime.freeMemory() / mb);
		usedMemory.setValue((int)availableMemory_mb);
		usedMemory.setString(""+availableMemory_mb+"/"+maxMemory+" MB");	

		this.executorHolder = executorHolder;
		this.positionDevice = positionDevice;
		this.windowConfiguration = windowConfiguration;
		
		windowConfiguration.addWindowConfigurationListener(eraseOldOutputListener);
		
		setUp(outputContent);
	}

	/**
	 * Spinner number editor that keeps its own spinner reference. It widens the preferred and
	 * minimum sizes by 30 pixels and leaves heights unchanged, so a preferred size of 40x20
	 * becomes 70x20.
	 */
	public static class HardLinkedNumberEditor extends JSpinner.NumberEditor {
		final JSpinner spinner;
		public HardLinkedNumberEditor(JSpinner spinner) {
			super(spinner); 
			this.spinner = spinner;
		}
		
		@Override
		public JSpinner getSpinner() {
			return spinner;
		}
		
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(super.getPreferredSize().width+30, super.getPreferredSize().height);
		}
		
		@Override
		public Dimension getMinimumSize() {
			return new Dimension(super.getMinimumSize().width+30, super.getMinimumSize().height);
		}
	}
	
	
	/**
	 * Row-limit text field. Its text is kept as a locale-formatted integer matching the output
	 * content's maximum line count.
	 */
	public JTextField editor;

	/**
	 * Wires all listeners and builds the layout. It must run once, from the constructor, after the
	 * fields are assigned.
	 */
	private void setUp(final OutputContent outputContent) {
		editor = new JTextField(7);
		// The integer instance uses locale grouping, so 10000 shows as "10,000" in an English
		// locale, and parsing accepts the same form.
		editor.setText(DecimalFormat.getIntegerInstance().format(outputContent.getMaxLines()));
		editor.setHorizontalAlignment(SwingConstants.RIGHT);
		editor.setToolTipText(I18nHandler.i18n.tr("Maximum number of rows to fetch"));
		editor.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void changedUpdate(DocumentEvent e) {
						update();
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						update();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						update();
					}

					// Applies a valid entry immediately. Empty or unparsable text, a negative
					// number, or a value beyond int range shows the error colour and leaves the
					// limit unchanged. NumberFormat.parse reads the longest valid prefix, so "12x"
					// sets 12.
					public void update() {
						if (editor.getText().length() > 0) {
							try {
								Long maxLines = DecimalFormat.getIntegerInstance().parse(editor.getText()).longValue();
								if (maxLines.intValue() < 0 || maxLines > Integer.MAX_VALUE)
									throw new ParseException("",0);
								outputContent.setMaxLines(maxLines.intValue());
								editor.setBackground(_EDC.TEXTFIELD_DEFAULT);
							} catch (ParseException e) {
								editor.setBackground(_EDC.ERROR);
							}
						} else {
							editor.setBackground(_EDC.ERROR);
						}
					}

				});
		
		// On focus loss the text is rewritten from the stored limit, which discards an invalid
		// entry and normalises the formatting.
		editor.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				editor.setText(DecimalFormat.getIntegerInstance().format(new Long(outputContent.getMaxLines())));
			}
			
		});
		String defaultNullString = "";
		try {
			defaultNullString = (String) ((StringVariable) executor.findVariable("NULL")).getValue();
		} catch (Exception e) {
		}
		

		// Mirrors limit changes made elsewhere. It does nothing when the text is unparsable or
		// already equals the new limit, because setText would fire the document listener and store
		// the value again.
		outputContent.addOutputContentListener(new OutputContentListener() {
			
			@Override
			public void linesLimitChanged(OutputContentEvent event) {
				Integer currentUIText_Int=null;
				try {
					currentUIText_Int=DecimalFormat.getIntegerInstance().parse(editor.getText()).intValue(); 
				} catch (ParseException e) {
				}
				if (currentUIText_Int==null)
					return;
				if (currentUIText_Int==event.getNewLinesLimit())
					return;
				editor.setText(DecimalFormat.getIntegerInstance().format(new Long(event.getNewLinesLimit())));
			}
		});
		
		setupComponent(editor);
		position.setName("Position");
		userName.setName("Username");
		schemaName.setName("Schema");
		// Opaque so the enabled and disabled backgrounds set on the field are actually painted.
		schemaName.setOpaque(true);
		schemaName.addMouseListener(schemaNameMouseListener);
		
		connectionStatusIcon.setToolTipText(I18nHandler.i18n.tr("Disconnected"));
		connectionStatusIcon.setIcon(disconnectedIcon.getIcon(new Dimension(16, 16)));
		connectionStatusIcon.setBorder(new EmptyBorder(0, 9, 0, 5));

		usedMemory.setStringPainted(true);
		usedMemory.addMouseListener(usedMemoryMouseListener);
		autoCommit.setName("Autocommit");
		autoCommit.setBackground(bgEnabled);
		autoCommit.setOpaque(true);
		autoCommit.addMouseListener(autoCommitMouseListener);
		
		oldResultBehaviour.setName("Old Result Behaviour");
		oldResultBehaviour.setBackground(bgEnabled);
		oldResultBehaviour.setOpaque(true);
		oldResultBehaviour.addMouseListener(oldResultBehaviourMouseListener);
		oldResultBehaviour.setText(windowConfiguration.getOutputMode().i18n());
		
		position.setToolTipText(I18nHandler.i18n.tr("Position of cursor in editor"));
		userName.setToolTipText(I18nHandler.i18n.tr("Current user"));
		schemaName.setToolTipText(I18nHandler.i18n.tr("Current schema"));
		autoCommit.setToolTipText(I18nHandler.i18n.tr("Autocommit mode"));
		oldResultBehaviour.setToolTipText(I18nHandler.i18n.tr("Format of result tables"));

		// The executor is fetched here; listener registration and the initial name refresh below
		// depend on it.
		this.executor = executorHolder.getExecutor();
		executor.addExecutorAccessListener(executorConnectorListener);
		updateSchemaName();
		updateUserName();

		this.setFocusable(false);
		// GridBag with fill BOTH. weightx shares spare width: status icon 0.05, user 0.1, schema
		// 0.15, autocommit 0, empty spacer 0.5, result format 0.3, and limit, position and memory
		// 0.
		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = java.awt.GridBagConstraints.BOTH;

		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0.05;
		this.add(connectionStatusIcon, constraints);
		constraints.weightx = 0.1;

		this.add(new IconBorderPanel(userIcon, userName), constraints);
		constraints.weightx = 0.15;
		IconBorderPanel ibp2 = new IconBorderPanel(schemaIcon, schemaName);
		// The icon next to the schema field also opens the chooser; the same is done for
		// autocommit and result format below.
		ibp2.addIconMouseListener(this.schemaNameMouseListener);
		this.add(ibp2, constraints);
		constraints.weightx = 0;
		IconBorderPanel ibp1 = new IconBorderPanel(autocommitIcon, autoCommit, -1, -1);
		ibp1.addIconMouseListener(this.autoCommitMouseListener);
		this.add(ibp1, constraints);
		constraints.weightx = 0.5;
		// Empty label with the largest weight, pushing the right-hand group towards the east edge.
		this.add(new JLabel(), constraints);
		
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0.3;
		IconBorderPanel ibp4 = new IconBorderPanel(eraseIcon, oldResultBehaviour, -1, -1);
		ibp4.addIconMouseListener(this.oldResultBehaviourMouseListener);
		this.add(ibp4, constraints);
		constraints.weightx = 0;		
		this.add(new IconBorderPanel(limitIcon, editor, 1, 0), constraints);
		
		this.add(new IconBorderPanel(editorIcon, position), constraints);
		constraints.weightx = 0;
		usedMemory.setSize(50, usedMemory.getSize().height);
		usedMemory.setToolTipText(I18nHandler.i18n.tr("Used/Total memory. Double-click to free unused memory."));
		// A null provider means no icon, so this panel only wraps the memory bar in the common
		// layout.
		this.add(new IconBorderPanel(null, usedMemory), constraints);


		// This java.util.Timer runs on its own daemon thread, not the Swing event thread, and it
		// is cancelled in detach(). The period is 20 * 1000 ms, i.e. a
		// refresh every 20 seconds, starting immediately.
		Timer t = memoryTimer = new Timer(true);
		t.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				synchronized (usedMemory) {
				  long availableMemory_mb = maxMemory - (runtime.freeMemory() / mb);
				  usedMemory.setValue((int)availableMemory_mb);
				  usedMemory.setString(""+availableMemory_mb+"/"+maxMemory+" MB");
				}

			}
		}, 0, 20 * 1000);

		// Sets the initial icon, fields and autocommit state from the current access before any
		// event arrives.
		updateConnectionState();
		
		positionDevice.addPositionListener(new PositionListener(){
			@Override
			public void positionChanged(PositionEvent event) {
				// An X of -1 means there is no cursor position and shows "-". Otherwise zero-based
				// coordinates are shown one-based as line:column, so X 0 and Y 4 give "5:1".
				if (event.getNewX() == -1){
					position.setText("-");
				}
				else{					
					position.setText("" + (event.getNewY()+1) + ":" + (event.getNewX()+1));
				}
			}
		});
		
		// Internationalisation support.
		localeChangeListener = new LocaleChangeListener() {

			// Re-translates the field tool tips, pushes them to the icon labels through
			// updateToolTip, and rewrites texts whose wording or number format depends on the
			// locale.
			public void localeChanged(LocaleChangeEvent event) {
				position.setToolTipText(I18nHandler.i18n.tr("Position of cursor in editor"));
				userName.setToolTipText(I18nHandler.i18n.tr("Current user"));
				schemaName.setToolTipText(I18nHandler.i18n.tr("Current schema"));
				autoCommit.setToolTipText(I18nHandler.i18n.tr("Autocommit mode"));
				oldResultBehaviour.setToolTipText(I18nHandler.i18n.tr("Format of result tables"));

				for (int i=0; i<getComponentCount();i++) {
					if (getComponent(i) instanceof IconBorderPanel) {
						((IconBorderPanel)getComponent(i)).updateToolTip();
					}
				}
				oldResultBehaviour.setText(windowConfiguration.getOutputMode().i18n());
				
				updateConnectionState();
				// Reformatted because grouping separators can change with the locale.
				editor.setText(DecimalFormat.getIntegerInstance().format(outputContent.getMaxLines()));
			
			}
		};
		I18nManager.getInstance().addLocaleChangeListener(localeChangeListener);
		
	}

	private LocaleChangeListener localeChangeListener;

	private Timer memoryTimer;

	/**
	 * A missing or disconnected access resets the icon, tool tip, schema and user fields. A
	 * connected access selects the icon, then refreshes both names. The autocommit state is
	 * refreshed in both cases.
	 */
	public void updateConnectionState() {
		if (executor.getAccess() == null || !executor.getAccess().isConnected()) {
			connectionStatusIcon.setToolTipText(I18nHandler.i18n.tr("Disconnected"));
			connectionStatusIcon.setIcon(disconnectedIcon.getIcon(new Dimension(16, 16)));

			schemaName.setText(" - ");
			schemaName.setBackground(bgDisabled);
			schemaName.setEnabled(false);
			userName.setText(" - ");
		} else {
			//Encrypted connection
			ExtDBAccess dbAccess = executor.getAccess();
			// The encrypted icon is used only for an ExtEXAAccess that reports encryption; any
			// other connected access gets the plain connected icon.
			if ((dbAccess instanceof ExtEXAAccess)&&((ExtEXAAccess)dbAccess).isEncrypted()){
				connectionStatusIcon.setToolTipText(I18nHandler.i18n.tr("Connected, encrypted"));			
				connectionStatusIcon.setIcon(encConnectedIcon.getIcon(new Dimension(16, 16)));				
			}else{
				connectionStatusIcon.setToolTipText(I18nHandler.i18n.tr("Connected"));			
				connectionStatusIcon.setIcon(connectedIcon.getIcon(new Dimension(16, 16)));
			}
			updateSchemaName();
			updateUserName();
		}
		updateAutocommitMode();
	}

	public void updateUserName() {
		ExtDBAccess access =  executor.getAccess();
		if ((access)==null || !access.isConnected()) {
			userName.setText(" - ");
		} else {
			try {
				// The user name is fetched by reflection, calling a no-argument getUserToUpperCase
				// on whatever configuration class the access returns. If the method is missing or
				// the call fails, " - " is shown.
				String user = 
					(String)access.getConfiguration().getClass().
						getMethod("getUserToUpperCase").
							invoke(access.getConfiguration());
				userName.setText(user);
			} catch (Exception e) {
				userName.setText(" - ");
			}
		}
	}
	
	/**
	 * Shows " - " and disables the field when not connected. If the meta server, session
	 * information or position is missing, " - " is shown and the method returns without changing
	 * the enabled state or background.
	 */
	public void updateSchemaName() {
		ExtDBAccess access =  executor.getAccess();
		if ((access)==null || !access.isConnected()) {
			schemaName.setText(" - ");
			schemaName.setBackground(bgDisabled);
			schemaName.setEnabled(false);
		} else {
			String openSchema = " - ";
			
			MetaInformationServer metaInformationServer = access.getMetaInformationServer();
			if (metaInformationServer==null){
				System.err.println("registerSchemaListener Thread - MetaInformationServer is null.");
				schemaName.setText(openSchema);
				return;
			}
			// If the server, the session information or the position is null, " - " is shown.
			if (metaInformationServer.getSessionInformation()==null){
				// The missing-session message is printed only for incremental servers.
				if (metaInformationServer.isIncremental())
					System.err.println("registerSchemaListener Thread - SessionInformation is null.");
				schemaName.setText(openSchema);
				return;
			}
			HierarchyInternalNode position = metaInformationServer.getSessionInformation().getPosition();
			if (position==null){
				System.err.println("registerSchemaListener Thread - Position is null.");
				schemaName.setText(openSchema);
				return;
			}
			// When the position is the database itself, the session's current schema is shown, or
			// " - " if it has none. For any other node, that node's own name is shown.
			if (position instanceof EXASolutionDatabase) {
				// Schema name should be displayed if possible.
				openSchema = metaInformationServer.getSessionInformation().getCurrentSchema();
				
				openSchema = (openSchema == null) ? " - " : openSchema;
				
				schemaName.setText(openSchema);
			} else {
				schemaName.setText(position.getName());
			}
			schemaName.setBackground(bgEnabled);
			schemaName.setEnabled(true);
		}	
	}
	
	/**
	 * Capitalises only the first character and lowercases the rest, so "XYZ" becomes "Xyz". The
	 * string must be non-empty, since substring(0, 1) throws on an empty one.
	 */
	private static String formatAutoCommitString(String str) {
	    return str.substring(0, 1) + str.substring(1).toLowerCase();
	}

	/**
	 * Removes the session listener, the executor access listener, the transaction listener of the
	 * current access, and the configuration and locale listeners, then cancels the memory timer.
	 * Call it once when the bar is discarded.
	 */
	public void detach() {
		SessionInformation sessionInformation_ = (sessionInformationListener_sessionInformation == null) ? null
				: sessionInformationListener_sessionInformation.get();
		if (sessionInformation_ != null) {
			sessionInformation_.removeSessionInformationListener(sessionInformationListener);
		}

		executor.removeExecutorAccessListener(executorConnectorListener);
		ExtDBAccess dbAccess = executor.getAccess();
		if (dbAccess != null) {
			dbAccess.removeTransactionStateListener(transactionStateListener);
		}
		windowConfiguration.removeWindowConfigurationListener(eraseOldOutputListener);
		
		I18nManager.getInstance().removeLocaleChangeListener(localeChangeListener);
		
		if (memoryTimer != null) {
			memoryTimer.cancel();
		}
		// Only the holder is cleared; the executor field keeps its reference.
		executorHolder = null;
	}

}
