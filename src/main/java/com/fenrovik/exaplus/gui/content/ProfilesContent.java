/*
 * Shows the connection pool's stored connection profiles as a list, with a toolbar for creating,
 * editing and deleting them. The list reads its entries through a ProfilesListModel bound to the
 * pool configuration. The add and remove actions therefore only change that configuration, and the
 * list updates from its events. Editing opens the profile's driver login editor in a confirm
 * dialog and writes changes back only on Yes. Selection changes re-evaluate which buttons are
 * enabled, and most Content hooks such as search, cursor, XML and position are no-ops.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ConnectionConfiguration;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.connectionpool.ConnectionPoolCreateAccessDialog;
import com.fenrovik.connectionpool.ConnectionProfile;
import com.fenrovik.connectionpool.ConnectionProfileListCellRenderer;
import com.fenrovik.connectionpool.DbType;
import com.fenrovik.connectionpool.DbTypes;
import com.fenrovik.connectionpool.DriverDetails;
import com.fenrovik.connectionpool.DriverWrapper;
import com.fenrovik.connectionpool.IncompatibleConnectionConfiguration;
import com.fenrovik.connectionpool.JListSelectionSizeChanging;
import com.fenrovik.connectionpool.LoginVisualisation;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;

public class ProfilesContent extends AbstractContent {
	
	public static final IconProvider profilesIcon = IconProviderUtils.getIconshockIconProvider("user");
	
	final ConnectionPool connectionPool;
	
	final JPanel component = new JPanel();
	final JListSelectionSizeChanging profilesList = new JListSelectionSizeChanging();
	JButton createConnectionButton;
	JButton editProfilesButton;
	JButton deleteConnectionButton;
	
	private ProfilesListModel profilesListModel;
	
	public ProfilesContent(ConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
		// The model registers itself as a listener on the pool configuration; detach below removes
		// it again.
		this.profilesListModel = new ProfilesListModel(connectionPool.getConnectionPoolConfiguration()); 
		profilesList.setModel(profilesListModel);
		profilesList.setCellRenderer(new ConnectionProfileListCellRenderer());
		// A double click on the list edits the current selection; all other mouse events are
		// ignored.
		profilesList.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editProfile();
				}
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
		});
		component.setLayout(new BorderLayout());
		// The toolbar has to be built before updateButtons is first called, because building it is
		// what assigns editProfilesButton.
		component.add(getToolBar(), BorderLayout.NORTH);
		component.add(new JScrollPane(profilesList));
		profilesList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		});
		updateButtons();
	}
	
	protected void updateButtons() {
		// Only the edit button follows the selection: it is enabled when the selected value is a
		// ConnectionProfile and disabled when nothing is selected, since null fails instanceof.
		// The create and delete buttons stay enabled, and delete simply returns when there is no
		// selection.
		boolean enablePropertyButtons = profilesList.getSelectedValue() instanceof ConnectionProfile; 
		editProfilesButton.setEnabled(enablePropertyButtons);
	}
	
	@Override
	public void apply(AppearanceConfiguration appearanceConfiguration) {
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public IconProvider getIcon() {
		return profilesIcon;
	}

	@Override
	public String getName() {
		return I18nHandler.i18n.tr("Profiles");
	}
	
	@Override
	public String getTooltip() {
		return I18nHandler.i18n.tr("Predefined connection profiles");
	}

	@Override
	public void setCursor(Cursor cursor) {
	}

	@Override
	public JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setRollover(true);
		toolbar.setFloatable(false);
		toolbar.add(new JToolBar.Separator());
		toolbar.add(createCreateConnectionButton());
		toolbar.add(createEditConnectionButton());
		toolbar.add(createDeleteConnectionButton());
		toolbar.add(new JToolBar.Separator());
		return toolbar;
	}

	
	
	private Component createCreateConnectionButton() {
		IconProvider plusIcon = IconProviderUtils.getIconshockIconProvider("connection_new");
		createConnectionButton = new JButton();
		plusIcon.applyToButton(createConnectionButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		createConnectionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				addConnectionProfile();
			}
		});
		return createConnectionButton;
	}

	private Component createEditConnectionButton() {
		IconProvider plusIcon = IconProviderUtils.getIconshockIconProvider("connect_to_db_config");
		editProfilesButton = new JButton();
		plusIcon.applyToButton(editProfilesButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		editProfilesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				editProfile();
			}
		});
		return editProfilesButton;
	}

	private Component createDeleteConnectionButton() {
		IconProvider plusIcon = IconProviderUtils.getIconshockIconProvider("connection_close");
		deleteConnectionButton = new JButton();
		plusIcon.applyToButton(deleteConnectionButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		deleteConnectionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				removeConnectionProfile();
			}
		});
		return deleteConnectionButton;
	}

	
	
	protected void editProfile() {
		// Returns without showing a dialog when nothing is selected.
		ConnectionProfile profile = (ConnectionProfile)profilesList.getSelectedValue();
		if (profile == null) {
			return;
		}
		final LoginVisualisation loginVisualisation = profile.getDriverWrapper().getLoginVisualisation();
		try {
			// The editor gets a copy, so changes made in the dialog do not reach the profile
			// unless confirmed. If the configuration does not fit this driver, the stack trace is
			// printed and the dialog still opens.
			loginVisualisation.setConfiguration(profile.getConnectionConfiguration().copy());
		} catch (IncompatibleConnectionConfiguration e) {
			e.printStackTrace();
		}
		JComponent visualisation = loginVisualisation.getVisualisation();
		// showConfirmDialog offers Yes, No and Cancel; No, Cancel and closing the window all
		// discard the edits.
		int result = JOptionPane.showConfirmDialog(component, visualisation);
		if (result != JOptionPane.YES_OPTION) {
			return;
		}
		final ConnectionConfiguration copy = loginVisualisation.getConfiguration();
		// Copies the edited values into the profile's existing configuration object rather than
		// replacing that object on the profile.
		copy.copyTo(profile.getConnectionConfiguration());
	}

	protected void removeConnectionProfile() {
		ConnectionProfile selectedValue = (ConnectionProfile)profilesList.getSelectedValue();
		if (selectedValue == null) {
			return;
		}
		// Removing from the pool configuration is enough: ProfilesListModel hears the removal and
		// fires the matching interval-removed event.
		connectionPool.getConnectionPoolConfiguration().removeConnnectionConfiguration(selectedValue);
	}

	protected void addConnectionProfile() {
		ConnectionProfile newProfile = null;
		// With exactly one registered database type there is nothing to choose, so the profile is
		// built directly from that type's default driver and its default configuration. Otherwise
		// the create-access dialog lets the user pick.
		boolean onlyOneDriver = DbTypes.DbTypes.getSize() == 1;
		if (onlyOneDriver) {
			DbType dbType = DbTypes.DbTypes.getElementAt(0);
			DriverDetails driverDetails = dbType.getDetails(dbType.getDefaultType());
			try {
				final DriverWrapper driverWrapper = driverDetails.getDriverWrapper();
				final ConnectionConfiguration defaultConfiguration = driverWrapper.getDefaultConfiguration(connectionPool.getConfigurationServer());
				newProfile = new ConnectionProfile(driverWrapper, defaultConfiguration, connectionPool.getConnectionPoolConfiguration());
			} catch (Exception e1) {
				// Any failure while loading the driver or building the default configuration is
				// reported here and leaves newProfile null, which ends the method below.
				JOptionPane.showMessageDialog(component, "Could not load driver" + System.getProperty("line.separator") + e1.getMessage(), "Could not load driver", JOptionPane.ERROR_MESSAGE);
			}
		} else {			
			newProfile = ConnectionPoolCreateAccessDialog.showCreateAccessDialog(null, component, connectionPool.getConfigurationServer());
		}
		if (newProfile == null) {
			return;	// user canceled or driver could not be loaded
		}
		// Adding to the pool configuration makes the list show the new entry through the model's
		// listener.
		connectionPool.getConnectionPoolConfiguration().addConnectionConfiguration(newProfile);
	}

	@Override
	public void insertText(String insertText) {
	}

	/**
	 * Closing hides the panel instead of disposing of it; isCloseable below reports false.
	 */
	@Override
	public boolean isHideOnClose() {
		return true;
	}

	@Override
	public ContentType getType() {
		return ContentType.Profiles;
	}

	/**
	 * No state is restored from the layout XML.
	 */
	@Override
	public void apply(Element xmlElement) {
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
	public boolean hasPosition() {
		return false;
	}

	@Override
	public void addPositionListener(PositionListener l) {
		// Nothing
	}

	@Override
	public void removePositionListener(PositionListener l) {
		// Nothing
	}

	/**
	 * SplitContainer compares this value between siblings to decide which side receives focus; the
	 * higher value wins and ties go to the left side.
	 */
	@Override
	public int focusPriority() {
		return 5;
	}

	@Override
	public void detach() {
		// Unhooks the list model from the pool configuration before the inherited detach runs, so
		// the model stops receiving configuration events.
		this.profilesListModel.detach();
		super.detach();
	}

	@Override
	public void doPostShowAction() {
	}

	@Override
	public void triggerFindDialog(MainWindow mainWindow) {
	}

	@Override
	public void postFindAction() {
	}

	@Override
	public void setSplitContainer(SplitContainer splitContainer) {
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
		return false;
	}

	@Override
	public void doPostInactiveAction() {		
	}

}
