package com.fenrovik.exaplus.gui;

import com.fenrovik.common.Output;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ConnectionPoolEvent;
import com.fenrovik.connectionpool.ConnectionPoolListener;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationListener;
import com.fenrovik.exaplus.gui.content.ConnectionComboBoxModel;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.PositionDeviceFrameAccumulator;
import com.fenrovik.exaplus.gui.content.SaveableObject;
import com.fenrovik.exaplus.gui.content.SaveableObjectEvent;
import com.fenrovik.exaplus.gui.content.SaveableObjectListener;
import com.fenrovik.exaplus.gui.content.SaveableObjectState;
import com.fenrovik.exaplus.gui.content.databaseBrowser.DatabaseBrowserContent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import org.xnap.commons.i18n.LocaleChangeListener;

public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener,
	TooltipEngine
{

	private static final Image trasparent1px = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB_PRE);

	IconProvider systemMonitorIcon = IconProviderUtils.getIconshockIconProvider("statistic");
	IconProvider helpIcon = IconProviderUtils.getIconshockIconProvider("help");
	IconProvider aboutIcon = IconProviderUtils.getIconshockIconProvider("about");
	IconProvider prefsIcon = IconProviderUtils.getIconshockIconProvider("preferences");
	IconProvider editorIcon = IconProviderUtils.getIconshockIconProvider("editor_new");

	ExtComponent mainExtComponent = null;
	WindowConfiguration windowConfiguration;
	EXAplusEnvironmentGUI env;
	// GUI-Handlers
	public javax.swing.JButton editorButton;
	private javax.swing.JButton openButton = new javax.swing.JButton();
	private javax.swing.JButton saveButton = new javax.swing.JButton();
	private javax.swing.JButton prefsButton = new javax.swing.JButton();

	public javax.swing.JButton executeButton = new javax.swing.JButton();
	private javax.swing.JButton executeSelectionButton = new javax.swing.JButton();
	private javax.swing.JButton stopButton = new javax.swing.JButton();
	public javax.swing.JButton connectButton;
	public javax.swing.JButton disconnectButton;
	private javax.swing.JButton deleteConnectionButton;
	private javax.swing.JButton systemMonitorButton;

	protected StatusBar statusBar;
	private javax.swing.JMenuBar menubar;
	protected javax.swing.JMenuItem disconnectMenuItem;
	protected javax.swing.JMenu disconnectMenu;
	protected javax.swing.JMenuItem currentSchemaMenuItem;
	protected javax.swing.JMenu autoCommitModeMenuItem;
	/**
	 * Keyed by access in insertion order; entries are removed when their access leaves the pool.
	 */
	protected java.util.Map<ExtDBAccess, JMenuItem> disconnectMenuMap = new LinkedHashMap<ExtDBAccess, JMenuItem>();
	protected java.util.Map<ExtDBAccess, ConnectionStateListener> disconnectMenuUpdateMap = new LinkedHashMap<ExtDBAccess, ConnectionStateListener>();
	private javax.swing.JMenuItem saveSQLCmd;
	private javax.swing.JMenuItem saveAsSQLCmd;
	private javax.swing.JMenu exaplusMenu;
	private static HashMap imageCache = new HashMap();
	/**
	 * True only after the Nimbus look and feel was installed successfully.
	 */
	public static boolean nimbus = false;
	private static volatile boolean isLafSet = false;

	private javax.swing.JMenuItem systemMonitoring;

	// Handler:
	javax.swing.JComboBox connectionList;
	EXAplusExecutor executor;

	private static String exaplus = "EXAplus";

	private Action cutAction = new CutAction();
	private Action copyAction = new CopyAction();
	private Action pasteAction = new PasteAction();

	/**
	 * Keeps the disconnect UI in step with the pool: one connection shows the single disconnect
	 * item, two or more show the disconnect submenu at index 4 of the EXAplus menu.
	 */
	private ConnectionPoolListener connectionPoolListener = new ConnectionPoolListener()
	{
		@SuppressWarnings("synthetic-access")
		public void extDBAccessAdded(ConnectionPoolEvent e)
		{
			// update connectionsCombo
			connectionList.setVisible(getOpenConnections().size() > 1);

			connectionList.setSelectedItem(e.getAccess());
			JMenuItem tempDiscTop = createDisconnectMenuItem(e.getAccess());
			disconnectMenu.add(tempDiscTop);
			// there is more than one connection now
			if(getOpenConnections().size() == 2)
			{
				exaplusMenu.remove(disconnectMenuItem);
				exaplusMenu.add(disconnectMenu, 4);
				getOpenConnections().get(0).removeConnectionStateListener(disconnectMenuItemConnectionStateListener);
			}

			// A size of exactly 1 means this is the first connection, so the single item and the
			// disconnect button start following its connection state.
			if(getOpenConnections().size() == 1)
			{
				//einfach einen listener auf den access legen
				getOpenConnections().get(0).addConnectionStateListener(disconnectMenuItemConnectionStateListener);
				disconnectMenuItem.setEnabled(getOpenConnections().get(0).isConnected());
				disconnectButton.setEnabled(getOpenConnections().get(0).isConnected());
				enableSystemMonitor();
			}
			checkDisconnectButtonState();

		}

		@SuppressWarnings("synthetic-access")
		public void extDBAccessRemoved(ConnectionPoolEvent e)
		{
			ExtDBAccess extDBAccess = e.getAccess();
			// update connectionsCombo
			boolean noMoreConnections = getOpenConnections().size() == 0;
			boolean changedToOneConnection = getOpenConnections().size() == 1;
			connectionList.setVisible(!(noMoreConnections || changedToOneConnection));
			// If the removed access was selected, selection moves to the first remaining
			// connection, or to null when none is left.
			if(extDBAccess == connectionList.getSelectedItem())
			{
				if(!noMoreConnections)
					connectionList.setSelectedItem(getOpenConnections().get(0));
				else
					connectionList.setSelectedItem(null);
			}

			JMenuItem menuItem = disconnectMenuMap.get(extDBAccess);
			disconnectMenu.remove(menuItem);
			disconnectMenuMap.remove(extDBAccess);
			extDBAccess.removeConnectionStateListener(disconnectMenuUpdateMap.get(extDBAccess));
			disconnectMenuUpdateMap.remove(extDBAccess);

			// Back to one connection: the submenu is replaced by the single item at the same
			// index, and the remaining access drives it again.
			if(changedToOneConnection)
			{
				// auf einen connection gewechselt, zeige disconnect statt disconnect-menu an
				exaplusMenu.remove(disconnectMenu);
				exaplusMenu.add(disconnectMenuItem, 4);

				getOpenConnections().get(0).addConnectionStateListener(disconnectMenuItemConnectionStateListener);
				disconnectMenuItem.setEnabled(getOpenConnections().get(0).isConnected());
				disconnectButton.setEnabled(getOpenConnections().get(0).isConnected());
				enableSystemMonitor();
			}

			if(noMoreConnections)
			{
				// The last access may still carry the single-item listener, so it is detached from
				// the removed access.
				extDBAccess.removeConnectionStateListener(disconnectMenuItemConnectionStateListener);
				disconnectMenuItem.setEnabled(false);
				disconnectButton.setEnabled(false);
				closeSystemMonitorWindow();
				systemMonitorButton.setEnabled(false);
				systemMonitoring.setEnabled(false);
			}
			checkDisconnectButtonState();

		}
	};

	private PositionDeviceFrameAccumulator positionDeviceFrameAccumulator = new PositionDeviceFrameAccumulator(this);

	// focus debug
	private void focusDebugRec(final Component c)
	{
		c.addFocusListener(new java.awt.event.FocusListener()
			{
				public void focusGained(FocusEvent e)
					{
						System.out.println(c.getClass().getSimpleName()+" focus gained.");
					}

				public void focusLost(FocusEvent e)
					{
						System.out.println(c.getClass().getSimpleName()+" focus lost.");
					}

			}
		);
		if(c instanceof Container)
			for(Component innerComp : ((Container)c).getComponents())
				focusDebugRec(innerComp);
	}

	protected void checkDisconnectButtonState()
	{
		boolean isEnabled = shouldDisconnectBeEnabled();
		disconnectButton.setEnabled(isEnabled);
		currentSchemaMenuItem.setEnabled(isEnabled);
		autoCommitModeMenuItem.setEnabled(isEnabled);
	}

	/**
	 * With several connections this is true even if none is connected; with exactly one it follows
	 * that connection's state.
	 */
	private boolean shouldDisconnectBeEnabled()
	{
		List<ExtDBAccess> openConnections = getOpenConnections();
		if(openConnections == null)
			return false;
		if(openConnections.size() == 0)
			return false;
		if(openConnections.size() > 1)
			return true;
		else
			return openConnections.get(0).isConnected();
	}
	private ConnectionComboBoxModel connectionComboBoxModel;

	public List<ExtDBAccess> getOpenConnections()
	{
		return env.getConnectionPool().getOpenConnections(this);
	}

	private WindowConfigurationListener recentFileController = new WindowConfigurationListener()
	{
		public void valueChanged(WindowConfigurationEvent e)
		{
			if(e.getValueName().equalsIgnoreCase("outputMode"))
				updateRemoveOldResult();
		}

		public void recentFilesChanged(WindowConfigurationEvent e)
		{
			updateOpenRecent();
		}
	};

	private ContentSelectionListener saveActionController = new ContentSelectionListener()
	{
		protected SaveableObjectListener saveableObjectListener = new SaveableObjectListener()
		{
			@SuppressWarnings("synthetic-access")
			public void attachedFileChanged(SaveableObjectEvent e)
			{
				update(e.getSource());
				java.io.File file = e.getSource().getAttachedFile();
				// Only a file-backed editor is added to the recent files, together with its
				// encoding.
				if(file != null)
					getEnvironment().getWindowConfiguration().addRecentFile(file, e.getSource().getEncoding());
			}

			public void saveStatusChanged(SaveableObjectEvent e)
			{
				update(e.getSource());
			}
		};

		@SuppressWarnings("synthetic-access")
		public void selectionChanged(ContentSelectionEvent evt)
		{
			// Save actions are disabled first so that selecting non-editor content leaves them
			// disabled.
			saveButton.setEnabled(false);
			saveSQLCmd.setEnabled(false);
			saveAsSQLCmd.setEnabled(false);

			// The listener is moved from the old text area to the new one, so only the selected
			// editor drives the save actions.
			if(evt.getPrevContent() instanceof EditorContent)
			{
				EditorContent prevContent = (EditorContent)evt.getPrevContent();
				if(prevContent.getEXAplusTextArea() != null)
					prevContent.getEXAplusTextArea().removeSaveableObjectListener(saveableObjectListener);
			}
			if(evt.getNewContent() instanceof EditorContent)
			{
				EditorContent newContent = (EditorContent)evt.getNewContent();
				newContent.getEXAplusTextArea().addSaveableObjectListener(saveableObjectListener);
				update(newContent.getEXAplusTextArea());
			}
		}

		// Save is enabled only for unsaved changes; Save As is always available for an editor.
		public void update(SaveableObject source)
		{
			saveButton.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveSQLCmd.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveAsSQLCmd.setEnabled(true);
		}
	};

	private ContentSelectionListener outputMenuController = new ContentSelectionListener()
	{

		@SuppressWarnings("synthetic-access")
		public void selectionChanged(ContentSelectionEvent evt)
		{
		}

		public void update(SaveableObject source)
		{
			saveButton.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveSQLCmd.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveAsSQLCmd.setEnabled(true);
		}
	};

	private ContentSelectionListener printMenuController = new ContentSelectionListener()
	{
		@SuppressWarnings("synthetic-access")
		public void selectionChanged(ContentSelectionEvent evt)
		{
			// Printing is possible only for output and editor content.
			if(evt.getNewContent() instanceof OutputContent || evt.getNewContent() instanceof EditorContent)
				printCurrentEditor.setEnabled(true);
			else
				printCurrentEditor.setEnabled(false);
		}
	};

	private JMenuItem printCurrentEditor;

	private void restoreWindowLayout()
	{
		int windowState = windowConfiguration.getWindowState();
		int windowPosX = windowConfiguration.getWindowPosX();
		int windowPosY = windowConfiguration.getWindowPosY();
		int windowHeight = windowConfiguration.getWindowHeight();
		int windowWidth = windowConfiguration.getWindowWidth();

		// Non-positive stored sizes mean no saved size, so the window falls back to 640x480.
		if(windowHeight > 0 && windowWidth > 0)
			setSize(windowWidth, windowHeight);
		else
			setSize(640, 480); // set default window size
		final java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
		final java.awt.Dimension screenSize = toolkit.getScreenSize();
		// The size is set first because centring uses getWidth and getHeight; e.g. a 1920x1080
		// screen and a 640x480 window give (640, 300).
		int defaultPosX = (screenSize.width - getWidth()) / 2;
		int defaultPosY = (screenSize.height - getHeight()) / 2;

		// Any negative stored coordinate is replaced by the centred one, independently for x and
		// y.
		if(windowPosX < 0)
			windowPosX = defaultPosX;
		if(windowPosY < 0)
			windowPosY = defaultPosY;
		setLocation(windowPosX, windowPosY);
		setExtendedState(windowState);
	}

	/**
	 * The name "trasparent-1px" always returns the shared 1x1 transparent image without any
	 * lookup.
	 */
	public static final Image getImage(String image)
	{
		if(image.equals("trasparent-1px"))
			return trasparent1px;
		Image img = (Image)imageCache.get(image);
		if(img != null)
			return img;
		URL url = getImageURL(image);
		// Only images that were found are cached, so a missing name is looked up again on every
		// call.
		if(url != null)
		{
			img = new ImageIcon(url).getImage();
			imageCache.put(image, img);
			return img;
		}
		return null;
	}

	/**
	 * Looks for the resource under com/fenrovik/exaplus/img/, using the context class loader, then
	 * this class's loader, then the system loader.
	 */
	public static final URL getImageURL(String image)
	{
		ClassLoader cl = null;
		try
		{
			cl = Thread.currentThread().getContextClassLoader();
		}
		catch(RuntimeException ignore)
		{
		}
		if(cl == null)
			cl = MainWindow.class.getClassLoader();
		if(cl == null)
			cl = ClassLoader.getSystemClassLoader();
		if(cl == null)
			throw new RuntimeException("Neither Thread.currentThread().getContextClassLoader() nor MainWindow.class.getClassLoader returns a classloader.");
		return cl.getResource("com/fenrovik/exaplus/img/" + image);
	}

	/**
	 * Returns null when the image cannot be found; otherwise a new ImageIcon wraps the cached
	 * Image on every call.
	 */
	public static final Icon getIcon(String image)
	{
		Image img = getImage(image);
		if(img == null)
			return null;
		return new ImageIcon(img);
	}

	/**
	 * The flag is set before trying, so only the first call attempts to change the look and feel,
	 * even if both attempts fail.
	 */
	public static void setlaf()
	{
		if(isLafSet)
			return;
		isLafSet = true;
		try
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
			nimbus = true;
			UIManagerCustomizations.installUIManagerCustomizations(nimbus);
		}
		catch(Exception ex)
		{
			try
			{
				// Nimbus failed, so nimbus stays false and the platform look and feel is used with
				// the matching customizations.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				UIManagerCustomizations.installUIManagerCustomizations(nimbus);
			}
			catch(Exception ex1)
			{
				ex1.printStackTrace();
			}
		}
	}

	// ///GUI-Handler///
	private void createStatusBar(OutputContent ec)
	{
		// The previous status bar is detached before it is replaced, so it no longer listens to
		// the old output.
		if(statusBar != null)
			statusBar.detach();
		statusBar = new StatusBar(this, positionDeviceFrameAccumulator, ec, windowConfiguration);
	}

	// ACTUAL BUILDING OF GUI //

	private void createMenuBar()
	{
		menubar = new javax.swing.JMenuBar();
		// Create Menus
		menubar.add(createEXAplusMenu());
		menubar.add(createFileMenu());
		menubar.add(createEditMenu());
		menubar.add(createSQLMenu());
		menubar.add(createViewMenu());
		menubar.add(createHelpMenu());
		setJMenuBar(menubar);
	}

	private JToolBar createToolBar()
	{
		JToolBar tb = new JToolBar();
		tb.setName("Main toolbar");
		tb.setRollover(true);
		tb.setFloatable(false);

		GridBagLayout layout = new GridBagLayout();
		tb.setLayout(layout);
		GridBagConstraints con = new GridBagConstraints();

		con.fill = GridBagConstraints.BOTH;
		con.weightx = 0;

		// Definition of Buttons _AND_ ToolBar

		editorButton = new javax.swing.JButton();
		editorIcon.applyToButton(editorButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());

		editorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				createEditor();
			}
		});

		editorButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
		editorButton.setName("editor button");

		createOpenButton();
		createSaveButton();

		createExecuteButton();
		createExecuteSelectedButton();
		createStopButton();
		bindExecutionButtonsToExecutor();
		createConnectionList();

		createCutButton();
		createCopyButton();
		createPasteButton();

		prefsIcon.applyToButton(prefsButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
		prefsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				showPreferences();
			}
		});

		JButton helpButton = new JButton();
		helpIcon.applyToButton(helpButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
		helpButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent evt)
            {
                openHandbook();
            }
        });

		JButton aboutButton = new JButton();
		aboutIcon.applyToButton(aboutButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());

		// ConnectionButton Variants
		try
		{
			// All four buttons are reset first; if one creation throws, it and the buttons created
			// after it stay null and the exception is only printed.
			systemMonitorButton = deleteConnectionButton = disconnectButton = connectButton = null;
			DatabaseBrowserContent schemaBrowserContent = getSchemaBrowserContent();

			connectButton = createCreateConnectionButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
			disconnectButton = createDisconnectButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
			systemMonitorButton = createSystemMonitorButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
			deleteConnectionButton = createButtonWrapper(schemaBrowserContent, schemaBrowserContent.createDeleteConnectionButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension()));

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// The executor writes to the first Output content of the main component; if there is
			// none, the error is printed and the executor output is left unchanged.
			OutputContent oc = (OutputContent)mainExtComponent.getContent(ContentType.Output).get(0);
			executor.setOutput(oc.getOutput());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Initially enabled only with exactly one open connection.
		disconnectButton.setEnabled(getOpenConnections().size() == 1);

		enableSystemMonitor();

		// adding Buttons _AND_ ToolBar //

		tb.add(connectButton);
		tb.add(disconnectButton);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		tb.add(editorButton, con);
		tb.add(openButton, con);
		tb.add(saveButton, con);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		tb.add(cutAction);
		tb.add(copyAction);
		tb.add(pasteAction);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		tb.add(executeSelectionButton);
		tb.add(executeButton);
		tb.add(stopButton, con);
		tb.add(connectionList, con);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		tb.add(systemMonitorButton, con);
		// The empty label with weight 1 takes up the extra width so the buttons stay packed to the
		// left; the weight is reset afterwards for later additions.
		con.weightx = 1;
		tb.add(new JLabel(), con);
		con.weightx = 0;

		updateToolbarTooltips();
		return tb;
	}

	protected void openHandbook()
	{
		String absoluteProgramDirectory = "";
		try {
            // The program directory is the parent of the code source location; if that cannot be
            // resolved it stays an empty string.
            absoluteProgramDirectory = new File(MainWindow.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile().getCanonicalPath();
        } catch (URISyntaxException | IOException e) {
        }

		String fenrovikManualString = "EXASolution_User_Manual-";
		String currentVersionInDocumentationString = EXAplus.getVersionInfoDocumentation();
		String languageString = env.getLocalizationConfiguration().getLocaleLanguage().getLanguage();
		// For example, version "X" with language "en" gives "EXASolution_User_Manual-X-en.pdf"
		// inside the doc folder.
		String filenameString = fenrovikManualString + currentVersionInDocumentationString + "-" + languageString + ".pdf";
		String pdfFilepath = absoluteProgramDirectory + System.getProperty("file.separator") + "doc" + System.getProperty("file.separator") + filenameString;

		File fil = new File(pdfFilepath);
		// If the file does not exist, a localized error dialog is shown instead of the viewer.
		if(fil.exists()) {
			PdfViewer pdfViewer = new PdfViewer(this, pdfFilepath);
			pdfViewer.showPdf();
		} else {
			JOptionPane.showMessageDialog(this, com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("The manual could not be found."), com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("filepath problem"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private JButton createSystemMonitorButton(Dimension dimension)
	{
		JButton button = new JButton();
		systemMonitorIcon.applyToButton(button, dimension);
		button.addActionListener(new ActionListener()
		{
            @SuppressWarnings("synthetic-access")
            public void actionPerformed(ActionEvent evt)
            {
                openSystemMonitor();
            }
        });
		return button;
	}

}
