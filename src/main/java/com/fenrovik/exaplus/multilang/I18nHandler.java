package com.fenrovik.exaplus.multilang;

import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nManager;

/**
 * Holds the translations of EXAplus. The English source texts are the keys of the bundle
 * com.fenrovik.exaplus.multilang.Messages; Messages_de_DE holds the German texts.
 */
public class I18nHandler {

	public static final String BUNDLE = "com.fenrovik.exaplus.multilang.Messages";

	public static final ExtI18n i18n = new ExtI18n();

	static {
		// Registering with the manager is what lets setCurrentLocale switch this translator.
		I18nManager.getInstance().add(i18n);
	}

	/** Switches every registered translation to locale and tells the locale change listeners. */
	public static void setCurrentLocale(Locale locale) {
		I18nManager.getInstance().setDefaultLocale(locale);
	}

	/** The translator with the helpers the menus and outputs use. */
	public static class ExtI18n extends I18n {

		/**
		 * English is also the source locale given to the constructor.
		 */
		private static final List<Locale> SUPPORTED = Arrays.asList(Locale.ENGLISH, Locale.GERMANY);

		ExtI18n() {
			// The keys are the English texts, so English needs no lookup. The bundle is found
			// through the class loader of I18nHandler.
			super(BUNDLE, Locale.ENGLISH, I18nHandler.class.getClassLoader());
		}

		public List<Locale> getSupportedLocales() {
			return SUPPORTED;
		}

		/**
		 * Translates text and takes out its mnemonic marker: [0] is the label without '&amp;',
		 * [1] the key code of the character after '&amp;', or null when there is none.
		 */
		public Object[] filterMnemonic(String text) {
			String label = tr(text);
			// Only the first '&' counts; any later one stays in the label.
			int amp = label.indexOf('&');
			// With no '&', or '&' as the last character, the label is kept as translated and there
			// is no mnemonic. For example, "Save &" stays "Save &".
			if (amp < 0 || amp + 1 >= label.length()) {
				return new Object[] { label, null };
			}
			char mnemonic = label.charAt(amp + 1);
			// "&File" gives "File" and the key code of 'F'. The extended code also covers
			// characters that have no VK_ constant.
			return new Object[] { label.substring(0, amp) + label.substring(amp + 1), KeyEvent.getExtendedKeyCodeForChar(mnemonic) };
		}

		private <B extends AbstractButton> B withMnemonic(B button, String text) {
			Object[] filtered = filterMnemonic(text);
			button.setText((String) filtered[0]);
			// With no marker, the button is left without a mnemonic.
			if (filtered[1] != null) {
				button.setMnemonic((Integer) filtered[1]);
			}
			return button;
		}

		public JMenu createJM(String text) {
			return withMnemonic(new JMenu(), text);
		}

		public JMenuItem createJMI(String text) {
			return withMnemonic(new JMenuItem(), text);
		}

		public JCheckBoxMenuItem createJCBMI(String text) {
			return withMnemonic(new JCheckBoxMenuItem(), text);
		}

		public String getLocalizedNumber(long number) {
			// Uses the translator's current locale, with a new formatter on each call.
			return NumberFormat.getInstance(getLocale()).format(number);
		}

		public String getLocalizedCurrentDateTime() {
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale()).format(new Date());
		}

		/** Joins items with separator; with skipEmpty, null and empty items are left out. */
		public String simpleIteration(String[] items, String separator, boolean skipEmpty) {
			StringBuilder sb = new StringBuilder();
			for (String item : items) {
				// Without skipEmpty, a null item is appended as "null".
				if (skipEmpty && (item == null || item.isEmpty())) {
					continue;
				}
				// A separator goes only between written items. An empty first item writes nothing,
				// so {"", "a"} gives "a" with no separator.
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(item);
			}
			return sb.toString();
		}
	}
}
