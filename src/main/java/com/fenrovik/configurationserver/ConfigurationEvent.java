package com.fenrovik.configurationserver;

import java.util.EventObject;

/**
 * The source is the parent configuration; getConfiguration() is the sub-configuration concerned and
 * getIndex() its index in the parent's subConfigurations() (the former index after a removal).
 */
public class ConfigurationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized; after deserialization getConfiguration() returns null.
	 */
	private final transient Configuration configuration;
	/**
	 * For an addition, the position the sub-configuration now holds.
	 */
	private final int index;

	public ConfigurationEvent(Configuration source, Configuration configuration, int index) {
		super(source);
		this.configuration = configuration;
		this.index = index;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public int getIndex() {
		return index;
	}
}
