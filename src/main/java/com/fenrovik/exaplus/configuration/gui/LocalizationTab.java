/*
 * Shows one radio button per language that the translation handler supports, and writes the chosen
 * locale into the localization configuration as soon as a button is picked. Each label is the
 * language's name in that language itself, and languageMapping turns the selected label back into
 * its Locale. The button whose locale equals the configured one starts selected; if none matches,
 * none is selected.
 */
package com.fenrovik.exaplus.configuration.gui;

import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.exaplus.configuration.LocalizationConfiguration;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;

public class LocalizationTab extends ConfigurationPanel implements ActionListener {

	final LocalizationConfiguration localizationConfiguration;
	private ButtonGroup availableLanguageGroup;
	/**
	 * Keyed by button text; if two locales share a display language, the later one overwrites the
	 * earlier, so both buttons map to the same locale.
	 */
	private HashMap<String, Locale> languageMapping = new HashMap<String, Locale>();

	/**
	 * Renders Locale list entries as their display name in their own language, reusing a combo
	 * box's default renderer for the look.
	 */
	static final ListCellRenderer listCellRenderer = new ListCellRenderer() {

		ListCellRenderer dummy = new JComboBox().getRenderer();

		public Component getListCellRendererComponent(final JList list,
				final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {

			Locale loc = (Locale) value;
			return dummy.getListCellRendererComponent(list, loc
					.getDisplayName(loc), index, isSelected, cellHasFocus);
		}

	};

	public LocalizationTab(final LocalizationConfiguration i18nConfiguration) {
		this.localizationConfiguration = i18nConfiguration;

		JPanel mainPanel = new JPanel(new GridLayout(0, 1));
		mainPanel.add(new JLabel(I18nHandler.i18n.tr("Please select language for EXAplus")));
		availableLanguageGroup = new ButtonGroup();

		// The double cast views the returned list as a list of locales without a generic type
		// check.
		for (Locale locale : (List<Locale>) (List) I18nHandler.i18n.getSupportedLocales()) {
			languageMapping.put(locale.getDisplayLanguage(locale), locale);
			JRadioButton radio = null;
			if (locale.equals(i18nConfiguration.getLocaleLanguage())) {
				radio = new JRadioButton(locale.getDisplayLanguage(locale), true);
			} else {
				radio = new JRadioButton(locale.getDisplayLanguage(locale));
			}
			availableLanguageGroup.add(radio);
			mainPanel.add(radio);
			radio.addActionListener(this);
		}
		add(mainPanel);

	}

	public String getBannerText() {
		return I18nHandler.i18n.tr("Localization");
	}

	public void addRebuildListener(final ActionListener listener) {

	}

	public void removeRebuildListener(final ActionListener listener) {

	}

	/**
	 * Any radio button fires this; the group allows one selection, so the loop stops at the single
	 * selected button and stores its locale.
	 */
	public void actionPerformed(final ActionEvent e) {
		Enumeration<AbstractButton> buttons = availableLanguageGroup.getElements();
		while (buttons.hasMoreElements()) {
			JRadioButton jbutton = (JRadioButton) buttons.nextElement();
			if (jbutton.isSelected()) {
				localizationConfiguration.setLocaleLanguage(languageMapping.get(jbutton
						.getText()));
				break;
			}
		}
	}

	public boolean hasInputErrors() {
		return false;
	}

	public void addChangedListener(ActionListener listener) {

	}

	public void removeChangedListener(ActionListener listener) {

	}

}
