package com.fenrovik.connectionpool;

import com.fenrovik.common.GUIUtils;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The login dialog of the GUI: a profile to start from (or the custom settings) and the login
 * panel of its driver. It edits a copy; the profiles stay as they are.
 */
class ConnectionPoolLoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ConnectionPool connectionPool;
	private final JComboBox<ConnectionProfile> profiles;
	private final JPanel loginPanel = new JPanel(new BorderLayout());

	/** The driver and the configuration being edited; the profile they were copied from, null for custom. */
	private ConnectionProfile login;
	private ConnectionProfile profile;
	private LoginVisualisation loginVisualisation;
	private boolean accepted;

	/**
	 * Shows the dialog (modal, on the event dispatch thread) and waits for it. Returns the driver
	 * and the edited configuration, as a profile without parent, or null when cancelled; then
	 * getProfile() tells the profile chosen.
	 *
	 * @param login the driver and the configuration (a copy) to start with
	 * @param profile the profile they come from, null for the custom settings
	 */
	static ConnectionPoolLoginDialog showDialog(final Component parent, final ConnectionPool connectionPool,
			final ConnectionProfile login, final ConnectionProfile profile) {
		final ConnectionPoolLoginDialog[] dialog = new ConnectionPoolLoginDialog[1];
		LoginVisualisationUtils.invokeAndWait(new Runnable() {
			public void run() {
				dialog[0] = new ConnectionPoolLoginDialog(parent, connectionPool, login, profile);
				dialog[0].setVisible(true);
				dialog[0].dispose();
			}
		});
		// dialog[0] is set on the event dispatch thread; invokeAndWait returns only after the
		// dialog was closed.
		return dialog[0].accepted ? dialog[0] : null;
	}

	private ConnectionPoolLoginDialog(Component parent, ConnectionPool connectionPool, ConnectionProfile login,
			ConnectionProfile profile) {
		super(LoginVisualisationUtils.getWindow(parent), I18nHandler.i18n.tr("Connect To"), ModalityType.APPLICATION_MODAL);
		this.connectionPool = connectionPool;

		DefaultComboBoxModel<ConnectionProfile> model = new DefaultComboBoxModel<ConnectionProfile>();
		// null stands for the custom settings; the renderer shows it as "Custom".
		model.addElement(null);
		for (Configuration c : connectionPool.getConnectionPoolConfiguration().subConfigurations()) {
			// Profiles not shown (such as the hidden one) are not offered.
			if (c.isConfigurationShown()) {
				model.addElement((ConnectionProfile) c);
			}
		}
		profiles = new JComboBox<ConnectionProfile>(model);
		profiles.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? I18nHandler.i18n.tr("Custom") : value, index,
						isSelected, cellHasFocus);
			}
		});
		// Selected before the listener is added, so the initial choice does not call profileChosen
		// and replace the given login.
		profiles.setSelectedItem(profile);
		setLogin(login, profile);
		profiles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				profileChosen();
			}
		});

		JPanel top = new JPanel(new GridBagLayout());
		JLabel profileLabel = new JLabel(I18nHandler.i18n.tr("Profile"));
		profileLabel.setLabelFor(profiles);
		top.add(profileLabel, GUIUtils.LABEL(0, 0));
		top.add(profiles, GUIUtils.FIELD(1, 0));

		LoginVisualisationUtils.layOutDialog(this, top, loginPanel, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * The login panel of the driver, showing the configuration.
	 */
	private void setLogin(ConnectionProfile login, ConnectionProfile profile) {
		// The driver's visualisation is reused while the driver stays the same, so its panel is
		// not rebuilt.
		if (this.login == null || this.login.getDriverWrapper() != login.getDriverWrapper()) {
			loginVisualisation = login.getDriverWrapper().getLoginVisualisation();
		}
		try {
			loginVisualisation.setConfiguration(login.getConnectionConfiguration());
		} catch (IncompatibleConnectionConfiguration e) {
			// Rethrown unchecked: a driver getting a configuration it cannot show is not
			// recoverable here.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		this.login = login;
		this.profile = profile;
		JComponent visualisation = loginVisualisation.getVisualisation();
		// The component is swapped only when the visualisation changed, to keep focus and layout.
		if (loginPanel.getComponentCount() == 0 || loginPanel.getComponent(0) != visualisation) {
			loginPanel.removeAll();
			loginPanel.add(visualisation, BorderLayout.CENTER);
			loginPanel.revalidate();
		}
	}

	private void profileChosen() {
		ConnectionProfile chosen = (ConnectionProfile) profiles.getSelectedItem();
		// Choosing the current profile again keeps the edits made so far.
		if (chosen == profile) {
			return;
		}
		if (chosen == null) {
			// Switching to custom starts again from the hidden profile or the driver's defaults;
			// edits are lost.
			setLogin(connectionPool.getCustomLogin(), null);
		} else {
			// A copy with no parent, so editing it leaves the chosen profile unchanged.
			setLogin(new ConnectionProfile(chosen.getDriverWrapper(), chosen.getConnectionConfiguration().copy(), null), chosen);
		}
		pack();
	}

	private void ok() {
		ConnectionConfiguration edited = loginVisualisation.getConfiguration();
		// The dialog stays open until the login data is complete.
		if (!edited.isLoginDataComplete()) {
			JOptionPane.showMessageDialog(this, I18nHandler.i18n.tr("Incomplete login information."),
					I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only the configuration is replaced; profile keeps the choice the login started from.
		login = new ConnectionProfile(login.getDriverWrapper(), edited, null);
		accepted = true;
		setVisible(false);
	}

	/**
	 * The driver and the edited configuration.
	 */
	ConnectionProfile getLogin() {
		return login;
	}

	/**
	 * The profile the login started from, null for the custom settings.
	 */
	ConnectionProfile getProfile() {
		return profile;
	}
}
