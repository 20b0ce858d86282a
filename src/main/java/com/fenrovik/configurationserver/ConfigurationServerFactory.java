package com.fenrovik.configurationserver;

/**
 * The modes in which a configuration server reads and writes its files; see
 * ConfigurationUtils.getConfigurationServer.
 */
public final class ConfigurationServerFactory {

	/**
	 * How configuration files are read.
	 */
	public enum ReadMode {
		/** Read each configuration's file when it is first asked for. */
		READ,
		/** Never read; every configuration keeps its defaults. */
		DO_NOT_READ
	}

	/**
	 * How configuration files are written.
	 */
	public enum WriteMode {
		/** Never write. */
		NONE,
		/** Write on writeConfig only, next to other programs using the same folder. */
		MERGABLE,
		/** Owns the folder: writeConfig writes, and every configuration used is written at exit. */
		ALL
	}

	/**
	 * Holds only the two enums; it cannot be instantiated.
	 */
	private ConfigurationServerFactory() {
	}
}
