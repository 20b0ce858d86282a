/*
 * Builds a new connection profile from the database type the user picks. The constructor fills the
 * type list, then typeChosen makes a profile with that type's driver and its default
 * configuration, plus an edit panel for it. typeChosen runs again whenever the type changes. OK
 * applies the panel to the profile, and only then does showCreateAccessDialog return the profile.
 */
package com.fenrovik.connectionpool;

import com.fenrovik.common.GUIUtils;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog making a new connection profile: the database type, then the profile's name,
 * default flag, colour and the login settings of the type's driver.
 */
public class ConnectionPoolCreateAccessDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ConfigurationServer configurationServer;
	private final JComboBox<DbType> dbTypes = new JComboBox<DbType>();
	private final JPanel profileArea = new JPanel(new BorderLayout());
	private ConnectionProfileEditDialog.ProfilePanel profilePanel;
	private ConnectionProfile profile;
	private boolean accepted;

	/**
	 * Shows the dialog and returns the new profile (not yet added to the profiles), or null when
	 * cancelled.
	 *
	 * @param owner may be null; then the window of parent owns the dialog
	 */
	public static ConnectionProfile showCreateAccessDialog(Frame owner, Component parent, ConfigurationServer configurationServer) {
		ConnectionPoolCreateAccessDialog dialog = new ConnectionPoolCreateAccessDialog(owner != null ? owner
				: LoginVisualisationUtils.getWindow(parent), parent, configurationServer);
		// If the first type's driver could not be loaded, typeChosen left profile null, so the
		// dialog is never shown.
		if (dialog.profile == null) {
			dialog.dispose();
			return null;
		}
		// With application modality this blocks until the dialog is hidden; only OK sets accepted,
		// so any other close returns null.
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.accepted ? dialog.profile : null;
	}

	private ConnectionPoolCreateAccessDialog(Window owner, Component parent, ConfigurationServer configurationServer) {
		super(owner, I18nHandler.i18n.tr("Create new connection"), ModalityType.APPLICATION_MODAL);
		this.configurationServer = configurationServer;
		// The combo keeps the order of DbTypes, and its first entry is selected, which is the type
		// the first typeChosen call uses.
		for (int i = 0; i < DbTypes.DbTypes.getSize(); i++) {
			dbTypes.addItem(DbTypes.DbTypes.getElementAt(i));
		}
		JPanel top = new JPanel(new GridBagLayout());
		JLabel typeLabel = new JLabel(I18nHandler.i18n.tr("Database type"));
		typeLabel.setLabelFor(dbTypes);
		top.add(typeLabel, GUIUtils.LABEL(0, 0));
		top.add(dbTypes, GUIUtils.FIELD(1, 0));

		LoginVisualisationUtils.layOutDialog(this, top, profileArea, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// After a failed driver load profilePanel is null and OK does nothing; if
				// applyOrShowError returns false, the dialog stays open for correction.
				if (profilePanel != null && profilePanel.applyOrShowError(ConnectionPoolCreateAccessDialog.this)) {
					accepted = true;
					setVisible(false);
				}
			}
		});

		// Runs once for the initial selection before the listener is added, with the caller's
		// component as message parent because the dialog is not shown yet.
		typeChosen(parent);
		dbTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeChosen(ConnectionPoolCreateAccessDialog.this);
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * A new profile of the chosen type's driver with its default configuration; none when the
	 * driver cannot be loaded.
	 */
	private void typeChosen(Component messageParent) {
		DbType dbType = (DbType) dbTypes.getSelectedItem();
		DriverWrapper driverWrapper;
		try {
			// The profile is always made from the type's default type; on failure profile and
			// panel are cleared so OK stays inert.
			driverWrapper = dbType.getDetails(dbType.getDefaultType()).getDriverWrapper();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(messageParent, "Could not load driver" + System.getProperty("line.separator")
					+ e.getMessage(), "Could not load driver", JOptionPane.ERROR_MESSAGE);
			profile = null;
			profilePanel = null;
			profileArea.removeAll();
			profileArea.revalidate();
			return;
		}
		profile = new ConnectionProfile(driverWrapper, driverWrapper.getDefaultConfiguration(configurationServer),
				(ConnectionPoolConfiguration) configurationServer.getConfiguration("connection_profiles"));
		profilePanel = new ConnectionProfileEditDialog.ProfilePanel(profile, ConnectionProfileEditDialog.MODE.NEW);
		profileArea.removeAll();
		profileArea.add(profilePanel, BorderLayout.CENTER);
		profileArea.revalidate();
		// The new panel can differ in size per driver, so the dialog is packed again.
		pack();
	}
}
