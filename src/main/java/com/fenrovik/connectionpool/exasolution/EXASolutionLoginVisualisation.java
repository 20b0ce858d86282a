/*
 * Binds one connection configuration to a Swing panel that is built on first use, and to console
 * prompts. setConfiguration loads the values into the panel if it exists, getVisualisation loads
 * them when it builds the panel, and getConfiguration writes the panel's values back into that
 * same object. setConfiguration must come first for the panel to show any values.
 * reAuthentification works only on the configuration passed to it and leaves the panel alone.
 */
package com.fenrovik.connectionpool.exasolution;

import com.fenrovik.common.GUIUtils;
import com.fenrovik.common.Input;
import com.fenrovik.connectionpool.AutocommitMode;
import com.fenrovik.connectionpool.ConnectionConfiguration;
import com.fenrovik.connectionpool.ConnectionEncryptionMode;
import com.fenrovik.connectionpool.IncompatibleConnectionConfiguration;
import com.fenrovik.connectionpool.LoginVisualisation;
import com.fenrovik.connectionpool.LoginVisualisationUtils;
import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The login settings of an EXASolution connection: the login panel and the console prompts.
 */
public class EXASolutionLoginVisualisation implements LoginVisualisation {

	private EXASolutionConnectionConfiguration configuration;
	private LoginPanel panel;

	/**
	 * The login panel, showing the configuration last set; made when first asked for.
	 */
	public JComponent getVisualisation() {
		if (panel == null) {
			panel = new LoginPanel();
			if (configuration != null) {
				panel.load(configuration);
			}
		}
		return panel;
	}

	public void setConfiguration(ConnectionConfiguration configuration) throws IncompatibleConnectionConfiguration {
		if (!(configuration instanceof EXASolutionConnectionConfiguration)) {
			// Null fails this check too, so it is rejected like a configuration of another driver.
			throw new IncompatibleConnectionConfiguration(I18nHandler.i18n.tr("Not an EXASolution connection configuration: {0}", configuration));
		}
		this.configuration = (EXASolutionConnectionConfiguration) configuration;
		if (panel != null) {
			panel.load(this.configuration);
		}
	}

	/**
	 * The configuration last set, with the values of the panel written into it.
	 */
	public ConnectionConfiguration getConfiguration() {
		if (panel != null && configuration != null) {
			// The edits go into the object handed to setConfiguration, so everyone holding it sees
			// them; with no configuration set this returns null.
			panel.store(configuration);
		}
		return configuration;
	}

	/**
	 * Asks for the user (an empty answer keeps the current one) and the password. Kerberos logins
	 * ask nothing.
	 */
	public void reAuthentification(Input input, ConnectionConfiguration configuration) throws IOException {
		EXASolutionConnectionConfiguration config = (EXASolutionConnectionConfiguration) configuration;
		if (config.isKrbLogin()) {
			return;
		}
		String user = config.getUser();
		String question = I18nHandler.i18n.tr("User");
		if (user != null && user.length() > 0) {
			// The current user is shown as the default, e.g. "User (sys)".
			question += " (" + user + ")";
		}
		String answer = input.promptForAnswer(question, false);
		if (answer != null && answer.trim().length() > 0) {
			config.setUser(answer.trim());
		}
		// Not trimmed, so spaces count as part of the password; an empty answer sets an empty
		// password, and only null keeps the old one.
		answer = input.promptForAnswer(I18nHandler.i18n.tr("Password"), true);
		if (answer != null) {
			config.setPassword(answer);
		}
	}

	/**
	 * The fields of the command line options -c, -u, -p, -s, -k, -autocommit, -encryption, -F, -Q
	 * and -jdbcparam. Empty fields stand for no value; a number field that holds no number is shown
	 * red and leaves its value as it was.
	 */
	private static class LoginPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private static final String USER_LOGIN = I18nHandler.i18n.tr("User and password");
		private static final String KERBEROS_LOGIN = "Kerberos";

		/**
		 * One field per row, in the order the constructor adds them.
		 */
		final JTextField connectionString = new JTextField(20);
		final JComboBox<String> login = new JComboBox<String>(new String[] { USER_LOGIN, KERBEROS_LOGIN });
		final JTextField user = new JTextField(20);
		final JPasswordField password = new JPasswordField(20);
		final JTextField schema = new JTextField(20);
		final JComboBox<AutocommitMode> autocommit = new JComboBox<AutocommitMode>(AutocommitMode.values());
		final JCheckBox encryption = new JCheckBox();
		final JTextField fetchSize = new JTextField(8);
		final JTextField queryTimeOut = new JTextField(8);
		final JTextField jdbcParam = new JTextField(20);

		LoginPanel() {
			super(new GridBagLayout());
			int y = 0;
			addRow(y++, I18nHandler.i18n.tr("Connection string"), connectionString);
			addRow(y++, I18nHandler.i18n.tr("Login"), login);
			addRow(y++, I18nHandler.i18n.tr("User"), user);
			addRow(y++, I18nHandler.i18n.tr("Password"), password);
			addRow(y++, I18nHandler.i18n.tr("Schema"), schema);
			addRow(y++, I18nHandler.i18n.tr("Autocommit mode"), autocommit);
			addRow(y++, I18nHandler.i18n.tr("Encryption"), encryption);
			addRow(y++, I18nHandler.i18n.tr("Fetch size"), fetchSize);
			addRow(y++, I18nHandler.i18n.tr("Query timeout"), queryTimeOut);
			addRow(y++, I18nHandler.i18n.tr("JDBC parameters"), jdbcParam);
			login.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Identity comparison works because the combo holds these same constant
					// strings. Only the password field follows the login kind; the user field
					// stays enabled.
					password.setEnabled(login.getSelectedItem() == USER_LOGIN);
				}
			});
			markInvalidNumbers(fetchSize);
			markInvalidNumbers(queryTimeOut);
		}

		private void addRow(int y, String text, JComponent field) {
			JLabel label = new JLabel(text);
			label.setLabelFor(field);
			add(label, GUIUtils.LABEL(0, y));
			add(field, GUIUtils.FIELD(1, y));
		}

		private static void markInvalidNumbers(final JTextField field) {
			field.getDocument().addDocumentListener(new LoginVisualisationUtils.DocumentUpdateListener() {
				@Override
				public void update() {
					// Checked on every edit, so the field turns red as soon as its text stops
					// being a number of at least 0.
					field.setBackground(holdsNumber(field) ? UIManager.getColor("TextField.background") : Color.red);
				}
			});
		}

		void load(EXASolutionConnectionConfiguration c) {
			connectionString.setText(text(c.getConnectionString()));
			// setSelectedItem fires the combo's action event, so the password field's enabled
			// state follows the loaded login kind.
			login.setSelectedItem(c.isKrbLogin() ? KERBEROS_LOGIN : USER_LOGIN);
			user.setText(text(c.getUser()));
			password.setText(text(c.getPassword()));
			schema.setText(text(c.getSchema()));
			// A configuration without a mode shows the default one, and store then writes that
			// mode back.
			autocommit.setSelectedItem(c.getAutocommitMode() == null ? AutocommitMode.getDefault() : c.getAutocommitMode());
			encryption.setSelected(c.getConnectionEncryptionMode() == ConnectionEncryptionMode.ON);
			fetchSize.setText(text(c.getFetchSize()));
			queryTimeOut.setText(text(c.getQueryTimeOut()));
			jdbcParam.setText(text(c.getJDBCParam()));
		}

		void store(EXASolutionConnectionConfiguration c) {
			c.setConnectionString(connectionString.getText().trim());
			if (login.getSelectedItem() == KERBEROS_LOGIN) {
				c.setKrbLogin();
			} else {
				c.setUsernameLogin();
			}
			c.setUser(value(user.getText().trim()));
			// The password is taken as typed, without trimming; the other text fields are trimmed.
			c.setPassword(value(new String(password.getPassword())));
			c.setSchema(value(schema.getText().trim()));
			c.setAutocommitMode((AutocommitMode) autocommit.getSelectedItem());
			c.setConnectionEncryptionMode(encryption.isSelected() ? ConnectionEncryptionMode.ON : ConnectionEncryptionMode.OFF);
			// A field that holds no number leaves the stored value untouched, while an empty field
			// clears it to null.
			if (holdsNumber(fetchSize)) {
				c.setFetchSize(number(fetchSize));
			}
			if (holdsNumber(queryTimeOut)) {
				c.setQueryTimeOut(number(queryTimeOut));
			}
			c.setJDBCParam(value(jdbcParam.getText().trim()));
		}

		/**
		 * True when the field is empty or holds a number of at least 0.
		 */
		private static boolean holdsNumber(JTextField field) {
			String text = field.getText().trim();
			if (text.length() == 0) {
				return true;
			}
			try {
				// "12" passes; "-5", "x" and a value too large for an int ("99999999999" throws)
				// do not.
				return Integer.parseInt(text) >= 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		/**
		 * The number in the field (see holdsNumber), null when it is empty.
		 */
		private static Integer number(JTextField field) {
			String text = field.getText().trim();
			// Only called after holdsNumber, so the text is empty or a valid integer.
			return text.length() == 0 ? null : Integer.valueOf(text);
		}

		private static String text(Object value) {
			return value == null ? "" : value.toString();
		}

		private static String value(String text) {
			// Turns an empty field into null, the configuration's "no value".
			return text.length() == 0 ? null : text;
		}
	}
}
