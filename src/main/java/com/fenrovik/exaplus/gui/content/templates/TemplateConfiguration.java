package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationListener;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ConfigurationTool element for the templates: the tree of templates. It starts with the templates
 * of the resource templates.xml beside this class; a saved configuration replaces them.
 * <p>
 * XML (resource and configuration alike): &lt;directory&gt; and &lt;template style="..."&gt;
 * elements, nested in directories; each has a &lt;name&gt; child, a template also
 * &lt;statement&gt; and &lt;desc&gt; children.
 */
public class TemplateConfiguration implements SerializableConfiguration {

	/**
	 * Holds the whole templates tree; it is created once in the constructor and never replaced, so
	 * copyTo and deserialize fill it in place and any tree model built on it stays valid.
	 */
	final Directory rootTemplateDirectory;
	final List<ConfigurationListener> configurationListeners = new ArrayList<ConfigurationListener>();

	final ConfigurationServer configurationServer;

	/**
	 * Constructor for the TemplateConfiguration.
	 * @param configurationServer Handle to the configuration server.
	 */
	public TemplateConfiguration(ConfigurationServer configurationServer) {
		super();
		// The root's display name follows the current language instead of any stored name.
		rootTemplateDirectory = new Directory() {
			@Override
			public String getName() {
				return I18nHandler.i18n.tr("Templates");
			}
		};
		this.configurationServer = configurationServer;
		readDefaultTemplates();
	}

	/**
	 * Reads the templates the program comes with into the root directory.
	 */
	private void readDefaultTemplates() {
		List<ConfigFileException> warnings = new ArrayList<ConfigFileException>();
		try {
			InputStream in = TemplateConfiguration.class.getResourceAsStream("templates.xml");
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = factory.newDocumentBuilder().parse(in);
				read(document.getDocumentElement(), rootTemplateDirectory, warnings);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the directories and templates that are children of the element to the directory, in the
	 * order of the element (the order the user arranged them in).
	 */
	private static void read(Element element, Directory directory, Collection<ConfigFileException> warnings) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			if (node.getNodeName().equalsIgnoreCase("directory")) {
				Directory subDirectory = new Directory();
				subDirectory.deserialize((Element) node, warnings);
				read((Element) node, subDirectory, warnings);
				directory.add(directory.getChildren().size(), subDirectory);
			} else if (node.getNodeName().equalsIgnoreCase("template")) {
				Template template = new Template();
				template.deserialize((Element) node, warnings);
				directory.add(directory.getChildren().size(), template);
			}
		}
	}

	/**
	 * Appends the children of the directory to the element, in the form read reads.
	 */
	private static void write(Document document, Element element, Directory directory) {
		for (TemplateNode node : directory.getChildren()) {
			if (node instanceof Directory) {
				Directory subDirectory = (Directory) node;
				Element child = document.createElement("directory");
				appendText(document, child, "name", subDirectory.getName());
				write(document, child, subDirectory);
				element.appendChild(child);
			} else {
				((Template) node).addToNode(document, element);
			}
		}
	}

	static void appendText(Document document, Element element, String name, String text) {
		if (text != null) {
			Element child = document.createElement(name);
			child.appendChild(document.createTextNode(text));
			element.appendChild(child);
		}
	}

	/**
	 * Replaces the templates by those of the element.
	 * @see com.fenrovik.configurationserver.SerializableConfiguration#deserialize(Element, Collection)
	 */
	public void deserialize(Element element, Collection<ConfigFileException> warnings) throws ConfigFileException {
		rootTemplateDirectory.clear();
		read(element, rootTemplateDirectory, warnings);
	}

	/**
	 * @see com.fenrovik.configurationserver.SerializableConfiguration#serialize(Document, Element, Collection)
	 */
	public void serialize(Document document, Element parentElement, Collection<ConfigFileException> warnings) throws ConfigFileException {
		write(document, parentElement, rootTemplateDirectory);
	}

	public void addConfigurationListener(ConfigurationListener l) {
		configurationListeners.add(l);
	}

	public void removeConfigurationListener(ConfigurationListener l) {
		configurationListeners.remove(l);
	}

	/**
	 * Copies the content of this configuration to a new one and returns it.
	 * @see com.fenrovik.configurationserver.Configuration#copy()
	 */
	public Configuration copy() {
		TemplateConfiguration ret = new TemplateConfiguration(configurationServer);
		copyTo(ret);
		return ret;
	}

	/**
	 * Copies the content of this configuration to a given destination, replacing its content.
	 * @see com.fenrovik.configurationserver.Configuration#copyTo(com.fenrovik.configurationserver.Configuration)
	 */
	public void copyTo(Configuration otherConfig) {
		TemplateConfiguration otherTemplateConfig = (TemplateConfiguration) otherConfig;
		otherTemplateConfig.rootTemplateDirectory.clear();
		rootTemplateDirectory.copyTo(otherTemplateConfig.rootTemplateDirectory);
	}

	public JButton[] getButtonsForList(final JList list) {
		return new JButton[0];
	}

	/**
	 * Not implemented.
	 * @see com.fenrovik.configurationserver.Configuration#getConfigurationPanel()
	 */
	public ConfigurationPanel getConfigurationPanel() {
		return null;
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	/**
	 * Returns the directory icon.
	 * @see com.fenrovik.configurationserver.Configuration#getIcon()
	 */
	public IconProvider getIcon() {
		return Directory.directoryIcon;
	}

	/**
	 * Always returns false.
	 * @see com.fenrovik.configurationserver.Configuration#isConfigurationShown()
	 */
	public boolean isConfigurationShown() {
		return false;
	}

	/**
	 * @see com.fenrovik.configurationserver.Configuration#subConfigurations()
	 */
	public List<? extends Configuration> subConfigurations() {
		return Collections.emptyList();
	}

	/**
	 * Returns the root template directory.
	 * @return root template directory.
	 */
	public Directory getRootTemplateDirectory() {
		return rootTemplateDirectory;
	}
}
