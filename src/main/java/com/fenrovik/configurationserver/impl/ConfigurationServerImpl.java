package com.fenrovik.configurationserver.impl;

import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory.ReadMode;
import com.fenrovik.configurationserver.ConfigurationServerFactory.WriteMode;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps one XML file per named configuration in the configuration folder. A configuration is made
 * when it is first asked for, from the class the table below gives for its name, and read from its
 * file in READ mode. writeConfig writes it unless the mode is NONE; in ALL mode every configuration
 * made in this VM is also written when the VM ends, and in MERGABLE mode only the histories are.
 * ALL is granted to one program per folder at a time (a lock file); the others get MERGABLE. A
 * null read mode reads nothing and a null write mode writes nothing.
 */
public class ConfigurationServerImpl implements ConfigurationServer {

	/**
	 * Traces the handing over of a second launch to a running VM on System.out; set with
	 * -Dcom.fenrovik.configurationserver.debugRemoteVMExec=true.
	 */
	public static boolean debugRemoteVMExec = Boolean.getBoolean("com.fenrovik.configurationserver.debugRemoteVMExec");

	/**
	 * Name, class (loaded by name, with a public constructor taking the ConfigurationServer) and
	 * file of every configuration the program asks for.
	 */
	static final String[][] CONFIGURATIONS = {
		{"exaplus", "com.fenrovik.exaplus.configuration.EXAplusConfiguration", "exaplus.xml"},
		{"exaplus_console", "com.fenrovik.exaplus.configuration.EXAplusConfiguration", "exaplus_console.xml"},
		{"connection_profiles", "com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration", "profiles.xml"},
		{"favorites", "com.fenrovik.exaplus.gui.content.favorites.FavoriteConfiguration", "favorites.xml"},
		{"history", "com.fenrovik.exaplus.history.PointedHistory", "history.xml"},
		{"history_console", "com.fenrovik.exaplus.history.PointedHistory", "history_console.xml"},
		{"templates", "com.fenrovik.exaplus.gui.content.templates.TemplateConfiguration", "templates.xml"},
	};

	/**
	 * Written when the VM ends in MERGABLE mode too, because nothing else saves them.
	 */
	static final Set<String> WRITTEN_AT_EXIT_WHEN_MERGABLE = new HashSet<String>(Arrays.asList("history", "history_console"));

	/**
	 * The locks of the folders this VM was granted ALL for; held until the VM ends.
	 */
	private static final Map<File, FileLock> locks = new HashMap<File, FileLock>();

	final Component parent;
	final ReadMode readMode;
	final WriteMode writeMode;
	final boolean graphical;
	final File directory;
	final Set<String> excludedNames = new HashSet<String>();
	/**
	 * Insertion order, so writeAtExit writes configurations in the order they were first asked
	 * for.
	 */
	final Map<String, Configuration> configurations = new LinkedHashMap<String, Configuration>();

	/**
	 * @param parent the parent of warning dialogs, may be null
	 * @param configDir the configuration folder, or null for the user's default one of appName
	 * @param excludedNames configurations that are never read or written, may be null
	 */
	public ConfigurationServerImpl(Component parent, String appName, ReadMode readMode, WriteMode writeMode, boolean graphical, String configDir,
			String[] excludedNames) {
		this.parent = parent;
		this.readMode = readMode;
		this.graphical = graphical;
		this.directory = configDirectory(configDir, appName);
		if (excludedNames != null) {
			this.excludedNames.addAll(Arrays.asList(excludedNames));
		}
		// Only a writing server creates the folder; a read-only one leaves a missing folder
		// missing.
		if (writeMode != null && writeMode != WriteMode.NONE) {
			directory.mkdirs();
		}
		// The lock file lives in the folder, so mkdirs has to come first or opening it fails and
		// ALL is lost. A refused lock downgrades to MERGABLE instead of failing.
		if (writeMode == WriteMode.ALL && !lock(directory, appName)) {
			writeMode = WriteMode.MERGABLE;
		}
		this.writeMode = writeMode;
		// MERGABLE needs the hook too, since the histories are saved only there.
		if (writeMode == WriteMode.ALL || writeMode == WriteMode.MERGABLE) {
			Runtime.getRuntime().addShutdownHook(new Thread("ConfigurationServer exit") {
				@Override
				public void run() {
					writeAtExit();
				}
			});
		}
	}

	/**
	 * The absolute configuration folder: configDir, or ".appName" in the user's home folder.
	 */
	static File configDirectory(String configDir, String appName) {
		// Canonical form makes different spellings of one folder the same key in locks. The
		// absolute path is the fallback when canonicalizing fails.
		File dir = configDir != null ? new File(configDir) : new File(System.getProperty("user.home"), "." + appName);
		try {
			return dir.getCanonicalFile();
		} catch (IOException e) {
			return dir.getAbsoluteFile();
		}
	}

	/**
	 * Takes the lock file of the folder for this VM; false when another program or another server
	 * of this VM holds it.
	 */
	private static synchronized boolean lock(File directory, String appName) {
		// A second server of this VM for the same folder is refused here, before tryLock would see
		// the overlap.
		if (locks.containsKey(directory)) {
			return false;
		}
		try {
			// The channel stays open for as long as the lock is held, since closing it releases
			// the lock.
			FileChannel channel = FileChannel.open(new File(directory, appName + ".lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			FileLock lock = null;
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				// held by this VM through another channel
			}
			if (lock == null) {
				channel.close();
				return false;
			}
			// Never removed, so the lock lasts until the VM ends.
			locks.put(directory, lock);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String[] entry(String name) {
		for (String[] entry : CONFIGURATIONS) {
			if (entry[0].equals(name)) {
				return entry;
			}
		}
		throw new IllegalArgumentException("Unknown configuration " + name);
	}

	File file(String name) {
		return new File(directory, entry(name)[2]);
	}

	/**
	 * Made at most once per name, and later calls return the same object. An excluded name is
	 * still created, only never read.
	 */
	public synchronized Configuration getConfiguration(String name) {
		Configuration configuration = configurations.get(name);
		if (configuration == null) {
			configuration = create(name);
			if (readMode == ReadMode.READ && !excludedNames.contains(name)) {
				read(name, configuration);
			}
			configurations.put(name, configuration);
		}
		return configuration;
	}

	private Configuration create(String name) {
		String className = entry(name)[1];
		try {
			return (Configuration) Class.forName(className).getConstructor(ConfigurationServer.class).newInstance(this);
		} catch (InvocationTargetException e) {
			// Unwraps the constructor's own failure, so callers see the original unchecked
			// exception or error rather than a reflection wrapper.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException("Could not create configuration " + name, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not create configuration " + name + " of class " + className, e);
		}
	}

	/**
	 * Reads the file of the configuration if it exists and reports what went wrong. A file that
	 * could not be read is first copied to a .bak file beside it, since it will be overwritten.
	 */
	private void read(String name, Configuration configuration) {
		File file = file(name);
		// A missing file leaves the configuration as its constructor made it.
		if (!file.exists() || !(configuration instanceof SerializableConfiguration)) {
			return;
		}
		List<ConfigFileException> warnings = new ArrayList<ConfigFileException>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so that no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// parse errors are reported below, not printed by the parser
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(file);
			((SerializableConfiguration) configuration).deserialize(document.getDocumentElement(), warnings);
		} catch (Exception e) {
			// The next write overwrites the unreadable file, so it is copied first. The copy
			// replaces any earlier .bak.
			File backup = new File(file.getPath() + ".bak");
			try {
				Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e2) {
				// A failed copy gets no warning of its own; the message then just leaves out the
				// copy's name.
				backup = null;
			}
			warnings.add(new ConfigFileException(I18nHandler.i18n.tr("Could not read {0}: {1}", file.getPath(), e.getMessage())
					+ (backup == null ? "" : " " + I18nHandler.i18n.tr("A copy was kept as {0}.", backup.getPath())), e));
		}
		// Warnings from deserialize are shown too when parsing succeeded.
		ConfigurationUtils.showWarnings(parent, warnings, I18nHandler.i18n.tr("Problems in configuration file {0}", file.getPath()), graphical);
	}

	public synchronized void writeConfig(Collection<? super ConfigFileException> errors, String[] names) {
		for (String name : names) {
			// Checked per name, so every unsaved name gets its own message.
			if (writeMode == null || writeMode == WriteMode.NONE) {
				errors.add(new ConfigFileException(I18nHandler.i18n.tr("The configuration is read-only; {0} was not saved.", name)));
			} else if (!excludedNames.contains(name)) {
				// A configuration not asked for before is created here, and in READ mode read from
				// its file before it is written back.
				write(name, getConfiguration(name), errors);
			}
		}
	}

	/**
	 * Serializes the configuration under a root element of its name into a temporary file in the
	 * folder, then renames that over the configuration's file.
	 */
	private void write(String name, Configuration configuration, Collection<? super ConfigFileException> errors) {
		if (!(configuration instanceof SerializableConfiguration)) {
			return;
		}
		File file = file(name);
		List<ConfigFileException> warnings = new ArrayList<ConfigFileException>();
		try {
			// The folder may have gone since the constructor ran, and the temporary file must be
			// created in it.
			directory.mkdirs();
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(name);
			document.appendChild(root);
			((SerializableConfiguration) configuration).serialize(document, root, warnings);
			// Same folder as the target, so the move is a rename within one file system. A failed
			// serialize or transform leaves the old file as it was.
			File temp = File.createTempFile(name, ".tmp", directory);
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				OutputStream out = new FileOutputStream(temp);
				try {
					transformer.transform(new DOMSource(document), new StreamResult(out));
				} finally {
					out.close();
				}
				Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				// After a successful move the temporary path no longer exists, so this only
				// removes what a failure left behind.
				temp.delete();
			}
		} catch (Exception e) {
			warnings.add(new ConfigFileException(I18nHandler.i18n.tr("Could not save {0}: {1}", file.getPath(), e.getMessage()), e));
		}
		// Problems only go into the caller's collection; nothing is shown here.
		errors.addAll(warnings);
	}

	/**
	 * Run when the VM ends: writes what the write mode says and prints the problems.
	 */
	synchronized void writeAtExit() {
		// Only configurations made in this VM are written; a file never asked for stays as it is.
		List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
		for (Map.Entry<String, Configuration> e : configurations.entrySet()) {
			String name = e.getKey();
			if (!excludedNames.contains(name) && (writeMode == WriteMode.ALL || WRITTEN_AT_EXIT_WHEN_MERGABLE.contains(name))) {
				write(name, e.getValue(), errors);
			}
		}
		for (ConfigFileException e : errors) {
			// Printed, since no caller is left to take the problems.
			System.err.println(e.getMessage());
		}
	}

	public String getPath() {
		// Ends with the separator, so a file name can be appended directly.
		return directory.getPath() + File.separator;
	}

	/**
	 * Takes every permission from everyone else; the owner may read and write, and enter a folder.
	 */
	public void protect(File file) {
		// Clear for everyone first, then grant to the owner only. Reversed, the clearing would
		// also remove the owner's bits.
		file.setReadable(false, false);
		file.setWritable(false, false);
		file.setExecutable(false, false);
		file.setReadable(true, true);
		file.setWritable(true, true);
		// Execute lets the owner enter a folder; a plain file gets none.
		file.setExecutable(file.isDirectory(), true);
	}

	public boolean isGraphical() {
		return graphical;
	}

	public WriteMode getWriteMode() {
		return writeMode;
	}
}
