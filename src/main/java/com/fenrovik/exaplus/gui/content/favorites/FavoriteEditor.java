/*
 * Shows the favorite dialog in a confirm box and turns the input into a Favorite. Both entry
 * points go through the general editFavorite, which returns a new Favorite on OK and null
 * otherwise. Editing copies that result onto the existing favorite, while adding hands it back to
 * the caller.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class FavoriteEditor {

	/**
	 * Shows an edit dialog. The favorite parameter will be changed according
	 * the user input (nothing happens on cancel).
	 */
	public static void editFavorite(Component parent, ExecutorHolder etHolder,
			EXAplusEnvironmentGUI env, Favorite favorite) {

		Favorite newFav = editFavorite(parent, etHolder, env, favorite
				.getName(), favorite.getStatement(), favorite.getKeystroke(),
				I18nHandler.i18n.tr("Edit favorite"));
		if (newFav != null) {
			newFav.copyTo(favorite);
		}
	}

	/**
	 * Adds a new favorite.
	 */
	public static Favorite addFavorite(Component parent, ExecutorHolder etHolder,
			EXAplusEnvironmentGUI env, String stmt) {
		Favorite newFav = editFavorite(parent, etHolder, env, "", stmt, null,
				I18nHandler.i18n.tr("Add favorite"));
		return newFav;
	}

	/**
	 * Shows an edit dialog.
	 * 
	 * @return Favorite or null on cancel.
	 */
	public static Favorite editFavorite(Component parent, ExecutorHolder etHolder,
			EXAplusEnvironmentGUI env, String name, String stmt,
			KeyStroke keystroke, String title) {
		FavoriteEditPanel p = new FavoriteEditPanel(etHolder, env);
		p.setStatement(stmt);
		p.setFavoriteName(name);
		p.setKeyStroke(keystroke);
		Component c = parent;
		// Climbs the parent chain to the enclosing Window so the panel can be sized relative to
		// it.
		while ((c != null) && !(c instanceof Window)) {
			c = c.getParent();
		}
		if (c != null) {
			// Width is 80% of the window minus 200, capped at 800 and at least 300. Height is 80%
			// minus 100, capped at 600 and at least 150. For example, a 1000x700 window gives
			// 600x460.
			p.setPreferredSize(new Dimension(Math.max(Math.min(800,
					(int) (((Window) c).getWidth() * 0.8) - 200), 300), Math
					.max(Math.min(600, (int) (((Window) c).getHeight() * 0.8)
							- 100), 150)));
		} else {
			p.setPreferredSize(new Dimension(300, 400));
		}
		// Message type -1 is JOptionPane.PLAIN_MESSAGE, and the favorite icon at 48x48 is passed
		// as the dialog icon.
		int result = JOptionPane.showConfirmDialog(parent, p, title, JOptionPane.OK_CANCEL_OPTION, -1, Favorite.favoriteIcon
				.getIcon(new Dimension(48, 48)));
		if (result == JOptionPane.OK_OPTION) {
			Favorite fav = new Favorite();
			fav.setName(p.getFavoriteName());
			fav.setStatement(p.getStatement());
			fav.setKeyStroke(p.getKeyStroke());
			return fav;
		}
		return null;
	}
}
