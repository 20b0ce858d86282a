package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationListener;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ConfigurationTool element for the favorites.
 * 
 */
public class FavoriteConfiguration implements SerializableConfiguration {
	
    /**
     * Holds the whole favorites tree; it is created once in the constructor and never replaced, so
     * copyTo and deserialize fill it in place and any tree model built on it stays valid.
     */
    final Directory 							rootFavoriteDirectory;
    final List<FavoriteConfigurationListener> 	favoriteConfigurationListeners = new ArrayList<FavoriteConfigurationListener>();
    final List<ConfigurationListener> 			configurationListeners = new ArrayList<ConfigurationListener>();

    final ConfigurationServer configurationServer;
    
    /**
     * Constructor for the FavoriteConfiguration.
     * @param configurationServer Handle to the configuration server.
     */
	public FavoriteConfiguration(ConfigurationServer configurationServer) {
		super();
		// The anonymous subclass makes the root's display name come from I18nHandler on every
		// call, so it follows the current language instead of any stored name.
		rootFavoriteDirectory = new Directory() {
			@Override
			public String getName() {
				return I18nHandler.i18n.tr("Favorites");
			}
		};
		
		this.configurationServer = configurationServer;
	}

	/**
	 * @see com.fenrovik.configurationserver.SerializableConfiguration#deserialize(Element, Collection)
	 * @param element {@inheritDoc}
	 * @param warnings {@inheritDoc}
	 * @throws ConfigFileException {@inheritDoc}
	 */
	public void deserialize(Element element, Collection<ConfigFileException> warnings) throws ConfigFileException {
	    // Only direct children named "rootDirectory" (compared case-insensitively) are read; other
	    // elements are skipped without a warning, and if there are several, each one is read into
	    // the same root.
	    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
	        if (node instanceof Element) {
	            if (node.getNodeName().equalsIgnoreCase("rootDirectory")) {
	                rootFavoriteDirectory.deserialize((Element) node, warnings);
	            }
	        }
	    }
	    // Runs even when no "rootDirectory" element was found. The name set here is the stored
	    // one; getName() is overridden, so the display name is unaffected.
	    rootFavoriteDirectory.setName("rootDirectory");
	}	

	/**
	 * @see com.fenrovik.configurationserver.SerializableConfiguration#serialize(Document, Element, Collection)
	 * @param document {@inheritDoc}
	 * @param parentElement {@inheritDoc}
	 * @param warnings {@inheritDoc}
	 * @throws ConfigFileException {@inheritDoc}
	 */	
	public void serialize(Document document, Element parentElement, Collection<ConfigFileException> warnings) throws ConfigFileException {
		// serialize writes exactly one "rootDirectory" element, which is the name both deserialize
		// and importFavorites look for.
		Element child = document.createElement("rootDirectory");
		rootFavoriteDirectory.serialize(document, child, warnings);
		parentElement.appendChild(child);
	}

	/**
	 * Imports favorites to a certain directory.
	 * 
	 * @param file Inputfile
	 * @param target Target directory
	 * @throws Exception is thrown if an import error occurs.
	 */
	public void importFavorites(File file, Directory target) throws Exception {
		
		List<ConfigFileException> warnings = new ArrayList<ConfigFileException>();
		FileInputStream fis = new FileInputStream(file);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so that no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(fis);

			Element element = document.getDocumentElement();

			// A "rootDirectory" child goes into the root directory itself, not into target, and
			// ends the import right away, so any later siblings are ignored. "directory" and
			// "favorite" children are appended to target in file order.
			for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					if (node.getNodeName().equalsIgnoreCase("rootDirectory")) {
						rootFavoriteDirectory.deserialize((Element) node, warnings);
						return;	// exit, nothing more to do
					} else if (node.getNodeName().equalsIgnoreCase("directory")) {
						Directory dir = new Directory();
						dir.deserialize((Element) node, warnings);
						target.add(dir);
					} if (node.getNodeName().equalsIgnoreCase("favorite")) {
						Favorite fav = new Favorite();
						fav.deserialize((Element) node, warnings);
						target.add(fav);
					}
				}
			}
		} finally {
			// Runs on every exit, including the early return and parse errors, so the stream is
			// closed, listeners are notified and any warnings collected so far are shown even when
			// nothing was imported.
			fis.close();
			fireFavoritesChanged();
			ConfigurationUtils.showWarnings(null, warnings, I18nHandler.i18n.tr("Could not import favorites."), true);
		}		
	}
	
	/**
	 * Export favorites from a certain directory.
	 * 
	 * @param file Outputfile.
	 * @param source Source directory.
	 * @throws Exception Is thrown if an export error occurs.
	 */
	public void exportFavorites(File file, Directory source) throws Exception {		
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("favoritesExport");
		
		List<ConfigFileException> warnings = new ArrayList<ConfigFileException>();
		
		// Exporting the root writes it the same way serialize does, so a file exported this way
		// can be imported again through the "rootDirectory" branch and replaces the root. Any
		// other directory is written through addToNode, and on import it is added to the chosen
		// target.
		if (source.equals(rootFavoriteDirectory)) {
			source.serialize(doc, root, warnings);
		} else {
			source.addToNode(doc, root);	// serialize only the source folder
		}

	    // The root is appended only after its content is built; the transformer is given root
	    // itself, not doc.
	    doc.appendChild(root);

	    OutputStream fos = new FileOutputStream(file);

	    Transformer transformer = TransformerFactory.newInstance().newTransformer();
	    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");

	    DOMSource source2 = new DOMSource(root);
	    StreamResult result = new StreamResult(fos);

	    transformer.transform(source2, result);

	    fos.flush();
	    // If transform throws, the stream is not closed here and no warnings are shown.
	    fos.close();	    
	    ConfigurationUtils.showWarnings(null, warnings, I18nHandler.i18n.tr("Could not export favorites."), true);
	}	


	public void addConfigurationListener(ConfigurationListener l) {
		configurationListeners.add(l);
	}


	/**
	 * Copies the content of this configuration to a new one and returns it.
	 * @see com.fenrovik.configurationserver.Configuration#copy()
	 */
	public Configuration copy() {
		FavoriteConfiguration ret = new FavoriteConfiguration(configurationServer);
		copyTo(ret);
		return ret;
	}


	/**
	 * Copies the content of this configuration to a given destination.
	 * @see com.fenrovik.configurationserver.Configuration#copyTo(com.fenrovik.configurationserver.Configuration)
	 * @param otherConfig see {@inheritDoc}
	 */
	public void copyTo(Configuration otherConfig) {
		FavoriteConfiguration otherFavoriteConfig = (FavoriteConfiguration) otherConfig;
		// The target is cleared first so copying replaces its content instead of merging with it.
		// The cast fails with ClassCastException for any other Configuration type.
		otherFavoriteConfig.rootFavoriteDirectory.clear();
		rootFavoriteDirectory.copyTo(otherFavoriteConfig.rootFavoriteDirectory);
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

	
	/** 
	 * Not implemented.
	 * @see com.fenrovik.configurationserver.Configuration#getConfigurationServer()
	 */
	public ConfigurationServer getConfigurationServer() {
		// Returns null even though the server passed to the constructor is stored in
		// configurationServer.
		return null;
	}

	/**
	 * Returns the favorite icon.
	 * @see com.fenrovik.configurationserver.Configuration#getIcon()
	 */
	public IconProvider getIcon() {
		return Favorite.favoriteIcon;
	}


	/**
	 * Always returns false.
	 * @see com.fenrovik.configurationserver.Configuration#isConfigurationShown()
	 */
	@Override
	public boolean isConfigurationShown() {
		return false;
	}


	public void removeConfigurationListener(ConfigurationListener l) {
		configurationListeners.remove(l);
	}


	/**
	 * @see com.fenrovik.configurationserver.Configuration#subConfigurations()
	 */
	public List<? extends Configuration> subConfigurations() {
		return Collections.emptyList();
	}


	/**
	 * Returns the root favorite directory.
	 * @return root favorite directory.
	 */
	public Directory getRootFavoriteDirectory() {
		return rootFavoriteDirectory;
	}


	/**
	 * Adds a favorite to the root directory and fires the change event.
	 * @param fav favorite to add.
	 */
	public void addFavorite(Favorite fav) {
		rootFavoriteDirectory.add(fav);
		fireFavoritesChanged();
	}

	/**
	 * Notifies all registered listeners.
	 */
	public void fireFavoritesChanged() {
		// Listeners are called in the order they were registered, on the calling thread. A
		// listener that adds or removes listeners from inside favoritesChanged causes a
		// ConcurrentModificationException.
		for (FavoriteConfigurationListener l: favoriteConfigurationListeners) {
			l.favoritesChanged();
		}
	}

	/**
	 * Add favorite configuration listener.
	 * @param l favorite configuration listener.
	 */
	public void addFavoriteConfigurationListener(FavoriteConfigurationListener l) {
		favoriteConfigurationListeners.add(l);
	}


	/**
	 * Remove favorite configuration listener.
	 * @param l favorite configuration listener.
	 */
	public void removeFavoriteConfigurationListener(FavoriteConfigurationListener l) {
		favoriteConfigurationListeners.remove(l);
	}


	/**
	 * Checks if key stroke is not already used for a favorite.
	 * @param ks key stroke.
	 * @return true if not already used.
	 */
	public boolean isAvailableKeystroke(KeyStroke ks) {
		// The check covers keystrokes of every node below the root. A null ks gives the same
		// result as contains(null) on that collection.
		return !rootFavoriteDirectory.getAllKeystokes().contains(ks);
	}
}
