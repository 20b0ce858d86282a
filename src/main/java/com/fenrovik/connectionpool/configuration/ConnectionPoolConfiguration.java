package com.fenrovik.connectionpool.configuration;

import com.fenrovik.configurationserver.AbstractConfiguration;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.connectionpool.AbstractConnectionConfiguration;
import com.fenrovik.connectionpool.ConnectionConfiguration;
import com.fenrovik.connectionpool.ConnectionProfile;
import com.fenrovik.connectionpool.DbType;
import com.fenrovik.connectionpool.DbTypes;
import com.fenrovik.connectionpool.DriverWrapper;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.exaplus.configuration.Encrypter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The stored connection profiles (configuration "connection_profiles"), in the order they were
 * added. Listeners are told after the list was changed. Passwords are stored encrypted; the salt is
 * stored with them.
 */
public class ConnectionPoolConfiguration extends AbstractConfiguration implements SerializableConfiguration {

	private final ConfigurationServer configurationServer;
	/**
	 * Guarded by this. Listeners are told outside the lock.
	 */
	private final List<Configuration> profiles = new ArrayList<Configuration>();
	private Encrypter encrypter;

	public ConnectionPoolConfiguration(ConfigurationServer configurationServer) {
		this.configurationServer = configurationServer;
	}

	/**
	 * All profiles, the hidden one too.
	 */
	public synchronized List<Configuration> subConfigurations() {
		// Returns a copy, so callers may iterate while profiles are added or removed.
		return new ArrayList<Configuration>(profiles);
	}

	/**
	 * The profile of that name, null if there is none.
	 */
	public synchronized ConnectionProfile findProfile(String name) {
		for (Configuration c : profiles) {
			ConnectionProfile profile = (ConnectionProfile) c;
			String profileName = profile.getConnectionConfiguration().getName();
			// A profile without a name never matches. With duplicate names, the one added first
			// wins.
			if (profileName != null && profileName.equals(name)) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * The profile flagged as default, null if there is none.
	 */
	public synchronized ConnectionProfile findDefaultProfile() {
		for (Configuration c : profiles) {
			ConnectionProfile profile = (ConnectionProfile) c;
			if (isDefault(profile)) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * The profile that is not shown (the settings of the last custom login), null if there is none.
	 */
	public synchronized ConnectionProfile findHiddenProfile() {
		for (Configuration c : profiles) {
			ConnectionProfile profile = (ConnectionProfile) c;
			ConnectionConfiguration configuration = profile.getConnectionConfiguration();
			if (configuration instanceof AbstractConnectionConfiguration
					&& ((AbstractConnectionConfiguration) configuration).isHidden()) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * Appends the profile.
	 */
	public void addConnectionConfiguration(ConnectionProfile profile) {
		int index;
		synchronized (this) {
			profiles.add(profile);
			index = profiles.size() - 1;
		}
		// The listener is told outside the lock, so it may call back into this configuration.
		// index is where the profile was appended.
		profile.setParent(this);
		fireSubConfigurationAdded(profile, index);
	}

	public void removeConnnectionConfiguration(ConnectionProfile profile) {
		int index;
		synchronized (this) {
			// Removes the first occurrence. An unknown profile is ignored and no listener is told.
			index = profiles.indexOf(profile);
			if (index < 0) {
				return;
			}
			profiles.remove(index);
		}
		fireSubConfigurationRemoved(profile, index);
	}

	/**
	 * If the profile is the default one, no other profile stays default.
	 */
	public synchronized void forceIsOnlyDefaultProfile(ConnectionProfile profile) {
		if (!isDefault(profile)) {
			return;
		}
		for (Configuration c : profiles) {
			ConnectionProfile other = (ConnectionProfile) c;
			// The cast below holds because isDefault is only true for an
			// AbstractConnectionConfiguration.
			if (other != profile && isDefault(other)) {
				((AbstractConnectionConfiguration) other.getConnectionConfiguration()).setIsDefault(false);
			}
		}
	}

	private static boolean isDefault(ConnectionProfile profile) {
		ConnectionConfiguration configuration = profile.getConnectionConfiguration();
		return configuration instanceof AbstractConnectionConfiguration
				&& ((AbstractConnectionConfiguration) configuration).isDefault();
	}

	/**
	 * The encrypter of the stored passwords.
	 */
	public synchronized Encrypter getEncrypter() {
		// Made on first use when none was set, so serialize and deserialize always have one.
		if (encrypter == null) {
			encrypter = new Encrypter(null);
		}
		return encrypter;
	}

	/**
	 * Passwords are written with this encrypter from now on.
	 */
	public synchronized void setEncrypter(Encrypter encrypter) {
		this.encrypter = encrypter;
	}

	/**
	 * A copy with copies of the profiles.
	 */
	public Configuration copy() {
		ConnectionPoolConfiguration copy = new ConnectionPoolConfiguration(configurationServer);
		copyTo(copy);
		return copy;
	}

	/**
	 * The target gets copies of these profiles instead of its own.
	 */
	public void copyTo(Configuration target) {
		ConnectionPoolConfiguration t = (ConnectionPoolConfiguration) target;
		// The target shares this encrypter object, while the profiles are copied.
		t.setEncrypter(getEncrypter());
		// Iterates a snapshot, so removing inside the loop is allowed.
		for (Configuration c : t.subConfigurations()) {
			t.removeConnnectionConfiguration((ConnectionProfile) c);
		}
		for (Configuration c : subConfigurations()) {
			ConnectionProfile profile = (ConnectionProfile) c.copy();
			t.addConnectionConfiguration(profile);
		}
	}

	/**
	 * Writes an encrypter element with the salt, then one profile element per profile.
	 */
	public void serialize(Document document, Element parent, Collection<ConfigFileException> exceptions) throws ConfigFileException {
		Encrypter encrypter = getEncrypter();
		Element encrypterElement = document.createElement("encrypter");
		encrypterElement.setAttribute("salt", encrypter.getSalt());
		parent.appendChild(encrypterElement);
		// Every profile's configuration must be an AbstractConnectionConfiguration, or the cast
		// below throws.
		for (Configuration c : subConfigurations()) {
			ConnectionProfile profile = (ConnectionProfile) c;
			Element element = document.createElement("profile");
			// The driver is stored by its toString, which findDriverWrapper matches on reading;
			// for EXASolution that is "EXASolution".
			element.setAttribute("driver", profile.getDriverWrapper().toString());
			((AbstractConnectionConfiguration) profile.getConnectionConfiguration()).serialize(element, encrypter);
			parent.appendChild(element);
		}
	}

	/**
	 * Reads the encrypter and profile elements; a profile of an unknown driver is skipped and
	 * reported.
	 */
	public void deserialize(Element element, Collection<ConfigFileException> exceptions) throws ConfigFileException {
		// All encrypter elements are read before any profile, because the profiles decrypt their
		// passwords with it. Their place in the file does not matter, and with several the last
		// valid one wins.
		Encrypter fileEncrypter = null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && child.getNodeName().equalsIgnoreCase("encrypter")) {
				try {
					fileEncrypter = new Encrypter(((Element) child).getAttribute("salt"));
				} catch (SecurityException e) {
					// A bad salt is reported and the current encrypter is kept.
					exceptions.add(new ConfigFileException(e.getLocalizedMessage()));
				}
			}
		}
		if (fileEncrypter != null) {
			setEncrypter(fileEncrypter);
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Element names are matched ignoring case.
			if (!(child instanceof Element) || !child.getNodeName().equalsIgnoreCase("profile")) {
				continue;
			}
			Element profileElement = (Element) child;
			String driver = profileElement.getAttribute("driver");
			DriverWrapper driverWrapper = findDriverWrapper(driver);
			if (driverWrapper == null) {
				exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Unknown driver \"{0}\" in profile {1}.", driver,
						profileElement.getAttribute("name"))));
				continue;
			}
			// Starts from the driver's default configuration, which deserialize then overwrites
			// from the element.
			AbstractConnectionConfiguration configuration = (AbstractConnectionConfiguration) driverWrapper
					.getDefaultConfiguration(configurationServer);
			configuration.deserialize(profileElement, getEncrypter(), exceptions);
			// Profiles are appended to those already held; nothing is cleared first.
			addConnectionConfiguration(new ConnectionProfile(driverWrapper, configuration, this));
		}
	}

	private static DriverWrapper findDriverWrapper(String name) {
		// Only the default type of each DB type is looked at. The first wrapper whose name matches
		// wins.
		for (int i = 0; i < DbTypes.DbTypes.getSize(); i++) {
			DbType dbType = DbTypes.DbTypes.getElementAt(i);
			try {
				DriverWrapper driverWrapper = dbType.getDetails(dbType.getDefaultType()).getDriverWrapper();
				// A null name matches nothing.
				if (driverWrapper.toString().equals(name)) {
					return driverWrapper;
				}
			} catch (Exception e) {
				// a driver that cannot be loaded matches no profile
			}
		}
		return null;
	}

	public ConfigurationPanel getConfigurationPanel() {
		return null;
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	public IconProvider getIcon() {
		return null;
	}

	public boolean isConfigurationShown() {
		return false;
	}

	@Override
	public String toString() {
		return I18nHandler.i18n.tr("Connection profiles");
	}
}
