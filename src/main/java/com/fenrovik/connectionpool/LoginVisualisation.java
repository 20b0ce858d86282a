package com.fenrovik.connectionpool;

import com.fenrovik.common.Input;

import java.io.IOException;

import javax.swing.JComponent;

/**
 * The login settings of one driver: a panel to edit them, and the console prompts.
 */
public interface LoginVisualisation {

	/**
	 * The panel editing the configuration last set.
	 */
	JComponent getVisualisation();

	/**
	 * Throws IncompatibleConnectionConfiguration for a configuration this driver cannot edit.
	 */
	void setConfiguration(ConnectionConfiguration configuration) throws IncompatibleConnectionConfiguration;

	/**
	 * The configuration with the values edited in the panel.
	 */
	ConnectionConfiguration getConfiguration();

	/**
	 * Asks for the login data (user, password) again through the input and writes the answers into
	 * the configuration; a null answer (input that cannot answer) leaves the value as it is.
	 */
	void reAuthentification(Input input, ConnectionConfiguration configuration) throws IOException;
}
