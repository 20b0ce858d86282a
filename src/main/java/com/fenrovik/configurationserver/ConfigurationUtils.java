package com.fenrovik.configurationserver;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.configurationserver.gui.ConfigurationType;
import com.fenrovik.configurationserver.impl.ConfigurationServerImpl;
import com.fenrovik.configurationserver.impl.VMHandover;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The entry points of the configuration server: creating a server, the preferences dialog, showing
 * warnings and handing a second launch to a running VM. The dialogs are in nested classes, so
 * that the console loads no Swing class through this one.
 */
public final class ConfigurationUtils {

	/**
	 * Only static members; it cannot be instantiated.
	 */
	private ConfigurationUtils() {
	}

	/**
	 * A server for the configurations of appName in configDir (or the user's default folder when
	 * null). Null modes read and write nothing.
	 *
	 * @param parent parent of warning dialogs, may be null
	 * @param excludedNames configurations never read or written, may be null
	 */
	public static ConfigurationServer getConfigurationServer(Component parent, String appName, ConfigurationServerFactory.ReadMode readMode,
			ConfigurationServerFactory.WriteMode writeMode, boolean graphical, String configDir, String[] excludedNames) {
		// Each call creates a new server.
		return new ConfigurationServerImpl(parent, appName, readMode, writeMode, graphical, configDir, excludedNames);
	}

	/**
	 * Hands the launch to the VM already running className.methodName for the same configuration
	 * folder, which runs that static method with args. Returns false when no such VM answers; this
	 * VM then takes the later launches itself.
	 */
	public static boolean appendToExistingVM(String configDir, String appName, String className, String methodName, String[] args) {
		return VMHandover.appendToExistingVM(configDir, appName, className, methodName, args);
	}

	/**
	 * The modal preferences dialog: one page per configuration panel of the named configurations
	 * and their sub-configurations. The pages edit copies; OK copies them into the live
	 * configurations and saves these, Cancel drops them.
	 */
	public static void editConfigurations(Component owner, String title, Dimension size, ConfigurationServer server, ConfigurationType type,
			String[] names) {
		// The dialog is application-modal, so this returns only after OK, Cancel or closing.
		PreferencesDialog dialog = new PreferencesDialog(owner, title, size, server, names);
		dialog.setVisible(true);
	}

	/**
	 * Shows the messages of the warnings under title, in a dialog when graphical, else on
	 * System.err. Does nothing when there are none.
	 */
	public static void showWarnings(Component parent, Collection<? extends Exception> warnings, String title, boolean graphical) {
		// Returns before anything is built, so an empty collection shows nothing at all.
		if (warnings.isEmpty()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Exception warning : warnings) {
			// A warning whose message is null adds the text "null".
			text.append(warning.getMessage()).append(System.getProperty("line.separator"));
		}
		// When headless, the warnings go to System.err even if graphical is requested, because a
		// dialog cannot be shown.
		if (graphical && !GraphicsEnvironment.isHeadless()) {
			WarningDialog.show(parent, text.toString(), title);
		} else {
			System.err.println(title);
			System.err.print(text);
		}
	}

	/**
	 * A nested class, so JOptionPane is loaded only when a warning dialog is actually shown.
	 */
	private static class WarningDialog {

		static void show(Component parent, String text, String title) {
			JOptionPane.showMessageDialog(parent, text, title, JOptionPane.WARNING_MESSAGE);
		}
	}

	private static class PreferencesDialog extends JDialog {

		private static final long serialVersionUID = 1L;

		final ConfigurationServer server;
		final String[] names;
		/**
		 * Parallel to workConfigurations: entry i of that list is the copy of entry i here.
		 */
		final List<Configuration> liveConfigurations = new ArrayList<Configuration>();
		final List<Configuration> workConfigurations = new ArrayList<Configuration>();
		/**
		 * Parallel to buttons; the index is also the card name.
		 */
		final List<ConfigurationPanel> panels = new ArrayList<ConfigurationPanel>();
		final List<JToggleButton> buttons = new ArrayList<JToggleButton>();
		final CardLayout cards = new CardLayout();
		final JPanel pages = new JPanel(cards);
		final JToolBar toolBar = new JToolBar();
		final ButtonGroup buttonGroup = new ButtonGroup();

		PreferencesDialog(Component owner, String title, Dimension size, ConfigurationServer server, String[] names) {
			// A Window owner is used as it is, any other component through its window ancestor,
			// and null stays null.
			super(owner == null ? null : owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner), title,
					ModalityType.APPLICATION_MODAL);
			this.server = server;
			this.names = names;
			for (String name : names) {
				// This is the shared instance; only the copy below is edited.
				Configuration live = server.getConfiguration(name);
				Configuration work = live.copy();
				liveConfigurations.add(live);
				workConfigurations.add(work);
				// The panels are taken from the copy, so their edits stay out of the live
				// configuration until OK.
				addPages(work);
			}

			JButton ok = new JButton(I18nHandler.i18n.tr("OK"));
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			});
			JButton cancel = new JButton(I18nHandler.i18n.tr("Cancel"));
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Dropping the dialog drops the copies, so nothing is applied.
					dispose();
				}
			});
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(ok);
			buttonPanel.add(cancel);

			toolBar.setFloatable(false);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(toolBar, BorderLayout.NORTH);
			getContentPane().add(pages, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			getRootPane().setDefaultButton(ok);
			// Closing the window acts like Cancel.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(size);
			setLocationRelativeTo(owner);
			// With no pages there is nothing to select, and select(0) would fail on the empty
			// list.
			if (!buttons.isEmpty()) {
				select(0);
			}
		}

		/**
		 * One page for the configuration if it is shown and has a panel, then the pages of its
		 * sub-configurations.
		 */
		private void addPages(Configuration configuration) {
			if (configuration.isConfigurationShown()) {
				ConfigurationPanel panel = configuration.getConfigurationPanel();
				if (panel != null) {
					// The page's position: the card name, the button index and the panel index all
					// use it.
					final int index = panels.size();
					JLabel banner = new JLabel(panel.getBannerText());
					// The banner is bold and 4 points larger than the label's default font.
					banner.setFont(banner.getFont().deriveFont(Font.BOLD, banner.getFont().getSize2D() + 4));
					banner.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
					JPanel page = new JPanel(new BorderLayout());
					page.add(banner, BorderLayout.NORTH);
					page.add(panel, BorderLayout.CENTER);
					pages.add(page, String.valueOf(index));

					JToggleButton button = new JToggleButton(panel.getBannerText());
					IconProvider icon = configuration.getIcon();
					if (icon != null) {
						icon.applyToButton(button, IconProviderUtils.MAIN_TOOLBAR_DIM);
					}
					button.setVerticalTextPosition(SwingConstants.BOTTOM);
					button.setHorizontalTextPosition(SwingConstants.CENTER);
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							select(index);
						}
					});
					buttonGroup.add(button);
					toolBar.add(button);
					panels.add(panel);
					buttons.add(button);
				}
			}
			// Depth-first, so a configuration's page comes before the pages of its
			// sub-configurations.
			for (Configuration sub : configuration.subConfigurations()) {
				addPages(sub);
			}
		}

		void select(int index) {
			// The ButtonGroup deselects the button selected before.
			buttons.get(index).setSelected(true);
			cards.show(pages, String.valueOf(index));
		}

		/**
		 * Refuses while a page has input errors; otherwise applies the copies to the live
		 * configurations, saves them and closes.
		 */
		void ok() {
			// The first page with errors is shown and nothing is applied.
			for (int i = 0; i < panels.size(); i++) {
				if (panels.get(i).hasInputErrors()) {
					select(i);
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			for (int i = 0; i < liveConfigurations.size(); i++) {
				// Copies are applied only after every page has passed the check.
				workConfigurations.get(i).copyTo(liveConfigurations.get(i));
			}
			List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
			// writeConfig does not throw; its problems end up in errors.
			server.writeConfig(errors, names);
			// Disposed before the warnings are shown, so a warning appears over the owner rather
			// than over this dialog.
			dispose();
			showWarnings(getOwner(), errors, I18nHandler.i18n.tr("Could not save configuration."), true);
		}
	}
}
