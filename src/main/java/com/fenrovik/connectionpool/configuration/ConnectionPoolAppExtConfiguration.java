package com.fenrovik.connectionpool.configuration;

import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.configuration.SecurityConfiguration;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The application's part of the connection pool configuration: the salt of the encrypter the
 * profile passwords are written with, stored in the application's configuration as a
 * connectionPoolAppExtConfiguration element.
 */
public class ConnectionPoolAppExtConfiguration extends SecurityConfiguration {

	private final ConnectionPoolConfiguration connectionPoolConfiguration;

	/**
	 * Uses the configuration server of the pool configuration it belongs to.
	 */
	public ConnectionPoolAppExtConfiguration(ConnectionPoolConfiguration connectionPoolConfiguration) {
		super(connectionPoolConfiguration.getConfigurationServer());
		this.connectionPoolConfiguration = connectionPoolConfiguration;
	}

	@Override
	public Configuration copy() {
		// The copy refers to the same pool configuration, so deserializing it hands its encrypter
		// to the same profiles.
		ConnectionPoolAppExtConfiguration result = new ConnectionPoolAppExtConfiguration(connectionPoolConfiguration);
		copyTo(result);
		return result;
	}

	/**
	 * Reads the salt and hands the encrypter to the profiles.
	 */
	@Override
	public void deserialize(Element el, Collection<ConfigFileException> problems) throws ConfigFileException {
		super.deserialize(el, problems);
		// This runs after super has read the salt, so profiles read or written afterwards use this
		// encrypter.
		connectionPoolConfiguration.setEncrypter(getEncrypter());
	}

	@Override
	public void serialize(Document doc, Element parentEl, Collection<ConfigFileException> warnings) throws ConfigFileException {
		// Only the salt is written here. ConnectionPoolConfiguration writes the profiles.
		Element child = doc.createElement("connectionPoolAppExtConfiguration");
		parentEl.appendChild(child);
		// the encrypter element that deserialize reads
		Element encrypter = doc.createElement("encrypter");
		encrypter.setAttribute("salt", getSalt());
		child.appendChild(encrypter);
	}
}
