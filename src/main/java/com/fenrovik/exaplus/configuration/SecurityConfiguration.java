/*
 * Keeps a single Encrypter built from a salt string and saves it to, or restores it from, XML. The
 * constructor calls clear, which calls setSalt(null), so the encrypter field is assigned before
 * any getter or serialize call dereferences it. serialize writes a "security" element holding one
 * "encrypter" element with a "salt" attribute. deserialize reads "encrypter" children from the
 * element it is given. Input problems are added to the supplied collection instead of being
 * thrown.
 */
package com.fenrovik.exaplus.configuration;

import com.fenrovik.configurationserver.AbstractConfiguration;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SecurityConfiguration extends AbstractConfiguration implements SerializableConfiguration {

	private Encrypter encrypter;
	final ConfigurationServer configurationServer;

	public SecurityConfiguration(ConfigurationServer configurationServer) {
		this.configurationServer = configurationServer;
		// Assigns the encrypter field here, because getSalt, getEncrypter and serialize all use it
		// without a null check.
		this.clear();
	}

	public void clear() {

		setSalt(null);
	}

	
	public String getSalt() {
		return encrypter.getSalt();
	}
	
	public void setSalt(String s) {
		// Each call swaps in a new Encrypter instead of changing the current one, so any reference
		// handed out earlier keeps the old salt.
		this.encrypter = new Encrypter(s);
	}
	
	public Encrypter getEncrypter() {
		return encrypter;
	}
	
	

	public Configuration copy() {

		SecurityConfiguration result = new SecurityConfiguration(this.configurationServer);
		copyTo(result);
		return result;
	}

	public void copyTo(Configuration target) {

		SecurityConfiguration result = ((SecurityConfiguration)target);
		// Both configurations now point at the same Encrypter object. A later setSalt on either
		// one replaces only that side's field.
		result.encrypter = this.encrypter;
	}

	public void deserialize(Element el, Collection<ConfigFileException> problems) throws ConfigFileException {

		// Walks only direct children and skips text and other non-element nodes. If several
		// "encrypter" elements are present, the last one that builds successfully wins.
		for (Node child = el.getFirstChild(); child != null; child = child.getNextSibling()) {

			if (!(child instanceof Element))
				continue;

			Element childEl = (Element) child;

			if (childEl.getNodeName().equalsIgnoreCase("encrypter")) {

				String salt = childEl.getAttribute("salt");
				// getAttribute yields an empty string for a missing attribute
				if (salt == null || salt.isEmpty()) {
					// A missing salt is recorded but does not stop the loop: the Encrypter below
					// is still built with the empty string.
					problems.add(new ConfigFileException(I18nHandler.i18n.tr("Missing salt attribute for encrypter.")));
				}

				try {
					encrypter = new Encrypter(salt);
				} catch (SecurityException ex) {
					// If construction fails, the previous encrypter stays in place and the failure
					// becomes a config-file problem.
					problems.add(new ConfigFileException(ex.getLocalizedMessage()));
				}

			}
		}
	}
	

	public void serialize(Document doc, Element parentEl, Collection<ConfigFileException> warnings) throws ConfigFileException {
		// Adds a new "security" wrapper, so the element later passed to deserialize must be that
		// wrapper for its "encrypter" child to be found.
		Element child = doc.createElement("security");
		parentEl.appendChild(child);


		serializeEncrypter(doc, child, warnings);
	}

	
	private void serializeEncrypter(Document doc, Element el, Collection<ConfigFileException> warnings) {
		Element child = doc.createElement("encrypter");
		el.appendChild(child);
		child.setAttribute("salt", encrypter.getSalt());
	}

	public ConfigurationPanel getConfigurationPanel() {
		return null;
	}

	public ConfigurationServer getConfigurationServer() {
		return this.configurationServer;
	}

	public IconProvider getIcon() {
		return null;
	}

	public boolean isConfigurationShown() {
		return false;
	}

	public List<? extends Configuration> subConfigurations() {
		return Collections.emptyList();
	}
}
