/*
 * Combines five settings parts (appearance, other options, localization, window and connection
 * pool app-ext) behind one SerializableConfiguration. deserialize walks the children of the given
 * element and hands each known child, matched by name without regard to case, to its part;
 * serialize lets each part append its own element under the same parent. serialize then rewrites a
 * plain exaplus.cfg text file built from the other-options part. copy and copyTo pass the work on
 * to each part in a fixed order. Configuration listeners are kept in a list here.
 */
package com.fenrovik.exaplus.configuration;

import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationListener;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.connectionpool.configuration.ConnectionPoolAppExtConfiguration;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.exaplus.EXAplusExportConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EXAplusConfiguration implements SerializableConfiguration  {

	final ConfigurationServer configurationServer;
	final AppearanceConfiguration appearanceConfiguration;
	final OtherConfiguration	otherConfiguration;
	final LocalizationConfiguration	localizationConfiguration;
	final WindowConfiguration	windowConfiguration;
	final ConnectionPoolAppExtConfiguration	connectionPoolAppExtConfiguration;

	final List<ConfigurationListener> configurationListeners = new ArrayList<ConfigurationListener>();
	final List<Configuration> subConfigurations = new ArrayList<Configuration>();
	
	public EXAplusConfiguration(ConfigurationServer configurationServer) {
		this.configurationServer = configurationServer;
		
		appearanceConfiguration = new AppearanceConfiguration(configurationServer);
		otherConfiguration = new OtherConfiguration(configurationServer);
		localizationConfiguration = new LocalizationConfiguration(configurationServer);
		windowConfiguration = new WindowConfiguration(configurationServer,this);
		// The server must already hold a ConnectionPoolConfiguration under "connection_profiles"
		// before this constructor runs; an object of any other type fails the cast with a
		// ClassCastException.
		connectionPoolAppExtConfiguration =  
			new ConnectionPoolAppExtConfiguration(
					(ConnectionPoolConfiguration)configurationServer.getConfiguration("connection_profiles"));
		
		// Only three of the five parts are listed here, so subConfigurations() does not return the
		// window and connection pool parts.
		subConfigurations.add(appearanceConfiguration);
		subConfigurations.add(localizationConfiguration);
		subConfigurations.add(otherConfiguration);
	}

	
	
	public void deserialize(Element element,Collection<ConfigFileException> exceptions) throws ConfigFileException {
		
		// Only direct children are visited, and text nodes are skipped. An unknown element name is
		// ignored without recording an exception. A repeated name is passed to its part once for
		// each occurrence, in document order.
		Node configNode = element.getFirstChild();
		while (configNode!=null) {
			if (configNode instanceof Element) {
				Element el = (Element) configNode;
				// When the server is not graphical, the appearance and window elements match none
				// of the branches and are dropped, so those parts keep their current values.
				if (el.getNodeName().equalsIgnoreCase("appearance") && configurationServer.isGraphical()) {
					appearanceConfiguration.deserialize(el,exceptions);
				} else if (el.getNodeName().equalsIgnoreCase("other_options")) {
					otherConfiguration.deserialize(el,exceptions);
				} else if (el.getNodeName().equalsIgnoreCase("localization")) {
					localizationConfiguration.deserialize(el,exceptions);
				} else if (el.getNodeName().equalsIgnoreCase("windowconfiguration") && configurationServer.isGraphical()) {
					windowConfiguration.deserialize(el,exceptions);
				} else if (el.getNodeName().equalsIgnoreCase("connectionPoolAppExtConfiguration")) {
					connectionPoolAppExtConfiguration.deserialize(el,exceptions);
				}
			}
			configNode = configNode.getNextSibling();
		}
	}

	public void serialize(Document document, Element element,Collection<ConfigFileException> exceptions) throws ConfigFileException {
		
		// The calls run in this order, so the child elements appear in the written document as
		// appearance, other options, localization, window, connection pool.
		appearanceConfiguration.serialize(document, element,exceptions);
		otherConfiguration.serialize(document, element,exceptions);
		localizationConfiguration.serialize(document, element,exceptions);
		windowConfiguration.serialize(document, element,exceptions);
		connectionPoolAppExtConfiguration.serialize(document, element,exceptions);

		//create an additional file for scripting
		File file = new File(otherConfiguration.getConfigurationServer().getPath() + "exaplus.cfg");
		file.delete();
		// IO errors here are only printed; they are not added to exceptions and not rethrown, so
		// the XML serialization still counts as successful.
		try {
			FileWriter fw = new FileWriter(file,false);
			fw.write("## This file is generated and will be overwritten. Change exaplus.xml instead." + "\n");
			EXAplusExportConfig exaplusExportConfig = new EXAplusExportConfig(otherConfiguration.getConfigurationServer().getPath(),otherConfiguration);;
			for (String line:exaplusExportConfig.getExportedConfig()) {
				// Every line ends in "\n", whatever the platform line separator is.
				fw.write(line + "\n");
			}
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public void addConfigurationListener(ConfigurationListener configurationListener) {
		configurationListeners.add(configurationListener);
	}

	public void removeConfigurationListener(ConfigurationListener configurationListener) {
		configurationListeners.remove(configurationListener);
	}

	public Configuration copy() {
		// The new instance runs the constructor again, so "connection_profiles" is looked up on
		// the same server once more.
		EXAplusConfiguration configuration = new EXAplusConfiguration(configurationServer);
		copyTo(configuration);
		return  configuration;
	}

	/**
	 * The argument must be an EXAplusConfiguration, or the cast throws ClassCastException. Only
	 * the five parts are copied; the target keeps its own listeners.
	 */
	public void copyTo(Configuration configuration) {
		EXAplusConfiguration conf = (EXAplusConfiguration)configuration;
		appearanceConfiguration.copyTo(conf.appearanceConfiguration);
		otherConfiguration.copyTo(conf.otherConfiguration);
		localizationConfiguration.copyTo(conf.localizationConfiguration);
		windowConfiguration.copyTo(conf.windowConfiguration);
		connectionPoolAppExtConfiguration.copyTo(conf.connectionPoolAppExtConfiguration);
	}

	public List<? extends Configuration> subConfigurations() {
		return subConfigurations;
	}
	
	public ConfigurationPanel getConfigurationPanel() {
		return null;
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	public IconProvider getIcon() {
		return IconProviderUtils.getIconshockIconProvider("bit");
	}

	public OtherConfiguration getOtherConfiguration() {
		return otherConfiguration;
	}
	
	public AppearanceConfiguration getAppearanceConfiguration() {
		return appearanceConfiguration;
	}
	
	public LocalizationConfiguration getLocalizationConfiguration() {
		return localizationConfiguration;
	}

	public WindowConfiguration getWindowConfiguration() {
		return windowConfiguration;
	}
	
	public ConnectionPoolAppExtConfiguration getSecurityConfiguration() {
		return connectionPoolAppExtConfiguration;
	}
	
	public boolean isConfigurationShown() {
		return false;
	}



	public JButton[] getButtonsForList(JList list) {
		return null;
	}
	

}
