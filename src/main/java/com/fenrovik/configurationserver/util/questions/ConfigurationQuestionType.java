package com.fenrovik.configurationserver.util.questions;

/**
 * A kind of recurring question with the answers that may be stored for it.
 */
public enum ConfigurationQuestionType {
	/**
	 * ASK comes first, so it is the first answer offered.
	 */
	YES_NO_ALWAYS(ConfigurationQuestion.ASK, ConfigurationQuestion.YES, ConfigurationQuestion.NO);

	private final ConfigurationQuestion[] persistentOptions;

	private ConfigurationQuestionType(ConfigurationQuestion... persistentOptions) {
		this.persistentOptions = persistentOptions;
	}

	/**
	 * The answers that may be stored, in the order they are offered.
	 */
	public ConfigurationQuestion[] getPersistentOptions() {
		// A copy, so callers cannot reorder or replace the stored options.
		return persistentOptions.clone();
	}
}
