package com.fenrovik.configurationserver;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.io.File;
import java.util.Collection;

/**
 * Creates, reads and writes the named configurations of one configuration folder.
 */
public interface ConfigurationServer {

	/**
	 * The configuration of that name, the same instance for the whole VM; it is created and (when
	 * reading) read from its file on the first request.
	 */
	Configuration getConfiguration(String name);

	/**
	 * Writes the named configurations now. Every problem is added to errors; nothing is thrown.
	 */
	void writeConfig(Collection<? super ConfigFileException> errors, String[] names);

	/**
	 * The absolute configuration folder, ending with a separator.
	 */
	String getPath();

	/**
	 * Makes the file or folder readable and writable by its owner only.
	 */
	void protect(File file);

	/**
	 * The flag given to ConfigurationUtils.getConfigurationServer.
	 */
	boolean isGraphical();

	/**
	 * The write mode actually granted, which may be less than the one asked for.
	 */
	ConfigurationServerFactory.WriteMode getWriteMode();
}
