package com.fenrovik.exaplus.gui.content.favorites;

/**
 * Interface for notifying listeners of the favorite configuration about changes in the configuration.
 *
 */
public interface FavoriteConfigurationListener {

	/**
	 * Fired if favorite configuration changed.
	 */
	void favoritesChanged();	
}
