/*
 * Tests that the profile edit panel, built around a profile without any window, writes its fields
 * into the profile's EXASolution configuration on apply, and refuses a name that is empty or
 * already used. setUp gives each test a new pool holding only a profile named "prod". profile()
 * builds further profiles tied to that pool but not added to it, so the panel can check their
 * names against it. Fields are found through the labels that point at them, by the translated
 * label text, so the tests do not depend on layout. The tests expect apply to return null when it
 * succeeds and a non-null message when it refuses.
 */
package com.fenrovik.connectionpool;

import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper;
import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;

/**
 * The fields of the profile edit dialog (its panel, which needs no display) written into the
 * profile, and the rules for the profile name.
 */
public class ConnectionProfileEditDialogTest extends TestCase {

	private ConnectionPoolConfiguration profiles;

	@Override
	protected void setUp() throws Exception {
		profiles = new ConnectionPoolConfiguration(null);
		// profile() reads the profiles field, so the pool must be assigned before this call.
		profiles.addConnectionConfiguration(profile("prod", "admin"));
	}

	/**
	 * The profile is tied to the pool but not added to it, so to the pool it is a new profile; the
	 * name and user may be null for a blank one.
	 */
	private ConnectionProfile profile(String name, String user) {
		EXASolutionConnectionConfiguration config = new EXASolutionConnectionConfiguration(null);
		config.setName(name);
		config.setUser(user);
		return new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(), config, profiles);
	}

	/**
	 * The cast holds for profiles made by profile(), whose configuration is always an
	 * EXASolutionConnectionConfiguration.
	 */
	private static EXASolutionConnectionConfiguration config(ConnectionProfile profile) {
		return (EXASolutionConnectionConfiguration) profile.getConnectionConfiguration();
	}

	/**
	 * The field a label with this text is for, anywhere in the container.
	 */
	private static Component field(Container container, String label) {
		// Depth first: the first label whose text matches ends the search, even if it points at no
		// field, in which case null comes back; null also means no such label, and type() would
		// then fail with a NullPointerException.
		for (Component c : container.getComponents()) {
			if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
				return ((JLabel) c).getLabelFor();
			}
			if (c instanceof Container) {
				Component found = field((Container) c, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void type(Container container, String label, String text) {
		((JTextComponent) field(container, label)).setText(text);
	}

	public void testNewProfileGetsTheFields() {
		ConnectionProfile profile = profile(null, null);
		ConnectionProfileEditDialog.ProfilePanel panel = new ConnectionProfileEditDialog.ProfilePanel(profile,
				ConnectionProfileEditDialog.MODE.NEW);
		// The spaces around the name are there to show that apply trims it to "test".
		type(panel, I18nHandler.i18n.tr("Name"), " test ");
		panel.defaultProfile.setSelected(true);
		panel.hasColor.setSelected(true);
		// The color is set directly; hasColor decides whether apply writes it, which
		// testEditedCopy checks by clearing it.
		panel.color = Color.orange;
		type(panel, I18nHandler.i18n.tr("Connection string"), "db1:8563");
		type(panel, I18nHandler.i18n.tr("User"), "sys");
		type(panel, I18nHandler.i18n.tr("Password"), "secret");
		type(panel, I18nHandler.i18n.tr("Schema"), "S1");
		((JComboBox<?>) field(panel, I18nHandler.i18n.tr("Autocommit mode"))).setSelectedItem(AutocommitMode.EXIT);
		((JCheckBox) field(panel, I18nHandler.i18n.tr("Encryption"))).setSelected(true);
		type(panel, I18nHandler.i18n.tr("Fetch size"), "500");
		// A value that is no number leaves the query timeout null instead of failing apply.
		type(panel, I18nHandler.i18n.tr("Query timeout"), "soon");

		assertNull(panel.apply());
		EXASolutionConnectionConfiguration config = config(profile);
		assertEquals("test", config.getName());
		assertTrue(config.isDefault());
		assertEquals(Color.orange, config.getProfileColor());
		assertEquals("db1:8563", config.getConnectionString());
		assertEquals("sys", config.getUser());
		assertEquals("secret", config.getPassword());
		assertEquals("S1", config.getSchema());
		assertEquals(AutocommitMode.EXIT, config.getAutocommitMode());
		assertEquals(ConnectionEncryptionMode.ON, config.getConnectionEncryptionMode());
		assertEquals(Integer.valueOf(500), config.getFetchSize());
		assertNull("no number, no timeout", config.getQueryTimeOut());
		assertTrue(profile.isConfigurationShown());
	}

	public void testNewProfileNeedsAFreeName() {
		ConnectionProfile profile = profile(null, null);
		ConnectionProfileEditDialog.ProfilePanel panel = new ConnectionProfileEditDialog.ProfilePanel(profile,
				ConnectionProfileEditDialog.MODE.NEW);
		// The user is typed first so that the last assert shows a refused apply wrote none of the
		// fields.
		type(panel, I18nHandler.i18n.tr("User"), "sys");
		assertNotNull("no name", panel.apply());
		type(panel, I18nHandler.i18n.tr("Name"), "prod");
		// "prod" is the name of the profile that setUp put into the pool.
		assertNotNull("name of another profile", panel.apply());
		assertNull("a refused profile stays as it was", config(profile).getUser());
	}

	public void testEditedCopy() {
		// The red color gives clearing hasColor below something to remove, and the second profile
		// gives the rename a name that is taken.
		config(profiles.findProfile("prod")).setProfileColor(Color.red);
		profiles.addConnectionConfiguration(profile("test", "sys"));
		ConnectionProfile copy = (ConnectionProfile) profiles.findProfile("prod").copy();
		ConnectionProfileEditDialog.ProfilePanel panel = new ConnectionProfileEditDialog.ProfilePanel(copy,
				ConnectionProfileEditDialog.MODE.EDIT);
		panel.hasColor.setSelected(false);
		// In EDIT mode, "prod" still being in the pool is no clash, since it is the name the copy
		// already has.
		assertNull("the copy keeps its own name", panel.apply());
		assertNull(config(copy).getProfileColor());

		type(panel, I18nHandler.i18n.tr("Name"), "test");
		assertNotNull("name of another profile", panel.apply());
		assertEquals("prod", config(copy).getName());
	}
}
