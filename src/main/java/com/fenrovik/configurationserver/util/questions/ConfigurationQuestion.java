package com.fenrovik.configurationserver.util.questions;

import com.fenrovik.exaplus.multilang.I18nHandler;

/**
 * The remembered answer to a recurring question. toString() stays name(), which is how it is
 * stored.
 */
public enum ConfigurationQuestion {
	/** Ask every time. */
	ASK {
		// Labels are translated on each call. Storage uses name(), so changing a label never
		// breaks stored answers.
		@Override
		public String toPrettyPrint() {
			return I18nHandler.i18n.tr("Ask");
		}
	},
	/** Answer yes without asking. */
	YES {
		@Override
		public String toPrettyPrint() {
			return I18nHandler.i18n.tr("Always");
		}
	},
	/** Answer no without asking. */
	NO {
		@Override
		public String toPrettyPrint() {
			return I18nHandler.i18n.tr("Never");
		}
	};

	/**
	 * The label shown for this answer; distinct for every value.
	 */
	public abstract String toPrettyPrint();
}
