package com.fenrovik.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Swing helpers: layout constraints for dialogs, key bindings, and the clean-up of disposed
 * windows so that nothing global keeps them in memory. The clean-up never throws; what the
 * running Java does not allow to reach is left alone.
 */
public class GUIUtils {

	/**
	 * A document listener that calls {@link #update()} on every change.
	 */
	public static abstract class DocumentUpdateListener implements DocumentListener {

		public abstract void update();

		@Override
		public void insertUpdate(DocumentEvent e) {
			update();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			update();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			update();
		}
	}

	/**
	 * Constraints of a field in a GridBagLayout: it takes the spare width.
	 */
	public static GridBagConstraints FIELD(int x, int y) {
		return FIELD(x, y, 1);
	}

	/**
	 * Constraints of a field spanning width columns in a GridBagLayout.
	 */
	public static GridBagConstraints FIELD(int x, int y, int width) {
		GridBagConstraints c = LABEL(x, y);
		c.gridwidth = width;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		return c;
	}

	/**
	 * Constraints of a label in a GridBagLayout: it keeps its own size.
	 */
	public static GridBagConstraints LABEL(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		return c;
	}

	/**
	 * Takes ctrl H (delete the previous character) from the component, so that the key reaches
	 * the menus.
	 */
	public static void remove_CTRL_H(JTextComponent c) {
		c.getInputMap().put(KeyStroke.getKeyStroke("ctrl H"), "none");
	}

	/**
	 * Removes the listeners and children of a disposed component and of everything inside it.
	 */
	protected static void nuke(Component c) {
		try {
			// Children are visited before removeAll below, which would detach them and leave their
			// listeners in place. A child that fails is caught in its own call, so its siblings
			// are still cleaned.
			if (c instanceof Container) {
				for (Component child : ((Container) c).getComponents()) {
					nuke(child);
				}
			}
			if (c instanceof JTextComponent) {
				nukeJEditorPane((JTextComponent) c);
			}
			// Each get...Listeners call returns an array, so removing listeners while looping over
			// it is allowed.
			for (MouseListener l : c.getMouseListeners()) {
				c.removeMouseListener(l);
			}
			for (MouseMotionListener l : c.getMouseMotionListeners()) {
				c.removeMouseMotionListener(l);
			}
			for (MouseWheelListener l : c.getMouseWheelListeners()) {
				c.removeMouseWheelListener(l);
			}
			for (KeyListener l : c.getKeyListeners()) {
				c.removeKeyListener(l);
			}
			for (FocusListener l : c.getFocusListeners()) {
				c.removeFocusListener(l);
			}
			for (ComponentListener l : c.getComponentListeners()) {
				c.removeComponentListener(l);
			}
			for (PropertyChangeListener l : c.getPropertyChangeListeners()) {
				c.removePropertyChangeListener(l);
			}
			// Only after the listeners of this component and its children are gone. A failure
			// before this point skips the rest for this component only.
			if (c instanceof Container) {
				((Container) c).removeAll();
			}
		} catch (RuntimeException e) {
			// clean-up only
		}
	}

	/**
	 * Removes the caret listeners of a disposed text component and the undo listeners of its
	 * document.
	 */
	public static void nukeJEditorPane(JTextComponent c) {
		try {
			for (CaretListener l : c.getCaretListeners()) {
				c.removeCaretListener(l);
			}
			Document d = c.getDocument();
			// getUndoableEditListeners is declared on AbstractDocument, not on Document, so other
			// documents keep their undo listeners.
			if (d instanceof AbstractDocument) {
				for (UndoableEditListener l : ((AbstractDocument) d).getUndoableEditListeners()) {
					d.removeUndoableEditListener(l);
				}
			}
		} catch (RuntimeException e) {
			// clean-up only
		}
	}

	/**
	 * A copy of the list without its null elements; the list itself may be changed while the
	 * copy is used.
	 */
	protected static List<Object> filter(List<?> list) {
		List<Object> copy = new ArrayList<Object>();
		// Null elements are dropped, so callers can use each element without a null check.
		for (Object o : list) {
			if (o != null) {
				copy.add(o);
			}
		}
		return copy;
	}

	/**
	 * Removes the content and the menu bar of a disposed frame.
	 */
	public static void nukeJFrame(JFrame frame) {
		try {
			JMenuBar menuBar = frame.getJMenuBar();
			if (menuBar != null) {
				// The menu bar is cleaned before it is detached, while it is still reachable from
				// the frame.
				nuke(menuBar);
				frame.setJMenuBar(null);
			}
			nuke(frame.getContentPane());
		} catch (RuntimeException e) {
			// clean-up only
		}
	}

	/**
	 * The value of a field declared in c or a superclass of it, null if it cannot be read.
	 */
	public static Object getPrivateField(Class<?> c, String field, Object target) {
		// The class declaring the field nearest to c wins, as for a field hidden by a subclass.
		// Target may be null for a static field.
		for (Class<?> t = c; t != null; t = t.getSuperclass()) {
			try {
				Field f = t.getDeclaredField(field);
				f.setAccessible(true);
				// A missing field means going on to the superclass. Any other failure ends the
				// search with null instead of looking further up.
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				// not accessible (InaccessibleObjectException since Java 9)
				return null;
			}
		}
		return null;
	}

	/**
	 * Removes the entries of the application context that refer to the window.
	 */
	public static void cleanupAppContext(Window window) {
		try {
			// Looked up by name, so this compiles without the internal class. Where it is missing
			// or closed, the catch below ends the clean-up.
			Class<?> appContext = Class.forName("sun.awt.AppContext");
			Object context = appContext.getMethod("getAppContext").invoke(null);
			// The field is null if it cannot be read; the instanceof check below then returns
			// quietly.
			Object table = getPrivateField(appContext, "table", context);
			if (!(table instanceof Map)) {
				return;
			}
			// The loop runs under the table's own lock.
			synchronized (table) {
				for (Iterator<?> it = ((Map<?, ?>) table).values().iterator(); it.hasNext();) {
					Object value = it.next();
					if (value instanceof Component && belongsTo((Component) value, window)) {
						// Removes only entries whose value is the window or lies inside it; other
						// entries stay.
						it.remove();
					} else if (value instanceof Map) {
						// e.g. the cache of popup windows per window
						((Map<?, ?>) value).remove(window);
					}
				}
			}
		} catch (Exception | LinkageError e) {
			// not accessible
		}
	}

	/**
	 * Clears the selected menu path if it lies in the window, or in any case if always is set.
	 */
	public static void cleanupJPopupMenuGlobals(boolean always, Window window) {
		try {
			MenuSelectionManager manager = MenuSelectionManager.defaultManager();
			MenuElement[] path = manager.getSelectedPath();
			// path[0] is the root of the selected path. An empty path is cleared only when always
			// is set.
			if (always || (path.length > 0 && belongsTo(path[0].getComponent(), window))) {
				manager.clearSelectedPath();
			}
		} catch (RuntimeException e) {
			// clean-up only
		}
	}

	/**
	 * Makes the input method (as read from the window's input context) forget components of the
	 * window.
	 */
	public static void cleanupInputMethod(Object inputMethod, Window window) {
		if (inputMethod != null) {
			releaseFields(inputMethod.getClass(), inputMethod, window);
		}
	}

	/**
	 * Makes the platform's cursor manager forget components of the window.
	 */
	public static void cleanupCursorManager(Window window) {
		// At most one of these classes exists on a given platform; each name gets its own try, so
		// a missing one does not stop the others.
		String[] managers = { "sun.awt.X11.XGlobalCursorManager", "sun.awt.windows.WGlobalCursorManager",
				"sun.lwawt.macosx.CCursorManager" };
		for (String name : managers) {
			try {
				Class<?> c = Class.forName(name);
				for (Field f : c.getDeclaredFields()) {
					// A static field of the class's own type holds its instance. A null target
					// reads the static value.
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
						Object manager = getPrivateField(c, f.getName(), null);
						if (manager != null) {
							releaseFields(c, manager, window);
						}
					}
				}
			} catch (Exception | LinkageError e) {
				// not this platform, or not accessible
			}
		}
	}

	/**
	 * Makes the tooltip manager forget the component under the mouse, which may lie in the
	 * window.
	 */
	public static void cleanupTooltipManager(Window window) {
		try {
			// The window is the event's source; the time is now, and position and click count are
			// zero.
			ToolTipManager.sharedInstance().mouseExited(
					new MouseEvent(window, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		} catch (RuntimeException e) {
			// clean-up only
		}
	}

	/**
	 * Sets to null each field of holder, declared in type or its superclasses, that refers to
	 * the window or a component inside it. Fields that cannot be reached are left alone.
	 */
	private static void releaseFields(Class<?> type, Object holder, Window window) {
		// Stops before Object, which declares no component fields.
		for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
			for (Field f : t.getDeclaredFields()) {
				// Only non-static fields of a Component type are touched, so the cast below cannot
				// fail.
				if (Modifier.isStatic(f.getModifiers()) || !Component.class.isAssignableFrom(f.getType())) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object value = f.get(holder);
					if (value != null && belongsTo((Component) value, window)) {
						// Fails for a final field; the catch leaves such a field as it is.
						f.set(holder, null);
					}
				} catch (Exception e) {
					// not accessible, or final
				}
			}
		}
	}

	private static boolean belongsTo(Component c, Window window) {
		// True for the window itself as well as for anything inside it.
		return c == window || SwingUtilities.isDescendingFrom(c, window);
	}
}
