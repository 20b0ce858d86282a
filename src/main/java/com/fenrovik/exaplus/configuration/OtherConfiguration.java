/*
 * Holds a group of general application settings: log and history limits, the open result limit,
 * memory options, save and close prompts, connection recovery, the recent file count, the null
 * value color and a tooltip flag. deserialize walks the child elements of one XML element and
 * routes each known name to a setter. serialize writes back only the values that differ from their
 * defaults, under an other_options element. Several setters skip unchanged values and notify
 * OtherConfigurationListeners with the old and new value. Memory is kept as maxMemoryUsage on Mac
 * systems and as a JVM option string elsewhere.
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
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.exaplus.configuration.gui.OtherPanel;
import com.fenrovik.exaplus.configuration.listener.OtherConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.OtherConfigurationListener;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration settings for some other simple values
 */
public class OtherConfiguration implements SerializableConfiguration 
{

	
	
	/**
	 * Marker for no limit. It is the default of maxRecoveryCycles, which unboxes it to -1.
	 */
	public static final Integer UNLIMITED = new Integer(-1);
	public static final boolean RECOVER_CONNECTIONS_DEFAULT = false;
	/**
	 * Default recoveryDelay, 5 * 1000 = 5000. serialize writes recoveryDelay only when it differs
	 * from this.
	 */
	public static final long RECOVER_DELAY_DEFAULT = 5*1000;
	public static final int MAX_RECOVERY_CYCLES_DEFAULT = UNLIMITED;
	/**
	 * Default for nullValueColor: an opaque color with red and green at 255 and blue at 0xEE.
	 * serialize compares getRGB values against it, so any Color with the same RGB and alpha counts
	 * as the default.
	 */
	public static final Color NULL_VALUE_COLOR_DEFAULT = new Color(0xFF, 0xFF, 0xEE);
	public static final boolean HIDE_TOOLTIPS_DEFAULT = false;
	
	
	
	/**
	 * serialize compares against this default, while the field initializer and clear() use the
	 * literal 1000. The three must stay equal, or a freshly reset value would be written out as a
	 * change.
	 */
	static final int MAX_LINES_LOG_DEFAULT = 1000;
	public static final int MAX_LINES_LOG_MAX = 100000;
	
	/**
	 * Same pairing as above, with the literal 10 used for maxOpenResults in its initializer and in
	 * clear().
	 */
	static final int MAX_OPEN_RESULTS_DEFAULT = 10;
	
	
	
	static final int MAX_HISTORY_ENTRIES_DEFAULT = 1000;
	static public final int MAX_HISTORY_ENTRIES_MAX = 10000;
	
	
	
	/**
	 * Default heap size in megabytes for maxMemoryUsage. The same 512 appears in
	 * JAVA_PROPERTIES_DEFAULT, and deserialize adds it as the -Xmx size when javaProperties
	 * carries none.
	 */
	public static final int MAX_MEMORY_USAGE_DEFAULT = 512;
	public static final int MAX_MEMORY_USAGE_32 = 2048;
	public static final int MAX_MEMORY_USAGE_64 = 16384;

	/**
	 * Chooses the upper bound from the sun.arch.data.model system property. Only the exact string
	 * "32" gives 2048; any other value, or a missing property, gives 16384.
	 */
	public static final int MAX_MEMORY_USAGE = "32".equals(System.getProperty("sun.arch.data.model")) ? MAX_MEMORY_USAGE_32 : MAX_MEMORY_USAGE_64;
	public static final int MIN_MEMORY_USAGE_DEFAULT = 128;
	/**
	 * Default JVM options string. serialize omits javaProperties only when it equals this exactly,
	 * so extra whitespace or a newline makes it count as changed.
	 */
	public static final String JAVA_PROPERTIES_DEFAULT = "-Xmx512m";

	int maxLinesLog = 1000;
	int maxOpenResults = 10;
	int maxHistoryEntries = 1000;
	static final int MAX_RECENT_FILES_DEFAULT = 10;
	public static final int MAX_RECENT_FILES_LIMIT = 100;
	private int recentFileLimit = MAX_RECENT_FILES_DEFAULT;
	
	private Color nullValueColor = NULL_VALUE_COLOR_DEFAULT;
	
	boolean hideTooltips = HIDE_TOOLTIPS_DEFAULT;
	
	String javaProperties = JAVA_PROPERTIES_DEFAULT;
	int maxMemoryUsage = MAX_MEMORY_USAGE_DEFAULT ;

	private boolean recoverConnections = RECOVER_CONNECTIONS_DEFAULT;
	/**
	 * Public like recoveryDelay, so callers can assign both directly. Their setters fire no change
	 * events either.
	 */
	public int maxRecoveryCycles = MAX_RECOVERY_CYCLES_DEFAULT;
	public long recoveryDelay = RECOVER_DELAY_DEFAULT;

	/**
	 * Each of the three prompts starts as ASK, and serialize writes one only when it is not ASK.
	 */
	ConfigurationQuestion saveOnExit = ConfigurationQuestion.ASK;
	ConfigurationQuestion saveOnClose = ConfigurationQuestion.ASK;
	ConfigurationQuestion closeOldConnection = ConfigurationQuestion.ASK;

	
	/**
	 * Copy-on-write: builds a new list and swaps the field. A fireValueChanged loop already
	 * running keeps iterating its old list, so a listener that adds or removes listeners causes no
	 * ConcurrentModificationException. Duplicates are allowed and are then notified twice.
	 */
	public void addOtherConfigurationListener(OtherConfigurationListener l)
	{
		List<OtherConfigurationListener> newotherConfigurationListeners = new ArrayList<OtherConfigurationListener>(otherConfigurationListeners);
		newotherConfigurationListeners.add(l);
		otherConfigurationListeners=newotherConfigurationListeners;
	}
	/**
	 * Also copy-on-write. ArrayList.remove drops only the first equal entry, so a listener added
	 * twice needs two calls.
	 */
	public void removeOtherConfigurationListener(OtherConfigurationListener l)
	{
		List<OtherConfigurationListener> newotherConfigurationListeners = new ArrayList<OtherConfigurationListener>(otherConfigurationListeners);
		newotherConfigurationListeners.remove(l);
		otherConfigurationListeners=newotherConfigurationListeners;
	}

	/**
	 * Wraps the values in a VALUE_CHANGED event with this object as the source. Each setter passes
	 * its property name as a string literal.
	 */
	protected <T> void fireValueChanged(String propertyName, T oldValue, T newValue) {
		fireValueChanged(new OtherConfigurationEvent<T>(this, OtherConfigurationEvent.OtherConfigurationEventType.VALUE_CHANGED,propertyName, oldValue, newValue));
	}

	
	
	/**
	 * Notifies listeners in registration order on the calling thread. An exception from one
	 * listener ends the loop, so later listeners miss the event.
	 */
	protected <T> void fireValueChanged(OtherConfigurationEvent<T> e) {
		for(OtherConfigurationListener l:otherConfigurationListeners)
			l.valueChanged(e);
	}


	
	
	
	
	/**
	 * Kept only to hand to copies made by copy() and to callers of getConfigurationServer().
	 */
	final ConfigurationServer configurationServer;
	/**
	 * Replaced wholesale by the add and remove methods rather than changed in place.
	 */
	List<OtherConfigurationListener> otherConfigurationListeners = new ArrayList<OtherConfigurationListener>();
	


	/**
	 * Calls clear() so the limit, prompt, memory and color fields start at their defaults. The
	 * recovery fields and hideTooltips rely on their initializers instead.
	 */
	public OtherConfiguration(ConfigurationServer configurationServer)
	{
		this.configurationServer = configurationServer;
		clear();
	}

	/**
	 * Assigns fields directly, so no listener hears about the reset. recoverConnections,
	 * maxRecoveryCycles, recoveryDelay and hideTooltips are not touched and keep their current
	 * values.
	 */
	public void clear() {
		maxLinesLog = 1000;
		maxOpenResults = 10;
		maxHistoryEntries = 1000;
		recentFileLimit = MAX_RECENT_FILES_DEFAULT ;
		nullValueColor = NULL_VALUE_COLOR_DEFAULT;
		javaProperties=JAVA_PROPERTIES_DEFAULT;
		maxMemoryUsage=MAX_MEMORY_USAGE_DEFAULT;
		saveOnExit=ConfigurationQuestion.ASK;
		saveOnClose=ConfigurationQuestion.ASK;
		closeOldConnection=ConfigurationQuestion.ASK;
	}

	public int getMaxHistoryEntries() {
		return maxHistoryEntries;
	}

	/**
	 * Returns early when the value is unchanged, so loading the same file again fires nothing. Any
	 * int is accepted as given.
	 */
	public void setMaxHistoryEntries(int maxHistoryEntries) {
		if (this.maxHistoryEntries == maxHistoryEntries)
			return;
		
		int oldMaxHistoryEntries = this.maxHistoryEntries;
		this.maxHistoryEntries = maxHistoryEntries;
		fireValueChanged("maxHistoryEntries", Integer.valueOf(oldMaxHistoryEntries), Integer.valueOf(maxHistoryEntries));
	}

	
	public int getMaxLinesLog() {
		return maxLinesLog;
	}

	public void setMaxLinesLog(int maxLinesLog) {
		if (this.maxLinesLog == maxLinesLog)
			return;
		
		int oldMaxLinesLog = this.maxLinesLog;
		this.maxLinesLog = maxLinesLog;
		fireValueChanged("maxLinesLog", Integer.valueOf(oldMaxLinesLog), Integer.valueOf(maxLinesLog));
	}

	public int getMaxOpenResults() {
		return maxOpenResults;
	}

	public void setMaxOpenResults(int maxOpenResults) {
		if (this.maxOpenResults == maxOpenResults)
			return;
		
		int oldMaxOpenResults = this.maxOpenResults;
		this.maxOpenResults = maxOpenResults;
		fireValueChanged("maxOpenResults", Integer.valueOf(oldMaxOpenResults), Integer.valueOf(maxOpenResults));
	}
	
	public String getJavaProperties() {
		return javaProperties;
	}

	/**
	 * Compares with equals on the current value, so a different string with the same text fires
	 * nothing. deserialize uses this to store the composed -Xmx option string.
	 */
	public void setJavaProperties(String javaProperties) {
		if (this.javaProperties.equals( javaProperties))
			return;
		
		String oldJavaProperties = this.javaProperties;
		this.javaProperties = javaProperties;
		fireValueChanged("javaProperties", oldJavaProperties, javaProperties);
	}
	
	public int getMaxMemoryUsage() {
		return maxMemoryUsage;
	}

	/**
	 * On Mac systems this is the value that deserialize, serialize and copyTo use. Elsewhere it
	 * keeps whatever clear() or a caller set.
	 */
	public void setMaxMemoryUsage(int maxMemoryUsage) {
		if(this.maxMemoryUsage == maxMemoryUsage )
			return;
		int oldMaxMemoryUsage = this.maxMemoryUsage;
		this.maxMemoryUsage = maxMemoryUsage;
		fireValueChanged("maxMemoryusage", Integer.valueOf(oldMaxMemoryUsage), Integer.valueOf(maxMemoryUsage));
	}
	
	
	public ConfigurationQuestion getSaveOnClose() {
		return saveOnClose;
	}

	/**
	 * Compares by reference with ==, so only the same instance counts as unchanged. The same holds
	 * for saveOnExit and closeOldConnection.
	 */
	public void setSaveOnClose(ConfigurationQuestion saveOnClose) {
		if (this.saveOnClose == saveOnClose)
			return;
		ConfigurationQuestion oldSaveOnClose = this.saveOnClose;
		this.saveOnClose = saveOnClose;
		fireValueChanged("saveOnClose", oldSaveOnClose, saveOnClose);
	}

	public ConfigurationQuestion getSaveOnExit() {
		return saveOnExit;
	}

	public void setSaveOnExit(ConfigurationQuestion saveOnExit) {
		if (this.saveOnExit == saveOnExit)
			return;
		
		ConfigurationQuestion oldSaveOnExit = this.saveOnExit;
		this.saveOnExit = saveOnExit;
		fireValueChanged("saveOnExit", oldSaveOnExit, saveOnExit);
	}

	public ConfigurationQuestion getCloseOldConnection() {
		return closeOldConnection;
	}

	public void setCloseOldConnection(ConfigurationQuestion closeOldConnection) {
		if (this.closeOldConnection == closeOldConnection)
			return;
		
		ConfigurationQuestion oldCloseOldConnection = this.closeOldConnection;
		this.closeOldConnection = closeOldConnection;
		fireValueChanged("closeOldConnection", oldCloseOldConnection, closeOldConnection);
	}
	
	/**
	 * Builds an opaque Color from the low 24 bits of i, ignoring any alpha bits. deserialize
	 * passes the signed getRGB value that serialize writes; for example, -65536 (0xFFFF0000) gives
	 * pure red.
	 */
	public void setNullValueColor(int i){
		nullValueColor = new Color(i);
	}
	/**
	 * Stores the reference without firing an event; copyTo uses this overload.
	 */
	public void setNullValueColor(Color col){
		nullValueColor = col;
	}
	public Color getNullValueColor(){
		return nullValueColor;
	}
	
	
	/**
	 * No event is fired for tooltip, recovery or recent-file changes, unlike the limit and prompt
	 * setters.
	 */
	public void setHideTooltips(boolean hide){
		hideTooltips = hide;
	}
	public boolean getHideTooltips(){
		return hideTooltips;
	}

	
	
	
	/**
	 * Reads every child element of el in document order, matching names case-insensitively and
	 * skipping non-element nodes. Bad values are added to errors and the walk continues, so one
	 * wrong entry does not stop the rest from loading. Values go through the setters, so listeners
	 * hear about changes made by a load.
	 */
	public void deserialize(Element el, Collection<ConfigFileException> errors) 
	throws ConfigFileException {
		Node nd=el.getFirstChild();
		// -1 means no memory option has been seen yet. After the first maxMemoryUsage or
		// javaProperties element it holds the heap size in megabytes that was applied, and any
		// later such element is reported as a conflict.
		int memorySetting = -1;
		while(nd != null)
		{
			if (nd instanceof Element)
			{
				Element elem=(Element)nd;
				// This first if-else chain handles two limits and the platform-specific memory
				// options. The chain starting at maxHistoryEntries is a separate if, so every
				// element is tested again there.
				if (elem.getNodeName().equalsIgnoreCase("maxOpenResults"))
				{
					String value = elem.getAttribute("value");
					try{
						// Integer.valueOf throws NumberFormatException for text that is not a
						// decimal int, including numbers beyond the int range. The old value is
						// then kept.
						setMaxOpenResults(Integer.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "maxOpenResults")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("maxLinesLog"))
				{
					String value = elem.getAttribute("value");
					try{
						setMaxLinesLog(Integer.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "maxLinesLog")));
					}
				}
				else if ((System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) ||
						(System.getProperty("os.name").indexOf("OS X") > -1))
				{
					// On Mac systems only maxMemoryUsage is read, straight into its field, and a
					// javaProperties element is ignored.
					if (elem.getNodeName().equalsIgnoreCase("maxMemoryUsage"))
					{
						String value = elem.getAttribute("value");
						try{
							setMaxMemoryUsage(Integer.valueOf(value));
						}	
						catch (NumberFormatException e)
						{
							errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "maxMemoryUsage")));
						}
					}								
				}
				else
				{					
					if (elem.getNodeName().equalsIgnoreCase("maxMemoryUsage"))
					{
						// Falls back to 512 when the value is not an integer, so a bad entry still
						// yields -Xmx512m after the error is logged.
						Integer memory = new Integer(MAX_MEMORY_USAGE_DEFAULT); 
						String value = elem.getAttribute("value");
						try{
							memory = Integer.valueOf(value);
						}	
						catch (NumberFormatException e)
						{
							errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "maxMemoryUsage")));
						}
						// Reached when a memory element came earlier. Example: javaProperties
						// "-Dx=1" followed by maxMemoryUsage 1024. The first element already
						// produced "-Xmx512m\n-Dx=1", which contains -Xmx, so 1024 is dropped and
						// only the conflict is logged.
						if(memorySetting != -1){
							//already set via javaProperties: keep it, only add -Xmx if it is missing, and log a warning
							String currJavaProp = getJavaProperties();
							if(!currJavaProp.contains("-Xmx"))
								setJavaProperties("-Xmx" + memory + "m" + "\n" + currJavaProp);
							errors.add(new ConfigFileException(I18nHandler.i18n.tr("maxMemoryUsage and JavaProperties set at the same time")));							
						}
						else{
							// Unboxes memory. Storing it lets a later javaProperties element reuse
							// the same size when that element lacks -Xmx.
							memorySetting = memory;						
							setJavaProperties("-Xmx"+memory+"m");
						}
					}else if (elem.getNodeName().equalsIgnoreCase("javaProperties"))
					{

						String value = elem.getAttribute("value");
						// Example: maxMemoryUsage 1024 followed by javaProperties "-Dx=1" logs a
						// conflict and stores "-Xmx1024m\n-Dx=1". A javaProperties "-Dx=1" on its
						// own becomes "-Xmx512m\n-Dx=1". A value that already holds -Xmx is stored
						// as given.
						if(memorySetting != -1){
							//already made a valid setting i.e. maxMemoryUsage then log and overwrite
							errors.add(new ConfigFileException(I18nHandler.i18n.tr("maxMemoryUsage and JavaProperties set at the same time")));								
						}
						else{
							memorySetting = MAX_MEMORY_USAGE_DEFAULT;
						}		

						if (!value.contains("-Xmx"))
							setJavaProperties("-Xmx" + memorySetting + "m" + "\n" + value);
						else
							setJavaProperties(value);
					}
				}
				// Second chain: it runs for every element, but none of its names overlap with the
				// first chain.
				if (elem.getNodeName().equalsIgnoreCase("maxHistoryEntries"))
				{
					String value = elem.getAttribute("value");
					try{
						setMaxHistoryEntries(Integer.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "maxHistoryEntries")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("saveOnExit"))
				{
					String value = elem.getAttribute("value");
					// Accepts ASK, YES or NO in any case. Anything else leaves saveOnExit
					// unchanged and adds an error; the next two blocks follow the same rule.
					if (value.equalsIgnoreCase("ASK"))
						setSaveOnExit(ConfigurationQuestion.ASK);
					else if (value.equalsIgnoreCase("YES"))
						setSaveOnExit(ConfigurationQuestion.YES);
					else if (value.equalsIgnoreCase("NO"))
						setSaveOnExit(ConfigurationQuestion.NO);
					else
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be either ASK, ALWAYS or NEVER.", "saveOnExit")));
					}
				}				
				else if (elem.getNodeName().equalsIgnoreCase("saveOnClose"))
				{
					String value = elem.getAttribute("value");
					if (value.equalsIgnoreCase("ASK"))
						setSaveOnClose(ConfigurationQuestion.ASK);
					else if (value.equalsIgnoreCase("YES"))
						setSaveOnClose(ConfigurationQuestion.YES);
					else if (value.equalsIgnoreCase("NO"))
						setSaveOnClose(ConfigurationQuestion.NO);
					else
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be either ASK, ALWAYS or NEVER.", "saveOnClose")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("closeOldConnection"))
				{
					String value = elem.getAttribute("value");
					if (value.equalsIgnoreCase("ASK"))
						setCloseOldConnection(ConfigurationQuestion.ASK);
					else if (value.equalsIgnoreCase("YES"))
						setCloseOldConnection(ConfigurationQuestion.YES);
					else if (value.equalsIgnoreCase("NO"))
						setCloseOldConnection(ConfigurationQuestion.NO);
					else
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be either ASK, ALWAYS or NEVER.", "closeOldConnection")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("recoverConnections"))
				{
					String value = elem.getAttribute("value");
					// Accepts only true or false, in any case, which matches the text serialize
					// writes from the boolean.
					if ("TRUE".equalsIgnoreCase(value))
						setRecoverConnections(true);
					else if ("FALSE".equalsIgnoreCase(value))
						setRecoverConnections(false);
					else
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr(I18nHandler.i18n.tr("Value of {0} must be either TRUE or FALSE.", "recoverConnections"))));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("maxRecoveryCycles"))
				{
					String value = elem.getAttribute("value");
					try{
						this.setMaxRecoveryCycles(Integer.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "maxRecoveryCycles")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("recoveryDelay"))
				{
					String value = elem.getAttribute("value");
					try{
						// Parsed as a long, so delays beyond the int range are still read.
						this.setRecoveryDelay(Long.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "recoveryDelay")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("recentFileLimit"))
				{
					String value = elem.getAttribute("value");
					try{
						this.setRecentFileLimit(Integer.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "recentFileLimit")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("nullValueColor"))
				{
					String value = elem.getAttribute("value");
					try{
						// Expects the signed decimal getRGB value that serialize writes, not a hex
						// string such as #FF0000.
						this.setNullValueColor(Integer.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						errors.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be a color .", "nullValueColor")));
					}
				}
				else if (elem.getNodeName().equalsIgnoreCase("hideTooltips"))
				{
					String value = elem.getAttribute("value");
					if("TRUE".equalsIgnoreCase(value))
						this.setHideTooltips(true);
					else if("FALSE".equalsIgnoreCase(value))
						this.setHideTooltips(false);
					else
						errors.add(new ConfigFileException(I18nHandler.i18n.tr(I18nHandler.i18n.tr("Value of {0} must be either TRUE or FALSE.", "hideTooltips"))));
				}
				
			}
			// Advances even when the node was not an Element, so comments and whitespace text
			// between entries are passed over.
			nd=nd.getNextSibling();
		}
		
	}

	

	/**
	 * Writes one child per non-default setting under a new other_options element, with the value
	 * as text in a value attribute. The group element is attached to el only when it has children,
	 * so an all-default configuration adds nothing.
	 */
	public void serialize(Document doc,Element el,Collection<ConfigFileException> errors) throws ConfigFileException {
		Element nd=doc.createElement("other_options");
		
		// Mac test shared with deserialize and copyTo: os.name contains "mac" in any case, or "OS
		// X" exactly. The memory setting is written in the form that the same platform reads back.
		if ((System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) ||
			(System.getProperty("os.name").indexOf("OS X") > -1))
		{
			if (maxMemoryUsage != MAX_MEMORY_USAGE_DEFAULT)
			{				
				Element elem=doc.createElement("maxMemoryUsage");
				elem.setAttribute("value", maxMemoryUsage+"");
				nd.appendChild(elem);
			}
		}
		else
		{
			if (!javaProperties.equals(JAVA_PROPERTIES_DEFAULT))
			{
				Element elem=doc.createElement("javaProperties");
				elem.setAttribute("value", getJavaProperties()+"");
				nd.appendChild(elem);
			}
		}
		if (maxLinesLog!=MAX_LINES_LOG_DEFAULT)
		{
			Element elem=doc.createElement("maxLinesLog");
			elem.setAttribute("value", maxLinesLog+"");
			nd.appendChild(elem);
		}
		if (maxHistoryEntries!=MAX_HISTORY_ENTRIES_DEFAULT)
		{
			Element elem=doc.createElement("maxHistoryEntries");
			elem.setAttribute("value", maxHistoryEntries+"");
			nd.appendChild(elem);
		}
		if (maxOpenResults!=MAX_OPEN_RESULTS_DEFAULT)
		{
			Element elem=doc.createElement("maxOpenResults");
			elem.setAttribute("value", maxOpenResults+"");
			nd.appendChild(elem);
		}
		if (saveOnExit!=ConfigurationQuestion.ASK)
		{
			Element elem=doc.createElement("saveOnExit");
			// Uses the string form of the constant. deserialize accepts only ASK, YES or NO, so
			// that form must stay one of these.
			elem.setAttribute("value",saveOnExit+"");
			nd.appendChild(elem);
		}
		if (saveOnClose!=ConfigurationQuestion.ASK)
		{
			Element elem=doc.createElement("saveOnClose");
			elem.setAttribute("value",saveOnClose+"");
			nd.appendChild(elem);
		}
		if (closeOldConnection!=ConfigurationQuestion.ASK)
		{
			Element elem=doc.createElement("closeOldConnection");
			elem.setAttribute("value",closeOldConnection+"");
			nd.appendChild(elem);
		}
		if (recoverConnections!=RECOVER_CONNECTIONS_DEFAULT)
		{
			Element elem=doc.createElement("recoverConnections");
			// Concatenating the boolean writes "true" or "false".
			elem.setAttribute("value", recoverConnections+"");
			nd.appendChild(elem);
		}
		if (recoveryDelay!=RECOVER_DELAY_DEFAULT)
		{
			Element elem=doc.createElement("recoveryDelay");
			elem.setAttribute("value", recoveryDelay+"");
			nd.appendChild(elem);
		}
		if (maxRecoveryCycles!=MAX_RECOVERY_CYCLES_DEFAULT)
		{
			Element elem=doc.createElement("maxRecoveryCycles");
			elem.setAttribute("value", maxRecoveryCycles+"");
			nd.appendChild(elem);
		}
		if (recentFileLimit!=MAX_RECENT_FILES_DEFAULT){
			Element elem=doc.createElement("recentFileLimit");
			elem.setAttribute("value", recentFileLimit+"");
			nd.appendChild(elem);
		}
		// Compared and written by getRGB, which includes alpha. Pure red, for example, is written
		// as -65536.
		if (nullValueColor.getRGB()!=NULL_VALUE_COLOR_DEFAULT.getRGB()){
			Element elem=doc.createElement("nullValueColor");
			elem.setAttribute("value", nullValueColor.getRGB()+"");
			nd.appendChild(elem);
		}
		if (hideTooltips!=HIDE_TOOLTIPS_DEFAULT){
			Element elem=doc.createElement("hideTooltips");
			elem.setAttribute("value", hideTooltips+"");
			nd.appendChild(elem);
		}
		
		if (nd.getChildNodes().getLength() > 0)
			el.appendChild(nd);
	}

	
	public void addConfigurationListener(ConfigurationListener l) {
		//there are no children, so we ignore this

	}

	public void removeConfigurationListener(ConfigurationListener l) {
		//there are no children, so we ignore this

	}

	/**
	 * There are no nested configurations, which is why the listener methods above keep nothing.
	 */
	public List<? extends Configuration> subConfigurations() {
		return Collections.emptyList();
	}

	/**
	 * Throws ClassCastException when other is not an OtherConfiguration. Copies through the
	 * target's setters, so the target's listeners hear about each value that changes. The memory
	 * setting is copied only in the current platform's form.
	 */
	public void copyTo(Configuration other) {
		OtherConfiguration conf = (OtherConfiguration) other;
		
		
		if ((System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) ||
				(System.getProperty("os.name").indexOf("OS X") > -1))
			conf.setMaxMemoryUsage(getMaxMemoryUsage());
		else
			conf.setJavaProperties(getJavaProperties());
		conf.setMaxHistoryEntries(getMaxHistoryEntries());
		conf.setMaxLinesLog(getMaxLinesLog());
		conf.setMaxOpenResults(getMaxOpenResults());
		conf.setSaveOnExit(getSaveOnExit());
		conf.setSaveOnClose(getSaveOnClose());
		conf.setCloseOldConnection(getCloseOldConnection());
		conf.setRecoverConnections(isRecoverConnections());
		conf.setMaxRecoveryCycles(getMaxRecoveryCycles());
		conf.setRecoveryDelay(getRecoveryDelay());
		conf.setRecentFileLimit(getRecentFileLimit());
		// Shares the Color reference; java.awt.Color has no setters, so neither side can change it
		// through the other.
		conf.setNullValueColor(getNullValueColor());
		conf.setHideTooltips(getHideTooltips());
		
	}

	/**
	 * Each call creates a new panel bound to this object.
	 */
	public ConfigurationPanel getConfigurationPanel() {
		return new OtherPanel(this);
	}

	public ConfigurationServer getConfigurationServer() {
		return configurationServer;
	}

	public IconProvider getIcon() {
		return IconProviderUtils.getIconshockIconProvider("other_preferences_2");
	}

	/**
	 * The constructor runs clear() first, then copyTo overwrites the fields with this object's
	 * values. The copy starts with no listeners of its own.
	 */
	public Configuration copy() {
		OtherConfiguration copy = new OtherConfiguration(configurationServer);
		
		copyTo(copy);
		
		return copy;
	}

	

	@Override
	public String toString() {
		return I18nHandler.i18n.tr("Other");
	}

	public boolean isConfigurationShown() {
		return true;
	}
	public JButton[] getButtonsForList(JList list){
		return null;
	}	
	public boolean isRecoverConnections() {
		return recoverConnections;
	}
	public void setRecoverConnections(boolean recoverConnections) {
		this.recoverConnections = recoverConnections;
	}
	public int getMaxRecoveryCycles() {
		return maxRecoveryCycles;
	}
	/**
	 * Any int is stored, with -1 (UNLIMITED) as the default.
	 */
	public void setMaxRecoveryCycles(int maxRecoveryCycles) {
		this.maxRecoveryCycles = maxRecoveryCycles;
	}
	public void setRecoveryDelay(long recoveryDelay) {
		this.recoveryDelay = recoveryDelay;
	}
	public long getRecoveryDelay() {
		return recoveryDelay;
	}
	public int getRecentFileLimit() {
		return recentFileLimit;
	}
	/**
	 * Stored without a range check against MAX_RECENT_FILES_LIMIT and without an event.
	 */
	public void setRecentFileLimit(int recentFileLimit) {
		this.recentFileLimit = recentFileLimit;
	}
}
