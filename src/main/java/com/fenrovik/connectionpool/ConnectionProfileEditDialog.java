package com.fenrovik.connectionpool;

import com.fenrovik.common.GUIUtils;
import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog editing a connection profile in place: its name, whether it is the default profile,
 * its colour and the login settings of its driver. The profile is changed only on OK.
 */
public class ConnectionProfileEditDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * NEW: the profile is not yet stored and gets its name here. EDIT: a copy of a stored profile.
	 */
	public enum MODE {
		NEW, EDIT
	}

	final ProfilePanel profilePanel;
	private boolean accepted;

	public ConnectionProfileEditDialog(Frame owner, ConnectionProfile profile, MODE mode) {
		// filterMnemonic strips the mnemonic marker from the text; element 0 of its result is the
		// plain title.
		super(owner, mode == MODE.NEW ? (String) com.fenrovik.exaplus.multilang.I18nHandler.i18n
				.filterMnemonic("&New Profile")[0] : I18nHandler.i18n.tr("Edit"), true);
		profilePanel = new ProfilePanel(profile, mode);

		// The dialog closes only when apply succeeds. On an error it stays open, and accepted is
		// still false.
		LoginVisualisationUtils.layOutDialog(this, null, profilePanel, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (profilePanel.applyOrShowError(ConnectionProfileEditDialog.this)) {
					accepted = true;
					setVisible(false);
				}
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * True when the dialog was closed with OK; the profile then holds the edited values.
	 */
	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * The fields of a profile: name, default flag and colour above the driver's login panel. It
	 * needs no window, so that it can be used in other dialogs too.
	 */
	static class ProfilePanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private final ConnectionProfile profile;
		private final MODE mode;
		/**
		 * Kept from construction so that apply can tell whether the name was changed; it may be
		 * null.
		 */
		private final String originalName;
		private final LoginVisualisation loginVisualisation;

		final JTextField name = new JTextField(20);
		final JCheckBox defaultProfile = new JCheckBox(I18nHandler.i18n.tr("Default profile"));
		final JCheckBox hasColor = new JCheckBox(I18nHandler.i18n.tr("Color"));
		final JButton chooseColor = new JButton(I18nHandler.i18n.tr("Choose"));
		/** The chosen colour; used when hasColor is selected. */
		Color color;

		ProfilePanel(ConnectionProfile profile, MODE mode) {
			super(new BorderLayout());
			this.profile = profile;
			this.mode = mode;
			ConnectionConfiguration configuration = profile.getConnectionConfiguration();
			this.originalName = configuration.getName();

			JPanel fields = new JPanel(new GridBagLayout());
			JLabel nameLabel = new JLabel(I18nHandler.i18n.tr("Name"));
			nameLabel.setLabelFor(name);
			fields.add(nameLabel, GUIUtils.LABEL(0, 0));
			fields.add(name, GUIUtils.FIELD(1, 0, 2));
			fields.add(defaultProfile, GUIUtils.FIELD(1, 1, 2));
			fields.add(hasColor, GUIUtils.LABEL(1, 2));
			fields.add(chooseColor, GUIUtils.LABEL(2, 2));
			name.setText(originalName == null ? "" : originalName);
			// Only an AbstractConnectionConfiguration has a default flag and a colour. For other
			// kinds the box stays unchecked and color stays null.
			if (configuration instanceof AbstractConnectionConfiguration) {
				AbstractConnectionConfiguration c = (AbstractConnectionConfiguration) configuration;
				defaultProfile.setSelected(c.isDefault());
				color = c.getProfileColor();
			}
			hasColor.setSelected(color != null);
			showColor();
			hasColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showColor();
				}
			});
			chooseColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Color chosen = JColorChooser.showDialog(ProfilePanel.this, I18nHandler.i18n.tr("Color"),
							color == null ? Color.white : color);
					if (chosen != null) {
						color = chosen;
						showColor();
					}
				}
			});

			loginVisualisation = profile.getDriverWrapper().getLoginVisualisation();
			try {
				loginVisualisation.setConfiguration(configuration);
			} catch (IncompatibleConnectionConfiguration e) {
				// A configuration that does not fit its profile's driver makes the constructor
				// fail with an unchecked exception.
				throw new IllegalArgumentException(e.getMessage(), e);
			}
			JComponent login = loginVisualisation.getVisualisation();
			login.setBorder(BorderFactory.createTitledBorder(profile.getDriverWrapper().toString()));
			add(fields, BorderLayout.NORTH);
			add(login, BorderLayout.CENTER);
		}

		private void showColor() {
			chooseColor.setEnabled(hasColor.isSelected());
			// A null background returns the button to its default look.
			chooseColor.setBackground(hasColor.isSelected() ? color : null);
		}

		/**
		 * Applies the fields, or shows why that is not possible; true when applied.
		 */
		boolean applyOrShowError(Component parent) {
			String error = apply();
			if (error != null) {
				JOptionPane.showMessageDialog(parent, error, I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
			}
			return error == null;
		}

		/**
		 * Writes the fields into the profile; returns the message why that is not possible (the
		 * profile is then unchanged), or null.
		 */
		String apply() {
			// The name is trimmed, so a name of only spaces counts as empty.
			String newName = name.getText().trim();
			if (newName.length() == 0) {
				return I18nHandler.i18n.tr("Please enter a profile name.");
			}
			// A NEW profile is always checked for duplicates, while an edit is checked only when
			// renamed, so saving under its own name is allowed. Without a parent there is no
			// duplicate check.
			boolean renamed = mode == MODE.NEW || !newName.equals(originalName);
			if (renamed && profile.getParent() != null && profile.getParent().findProfile(newName) != null) {
				return I18nHandler.i18n.tr("Profile {0} already exists.", newName);
			}
			// Every refusal happens above this line, so a refused apply leaves the profile
			// untouched.
			ConnectionConfiguration configuration = profile.getConnectionConfiguration();
			ConnectionConfiguration edited = loginVisualisation.getConfiguration();
			// The login panel may return the very same configuration object, and then nothing
			// needs copying.
			if (edited != configuration) {
				edited.copyTo(configuration);
			}
			// The name is set after copyTo, so the text field's name wins over anything copyTo
			// carried over.
			configuration.setName(newName);
			if (configuration instanceof AbstractConnectionConfiguration) {
				AbstractConnectionConfiguration c = (AbstractConnectionConfiguration) configuration;
				c.setIsDefault(defaultProfile.isSelected());
				// Unchecking the colour box clears the stored colour even if one was chosen.
				c.setProfileColor(hasColor.isSelected() ? color : null);
			}
			return null;
		}
	}
}
