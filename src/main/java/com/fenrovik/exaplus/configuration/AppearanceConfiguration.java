/*
 * Holds the editor's appearance settings: font size, tab width, syntax scheme, anti-aliasing and
 * optional icon dimensions. It reports changes to AppearanceConfigurationListeners and pushes font
 * size and tab width onto Swing components through applyTo. The settings are read from and written
 * to XML under an "appearance" element, with only non-default values written. Font size, tab width
 * and scheme fire events only on a real change, while anti-aliasing fires on every set. The syntax
 * scheme is created lazily, so code should reach it through getSyntaxScheme rather than the field.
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
import com.fenrovik.exaplus.configuration.gui.AppearancePanel;
import com.fenrovik.exaplus.configuration.listener.AppearanceConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.AppearanceConfigurationEvent.AppearanceConfigurationEventType;
import com.fenrovik.exaplus.configuration.listener.AppearanceConfigurationListener;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.gui.editor.syntax.EXAplusSyntaxScheme;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import lombok.SneakyThrows;

import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppearanceConfiguration implements SerializableConfiguration {
    /**
     * Used by clear and by serialize, which omits the font element when the size equals this
     * value.
     */
    static final int DEFAULT_FONT_SIZE = 12;
    public static final int TAB_WIDTH_DEFAULT = 4;

    /**
     * Null means no scheme has been created yet; getSyntaxScheme, setSyntaxScheme and deserialize
     * create a default one on demand.
     */
    private EXAplusSyntaxScheme syntaxScheme = null;
    private int fontSize;
    int tabWidth = TAB_WIDTH_DEFAULT;
    private boolean antiAliasingIsEnabled = false;

    /**
     * Handed on unchanged to copies made by copy().
     */
    final ConfigurationServer configurationServer;

    /**
     * Replaced rather than mutated by add and remove, so a fire loop iterates over a snapshot. A
     * listener that registers or unregisters during notification therefore causes no
     * ConcurrentModificationException and takes effect from the next event.
     */
    List<AppearanceConfigurationListener> appearanceConfigurationListeners =
            new ArrayList<AppearanceConfigurationListener>();

    /**
     * Null means no configured size, so the getters fall back to the IconProviderUtils defaults;
     * only deserializeDimensions sets these fields.
     */
    Dimension mainToolbarDimension = null;
    Dimension menuDimension = null;

    public Dimension getMainToolBarDimension() {
        if (mainToolbarDimension != null) {
            return mainToolbarDimension;
        } else {
            return IconProviderUtils.MAIN_TOOLBAR_DIM;
        }
    }

    public Dimension getMenuDimension() {
        if (menuDimension != null) {
            return menuDimension;
        } else {
            return IconProviderUtils.MENU_DIM;
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice; removal drops only
     * the first matching entry.
     */
    public void addAppearanceConfigurationListener(AppearanceConfigurationListener appearanceConfigurationListener) {
        List<AppearanceConfigurationListener> newListeners =
                new ArrayList<AppearanceConfigurationListener>(appearanceConfigurationListeners);
        newListeners.add(appearanceConfigurationListener);
        appearanceConfigurationListeners = newListeners;
    }

    public void removeAppearanceConfigurationListener(AppearanceConfigurationListener appearanceConfigurationListener) {
        List<AppearanceConfigurationListener> newListeners =
                new ArrayList<AppearanceConfigurationListener>(appearanceConfigurationListeners);
        newListeners.remove(appearanceConfigurationListener);
        appearanceConfigurationListeners = newListeners;
    }

    /**
     * The event carries the current scheme as both old and new, because only the size changed.
     */
    protected void fireFontSizeChanged(int oldFontSize, int newFontSize) {
        fireFontSizeChanged(new AppearanceConfigurationEvent(this, AppearanceConfigurationEventType.FONT_SIZE_CHANGED,
                oldFontSize, newFontSize, syntaxScheme, syntaxScheme));
    }

    protected void fireFontSizeChanged(AppearanceConfigurationEvent e) {
        for (AppearanceConfigurationListener listener : appearanceConfigurationListeners) {
            listener.fontSizeChanged(e);
        }
    }

    protected void fireTabWidthChanged(int oldTabWidth, int newTabWidth) {
        fireTabWidthChanged(new AppearanceConfigurationEvent(this, AppearanceConfigurationEventType.TAB_WIDTH_CHANGED,
                oldTabWidth, newTabWidth, syntaxScheme, syntaxScheme));
    }

    protected void fireTabWidthChanged(AppearanceConfigurationEvent e) {
        for (AppearanceConfigurationListener listener : appearanceConfigurationListeners) {
            listener.tabWidthChanged(e);
        }
    }

    /**
     * Passes the current font size as both old and new size, since only the scheme differs.
     */
    protected void fireSyntaxSchemeChanged(SyntaxScheme oldScheme, SyntaxScheme newScheme) {
        fireSyntaxSchemeChanged(new AppearanceConfigurationEvent(this,
                AppearanceConfigurationEventType.SYNTAX_HIGHLIGHTING_CHANGED, this.fontSize, this.fontSize, oldScheme,
                newScheme));
    }

    protected void fireSyntaxSchemeChanged(AppearanceConfigurationEvent e) {
        for (AppearanceConfigurationListener listener : appearanceConfigurationListeners) {
            listener.syntaxSchemeChanged(e);
        }
    }

    /**
     * Fires unconditionally, even when the flag is set to its existing value.
     */
    protected void fireAntiAliasingChanged() {
        AppearanceConfigurationEvent e =
                new AppearanceConfigurationEvent(this, AppearanceConfigurationEventType.ANTI_ALIASING, this.fontSize,
                        this.fontSize, syntaxScheme, syntaxScheme);
        for (AppearanceConfigurationListener listener : appearanceConfigurationListeners) {
            listener.antiAliasingChanged(e);
        }
    }

    public AppearanceConfiguration(ConfigurationServer configurationServer) {
        this.configurationServer = configurationServer;
        // clear resets font size, tab width and scheme without firing events; anti-aliasing and
        // icon dimensions keep their field values.
        clear();
    }

    @Override
    public void clear() {
        this.fontSize = DEFAULT_FONT_SIZE;
        this.tabWidth = TAB_WIDTH_DEFAULT;
        this.syntaxScheme = null;
    }

    /**
     * Reads a decimal integer as packed RGB with full alpha. For example, "16711680" (0xFF0000)
     * gives red and "255" gives blue; null or non-numeric text returns defaultColor.
     */
    private final static Color rgb2color(String rgb, Color defaultColor) {
        if (rgb != null) {
            try {
                int color = Integer.parseInt(rgb);
                return new Color(color);
            } catch (NumberFormatException ex) {
                return defaultColor;
            }
        } else {
            return defaultColor;
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        // Setting the current value is a no-op and sends no event.
        if (this.fontSize == fontSize) {
            return;
        }
        int oldFontSize = this.fontSize;
        this.fontSize = fontSize;
        fireFontSizeChanged(oldFontSize, this.fontSize);
    }

    public int getTabWidth() {
        return tabWidth;
    }

    public void setTabWidth(int tabWidth) {
        // Same rule as setFontSize: there is no event unless the width actually changes.
        if (this.tabWidth == tabWidth) {
            return;
        }
        int oldTabWidth = this.tabWidth;
        this.tabWidth = tabWidth;
        fireTabWidthChanged(oldTabWidth, tabWidth);
    }

    public void setAntiAliasingEnabled(boolean antiAliasingIsEnabled) {
        this.antiAliasingIsEnabled = antiAliasingIsEnabled;
        fireAntiAliasingChanged();
    }

    public boolean isAntiAliasingEnabled() {
        return antiAliasingIsEnabled;
    }

    /**
     * Averages each channel with integer division, dropping alpha. For example, (255,0,10) and
     * (0,0,3) give (127,0,6).
     */
    public static final Color getMediumColor(Color c1, Color c2) {
        return new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2,
                (c1.getBlue() + c2.getBlue()) / 2);
    }

    /**
     * Walks the tree recursively but styles only descendants, not the container itself. Because a
     * JComponent is also a Container, each Swing child is styled and then has its own children
     * visited.
     */
    public void applyTo(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JComponent) {
                applyTo((JComponent) child);
            }
            if (child instanceof Container) {
                applyTo((Container) child);
            }
        }
    }

    public void applyTo(JComponent component) {
        // Runs under the AWT tree lock so the font change does not interleave with layout of the
        // same tree.
        synchronized (component.getTreeLock()) {
            final int fontSize = getFontSize();
            // Keeps the component's font style and replaces only its size.
            component.setFont(component.getFont().deriveFont(component.getFont().getStyle(), fontSize));
            if (component instanceof JTextComponent) {
                JTextComponent textComponent = (JTextComponent) component;
                // Styled documents keep their own font size in the "default" style, which setFont
                // alone would not change.
                if (textComponent.getDocument() instanceof StyledDocument) {
                    StyleConstants.setFontSize(((StyledDocument) textComponent.getDocument()).getStyle("default"),
                            fontSize);
                }
            }

            if (component instanceof EXAplusTextArea) {
                ((EXAplusTextArea) component).setTabSize(tabWidth);
            }
        }
    }

    public EXAplusSyntaxScheme getSyntaxScheme() {
        if (syntaxScheme == null) {
            syntaxScheme = new EXAplusSyntaxScheme(true);
        }
        return syntaxScheme;
    }

    /**
     * Creates the default scheme first so the equals check has something to compare with; an equal
     * scheme causes no change and no event.
     */
    public void setSyntaxScheme(EXAplusSyntaxScheme syntaxScheme) {
        if (this.syntaxScheme == null) {
            this.syntaxScheme = new EXAplusSyntaxScheme(true);
        }
        if (this.syntaxScheme.equals(syntaxScheme)) {
            return;
        }

        EXAplusSyntaxScheme oldScheme = this.syntaxScheme;
        this.syntaxScheme = syntaxScheme;
        fireSyntaxSchemeChanged(oldScheme, syntaxScheme);
    }

    /**
     * Walks the direct child elements only and matches their names case-insensitively, ignoring
     * unknown names. Each bad value is added to exceptions instead of thrown, so the remaining
     * settings still load. Font size is assigned straight to the field without an event, while tab
     * width and anti-aliasing go through their setters and notify listeners.
     */
    @Override
    public void deserialize(Element element, Collection<ConfigFileException> exceptions) throws ConfigFileException {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element)) {
                continue;
            } else {
                Element childElement = (Element) child;
                if (childElement.getNodeName().equalsIgnoreCase("highlighting")) {
                    // Highlighting entries are merged into the existing scheme, which is created
                    // first when absent.
                    if (syntaxScheme == null) {
                        syntaxScheme = new EXAplusSyntaxScheme(true);
                    }
                    syntaxScheme.deserialize(childElement, exceptions);
                } else if (childElement.getNodeName().equalsIgnoreCase("font")) {
                    // getAttribute returns an empty string for a missing attribute, which parseInt
                    // rejects, so a missing size is reported rather than loaded as zero.
                    String s = childElement.getAttribute("size");
                    try {
                        fontSize = Integer.parseInt(s);
                    } catch (NumberFormatException ex) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Fontsize {1} is invalid.", s)));
                    }
                } else if (childElement.getNodeName().equalsIgnoreCase("tabWidth")) {
                    String s = childElement.getAttribute("value");
                    try {
                        setTabWidth(Integer.valueOf(s));
                    } catch (NumberFormatException ex) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "tabWidth")));
                    }
                } else if (childElement.getNodeName().equalsIgnoreCase("antiAliasing")) {
                    String enabled = childElement.getAttribute("enabled");
                    try {
                        // Boolean.parseBoolean yields true only for "true" in any letter case, and
                        // false for anything else, including a missing attribute.
                        setAntiAliasingEnabled(Boolean.parseBoolean(enabled));
                    } catch (NumberFormatException ex) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Value of {0} must be an integer.", "tabWidth")));
                    }
                } else if (childElement.getNodeName().equalsIgnoreCase("icons")) {
                    deserializeDimensions(childElement, exceptions);
                }
            }
        }
    }

    /**
     * Reads <dimension name width height> entries under <icons>. Any missing or non-numeric part
     * records an exception and skips that entry, leaving the previous field value in place. Only
     * the names MAIN_TOOLBAR_DIM and MENU_DIM are accepted, in any case; for example,
     * name="menu_dim" width="16" height="16" sets menuDimension to 16x16.
     */
    private void deserializeDimensions(Element element, Collection<ConfigFileException> exceptions) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element)) {
                continue;
            } else {
                Element childElement = (Element) child;
                if (childElement.getNodeName().equalsIgnoreCase("dimension")) {
                    String name = childElement.getAttribute("name");
                    if (name == null || name.length() == 0) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Dimension for icons group with no name.")));
                        continue;
                    }
                    Dimension dim = new Dimension();
                    String widthStr = childElement.getAttribute("width");
                    String heighthStr = childElement.getAttribute("height");
                    if (widthStr == null || widthStr.length() == 0) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Dimension for icons group {0} has no width.", name)));
                        continue;
                    }

                    int width = 0;

                    try {
                        width = Integer.parseInt(widthStr);
                    } catch (NumberFormatException exception) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Dimension {0} for icons group {1} is invalid.", name, widthStr)));
                        continue;
                    }

                    if (heighthStr == null || heighthStr.length() == 0) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Dimension for icons group {0} has no height.", name)));
                        continue;
                    }

                    int height = 0;
                    try {
                        height = Integer.parseInt(heighthStr);
                    } catch (NumberFormatException exception) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Dimension {0} for icons group {1} is invalid.", name, heighthStr)));
                        continue;
                    }

                    dim.width = width;
                    dim.height = height;

                    if (name.equalsIgnoreCase("MAIN_TOOLBAR_DIM")) {
                        mainToolbarDimension = dim;
                    } else if (name.equalsIgnoreCase("MENU_DIM")) {
                        menuDimension = dim;
                    } else {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Dimension for unknown icons group {0}.", name)));
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Builds an "appearance" element and attaches it to element only if it received at least one
     * child. For example, font size 14 with every other setting at its default adds a scheme entry
     * if the scheme writes one, plus <font size="14"/>.
     */
    @Override
    public void serialize(Document document, Element element, Collection<ConfigFileException> exceptions)
            throws ConfigFileException {
        // Despite its name, this variable holds the whole appearance element, not just the syntax
        // part.
        Element syntaxElement = document.createElement("appearance");

        // Goes through the getter, which creates a default scheme when none exists yet.
        getSyntaxScheme().serialize(document, syntaxElement, exceptions);

        // The icons group is written only when at least one dimension was configured.
        serializeDimensions(document, syntaxElement, exceptions);

        if (fontSize != DEFAULT_FONT_SIZE) {
            Element fontElement = document.createElement("font");
            fontElement.setAttribute("size", "" + fontSize);
            syntaxElement.appendChild(fontElement);
        }

        if (tabWidth != TAB_WIDTH_DEFAULT) {
            Element fontElement = document.createElement("tabWidth");
            fontElement.setAttribute("value", "" + tabWidth);
            syntaxElement.appendChild(fontElement);
        }

        // Anti-aliasing is written only when enabled, because false is the value the field starts
        // with.
        if (antiAliasingIsEnabled) {
            Element antiaAliasingElement = document.createElement("antiAliasing");
            antiaAliasingElement.setAttribute("enabled", "" + antiAliasingIsEnabled);
            syntaxElement.appendChild(antiaAliasingElement);
        }

        if (syntaxElement.getChildNodes().getLength() > 0) {
            element.appendChild(syntaxElement);
        }
    }

    private void serializeDimensions(Document document, Element element, Collection<ConfigFileException> exceptions) {
        Element syntaxElement = document.createElement("icons");

        serializeDimension(document, syntaxElement, mainToolbarDimension, "MAIN_TOOLBAR_DIM");
        serializeDimension(document, syntaxElement, menuDimension, "MENU_DIM");

        if (syntaxElement.getChildNodes().getLength() > 0) {
            element.appendChild(syntaxElement);
        }
    }

    /**
     * Dimensions left null fall back to defaults on load, so they are not written.
     */
    private void serializeDimension(Document document, Element syntaxElement, Dimension dim, String name) {
        if (dim == null) {
            return;
        }

        Element dimensionElement = document.createElement("dimension");
        syntaxElement.appendChild(dimensionElement);

        dimensionElement.setAttribute("name", name);
        dimensionElement.setAttribute("width", "" + dim.width);
        dimensionElement.setAttribute("height", "" + dim.height);
    }

    @Override
    public void addConfigurationListener(ConfigurationListener listener) {
        // Ignored; appearance changes are reported to AppearanceConfigurationListeners instead.
    }

    @Override
    public void removeConfigurationListener(ConfigurationListener listener) {
        // Ignored; appearance changes are reported to AppearanceConfigurationListeners instead.
    }

    @Override
    public List<? extends Configuration> subConfigurations() {
        // Appearance has no nested configurations.
        return Collections.emptyList();
    }

    @Override
    @SneakyThrows
    public void copyTo(Configuration b) {
        // The target must be an AppearanceConfiguration, or the cast throws ClassCastException.
        // Values go through the target's setters, so its listeners hear about font, tab and scheme
        // changes and always about anti-aliasing. Icon dimensions are not transferred.
        AppearanceConfiguration a = (AppearanceConfiguration) b;
        a.setFontSize(this.fontSize);
        a.setTabWidth(getTabWidth());
        // The clone keeps the two configurations from sharing one scheme object; @SneakyThrows
        // lets the checked exception from clone pass without a throws clause.
        a.setSyntaxScheme((EXAplusSyntaxScheme) getSyntaxScheme().clone()); // It is not clear if this causes problems with
                                                                       // listeners/repaints if applied to the live
                                                                       // configuration.
        a.setAntiAliasingEnabled(antiAliasingIsEnabled);
    }

    @Override
    public ConfigurationPanel getConfigurationPanel() {
        ConfigurationPanel panel = new AppearancePanel(this);
        return panel;
    }

    @Override
    public boolean isConfigurationShown() {
        return true;
    }

    @Override
    public ConfigurationServer getConfigurationServer() {
        return this.configurationServer;
    }

    @Override
    public IconProvider getIcon() {
        return IconProviderUtils.getIconshockIconProvider("art_class");
    }

    @Override
    public Configuration copy() {
        // The new instance starts from clear defaults with null icon dimensions, and copyTo then
        // overwrites the copied settings.
        AppearanceConfiguration c = new AppearanceConfiguration(configurationServer);
        copyTo(c);
        return c;
    }

    @Override
    public JButton[] getButtonsForList(JList jList) {
        // No extra list buttons are offered for this configuration.
        return null;
    }

    @Override
    public String toString() {
        return I18nHandler.i18n.tr("Appearance");
    }
}
