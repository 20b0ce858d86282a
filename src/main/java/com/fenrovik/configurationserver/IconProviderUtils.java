package com.fenrovik.configurationserver;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * The icons by name and the sizes they are shown in. There is no art: every name gets a
 * transparent placeholder of the asked size, made when it is first asked for, so that holding a
 * provider (as the console does) creates no image.
 */
public final class IconProviderUtils {

	public static final Dimension MAIN_TOOLBAR_DIM = new Dimension(24, 24);
	public static final Dimension MENU_DIM = new Dimension(16, 16);
	public static final Dimension CONTEXT_MENU = new Dimension(16, 16);
	public static final Dimension SECTION_TOOLBAR_DIM = new Dimension(16, 16);
	public static final Dimension OBJECTINFO_TOOLBAR_DIM = new Dimension(24, 24);
	public static final Dimension TABBED_PANE_DIM = new Dimension(16, 16);
	public static final Dimension TREE_DIM = new Dimension(16, 16);
	public static final Dimension COMBOBOX_FULL_DIM = new Dimension(16, 16);
	public static final Dimension COMBOBOX_PART_DIM = new Dimension(12, 12);

	/**
	 * Guarded by the class lock of getIconshockIconProvider. Entries are never removed, so every
	 * distinct name stays cached.
	 */
	private static final Map<String, IconProvider> providers = new HashMap<String, IconProvider>();

	private IconProviderUtils() {
	}

	/**
	 * The provider of the named icon, the same one for every call with that name.
	 */
	public static synchronized IconProvider getIconshockIconProvider(String name) {
		IconProvider provider = providers.get(name);
		if (provider == null) {
			provider = new PlaceholderIconProvider();
			providers.put(name, provider);
		}
		return provider;
	}

	/**
	 * A blank icon per size, kept once made because renderers ask on every paint. Its greyed
	 * version is the same blank icon.
	 */
	private static class PlaceholderIconProvider implements IconProvider {

		/**
		 * Keyed by size value, since Dimension compares by width and height.
		 */
		private final Map<Dimension, ImageIcon> icons = new HashMap<Dimension, ImageIcon>();

		public synchronized ImageIcon getIcon(Dimension size) {
			ImageIcon icon = icons.get(size);
			if (icon == null) {
				icon = Blank.icon(size);
				// The key is a copy, because Dimension is mutable and a caller changing its own
				// instance would corrupt the map.
				icons.put(new Dimension(size), icon);
			}
			return icon;
		}

		public ImageIcon getDeactivatedIcon(Dimension size) {
			// The greyed icon is the very same object as the normal one.
			return getIcon(size);
		}

		public void applyToButton(AbstractButton button, Dimension size) {
			Blank.apply(button, getIcon(size), getDeactivatedIcon(size));
		}
	}

	/**
	 * Makes and sets the images; a class of its own so that no image or Swing class is loaded
	 * before the first icon is asked for.
	 */
	private static class Blank {

		static ImageIcon icon(Dimension size) {
			// ARGB pixels start as all zero, i.e. fully transparent. A width or height of 0 or
			// less makes BufferedImage throw.
			return new ImageIcon(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB));
		}

		static void apply(AbstractButton button, ImageIcon icon, ImageIcon deactivatedIcon) {
			button.setIcon(icon);
			button.setDisabledIcon(deactivatedIcon);
		}
	}
}
