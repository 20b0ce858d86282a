package com.fenrovik.connectionpool;

import com.fenrovik.configurationserver.AbstractConfiguration;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.exaplus.configuration.Encrypter;

import java.awt.Color;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The settings every connection configuration has: profile name, hidden and default flag, user,
 * password, schema, autocommit mode and profile colour, and their XML attributes.
 */
public abstract class AbstractConnectionConfiguration extends AbstractConfiguration implements ConnectionConfiguration {

	protected final ConfigurationServer configurationServer;

	private String name;
	private boolean hidden;
	private boolean isDefault;
	private String user;
	private String password;
	private String schema;
	private AutocommitMode autocommitMode = AutocommitMode.getDefault();
	private Color profileColor;

	/**
	 * @param configurationServer may be null
	 */
	protected AbstractConnectionConfiguration(ConfigurationServer configurationServer) {
		this.configurationServer = configurationServer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The hidden profile keeps the settings of the last custom login; it is not shown.
	 */
	public boolean isHidden() {
		return hidden;
	}

	public void setIsHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * The default profile is logged in with when a window opens.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The schema opened after login, null for none.
	 */
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public AutocommitMode getAutocommitMode() {
		return autocommitMode;
	}

	public void setAutocommitMode(AutocommitMode autocommitMode) {
		this.autocommitMode = autocommitMode;
	}

	/**
	 * Colour of the editor gutter for connections of this profile, null for none.
	 */
	public Color getProfileColor() {
		return profileColor;
	}

	public void setProfileColor(Color profileColor) {
		this.profileColor = profileColor;
	}

	/**
	 * A quoted user ("name") as it is without the quotes, else the user in upper case.
	 */
	public String getUserToUpperCase() {
		if (user == null) {
			return null;
		}
		// Example: "Ab" in quotes gives Ab, scott gives SCOTT. A lone quote is too short to count
		// as quoted and is upper-cased.
		if (user.length() >= 2 && user.startsWith("\"") && user.endsWith("\"")) {
			return user.substring(1, user.length() - 1);
		}
		// ENGLISH keeps the mapping independent of the default locale, where for example Turkish
		// maps i differently.
		return user.toUpperCase(java.util.Locale.ENGLISH);
	}

	public boolean isLoginDataComplete() {
		// An empty password counts as complete; only a missing or empty user does not.
		return user != null && user.length() > 0 && password != null;
	}

	/**
	 * Shown when it has a name and is not hidden.
	 */
	public boolean isConfigurationShown() {
		return name != null && !hidden;
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	public ConfigurationPanel getConfigurationPanel() {
		return null;
	}

	public List<? extends Configuration> subConfigurations() {
		return Collections.emptyList();
	}

	public void copyTo(Configuration target) {
		// The target must be an AbstractConnectionConfiguration or this throws ClassCastException.
		// Only the fields of this class are copied.
		AbstractConnectionConfiguration t = (AbstractConnectionConfiguration) target;
		t.setName(name);
		t.setIsHidden(hidden);
		t.setIsDefault(isDefault);
		t.setUser(user);
		t.setPassword(password);
		t.setSchema(schema);
		t.setAutocommitMode(autocommitMode);
		t.setProfileColor(profileColor);
	}

	/**
	 * Writes the settings as attributes of the profile element; the password encrypted.
	 */
	public void serialize(Element profile, Encrypter encrypter) {
		setAttribute(profile, "name", name);
		// hidden and default are always written. The others are written only when set, so null
		// stays a missing attribute.
		profile.setAttribute("hidden", Boolean.toString(hidden));
		profile.setAttribute("default", Boolean.toString(isDefault));
		setAttribute(profile, "user", user);
		if (password != null) {
			// Only the encrypted form goes to the file.
			profile.setAttribute("password", encrypter.encrypt(password));
		}
		setAttribute(profile, "schema", schema);
		setAttribute(profile, "autocommit", autocommitMode == null ? null : autocommitMode.toString());
		if (profileColor != null) {
			// Keeps the 24 RGB bits and drops alpha. For example, opaque red, getRGB 0xFFFF0000,
			// is written as #FF0000.
			profile.setAttribute("color", String.format("#%06X", profileColor.getRGB() & 0xFFFFFF));
		}
	}

	/**
	 * Reads the attributes of the profile element; problems are added to the collection.
	 */
	public void deserialize(Element profile, Encrypter encrypter, Collection<ConfigFileException> problems) {
		setName(getAttribute(profile, "name"));
		// DOM returns "" for a missing attribute, which parseBoolean reads as false.
		setIsHidden(Boolean.parseBoolean(profile.getAttribute("hidden")));
		setIsDefault(Boolean.parseBoolean(profile.getAttribute("default")));
		setUser(getAttribute(profile, "user"));
		String encrypted = getAttribute(profile, "password");
		if (encrypted != null) {
			try {
				setPassword(encrypter.decrypt(encrypted));
			} catch (SecurityException e) {
				// The password is left as it was. The name is read first, so the message can name
				// the profile.
				problems.add(new ConfigFileException(I18nHandler.i18n.tr("Password of profile {0} could not be read: {1}", name, e.getMessage())));
			}
		}
		setSchema(getAttribute(profile, "schema"));
		String autocommit = getAttribute(profile, "autocommit");
		if (autocommit != null) {
			try {
				// Upper-cased, so a stored value matches the constant names whatever its case. An
				// unknown value keeps the current mode.
				setAutocommitMode(AutocommitMode.valueOf(autocommit.toUpperCase(java.util.Locale.ENGLISH)));
			} catch (IllegalArgumentException e) {
				problems.add(new ConfigFileException(I18nHandler.i18n.tr("Invalid autocommit mode \"{0}\" in profile {1}.", autocommit, name)));
			}
		}
		String color = getAttribute(profile, "color");
		if (color != null) {
			try {
				// Reads the #RRGGBB form that serialize writes. A value that cannot be decoded
				// keeps the current colour.
				setProfileColor(Color.decode(color));
			} catch (NumberFormatException e) {
				problems.add(new ConfigFileException(I18nHandler.i18n.tr("Colors need to be hex-coded as RGB: {0}", color)));
			}
		}
	}

	/**
	 * Attribute value, null when missing or empty.
	 */
	protected static String getAttribute(Element element, String attribute) {
		String value = element.getAttribute(attribute);
		// Missing and empty are treated alike, since DOM gives "" for a missing attribute.
		return value == null || value.length() == 0 ? null : value;
	}

	protected static void setAttribute(Element element, String attribute, String value) {
		if (value != null) {
			element.setAttribute(attribute, value);
		}
	}

	public void prettyPrint(PrintStream out) {
		out.println(I18nHandler.i18n.tr("Name") + ": " + printable(name));
		out.println(I18nHandler.i18n.tr("Default") + ": " + isDefault);
		out.println(I18nHandler.i18n.tr("User") + ": " + printable(user));
		// Only whether a password is set is printed, never the password itself.
		out.println(I18nHandler.i18n.tr("Password") + ": " + (password == null ? "" : "********"));
		out.println(I18nHandler.i18n.tr("Schema") + ": " + printable(schema));
		out.println(I18nHandler.i18n.tr("Autocommit") + ": " + autocommitMode);
	}

	protected static String printable(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * The profile name, else user@connection.
	 */
	@Override
	public String toString() {
		// Example: no name, user scott, gives scott@ followed by getConnectionText().
		return name != null ? name : user + "@" + getConnectionText();
	}

	/**
	 * Where this configuration connects to, for display.
	 */
	protected abstract String getConnectionText();
}
