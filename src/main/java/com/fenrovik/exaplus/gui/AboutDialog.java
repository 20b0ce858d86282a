/*
 * Shows the modal About window with two tabs: the splash image with the version label drawn over
 * it, and the environment's system info in a read-only text area whose popup menu saves the text
 * to a file. The dialog acts as its own action and key listener, so the OK button or a pressed and
 * released Escape or Enter hides and disposes it. The image size is computed once and kept in a
 * static field shared by all dialogs.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.gui.content.ContentUtils;
import com.fenrovik.exaplus.gui.content.SaveableObject;
import com.fenrovik.exaplus.gui.content.SaveableObjectListener;
import com.fenrovik.exaplus.gui.content.SaveableObjectState;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

/**
 * About dialog for EXAplus, shows the logo and some information about the 
 * installation.
 *
 */
public class AboutDialog extends JDialog implements ActionListener, KeyListener { 

	/**
	 * Cached logo size, set by the first getDimension call and reused afterwards.
	 */
	private static Dimension dimension = null;
	/**
	 * Set by any key press this dialog receives; keyReleased closes only after one, so a release
	 * whose press happened before the dialog had focus is ignored.
	 */
	private boolean gotPress = false;
	private JTabbedPane tabbedPane;
	private EXAplusEnvironmentGUI env;
	
	/**
	 * Creates an about dialog.
	 */
	public AboutDialog(MainWindow mainWindow) throws HeadlessException {
		// Built modal; the modality type is narrowed to document-modal at the end of the
		// constructor, before the dialog can be shown.
		super(mainWindow, I18nHandler.i18n.tr("About EXAplus"), true);
		this.env = mainWindow == null ? null : mainWindow.getEnvironment();
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		tabbedPane = new JTabbedPane();

		tabbedPane.addTab(I18nHandler.i18n.tr("About"), getLogoPanel());
		tabbedPane.addTab(I18nHandler.i18n.tr("System info"), getInfoPanel());
		
		contentPane.add(tabbedPane, BorderLayout.CENTER);

		JButton button = new JButton(I18nHandler.i18n.tr("OK"));
		contentPane.add(button, BorderLayout.SOUTH);
		
		// key events on all parts close the dialog
		contentPane.addKeyListener(this);
		tabbedPane.addKeyListener(this);
		
		button.addActionListener(this);
		button.addKeyListener(this);
		// pack sizes the dialog from the logo panel's preferred size, which must be known before
		// centering over the main window.
		pack();
		setLocationRelativeTo(mainWindow);
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
	}

	/**
	 * One grid cell holding a scroll pane around a 10-row, 30-column monospaced text area, plus a
	 * popup menu whose Save entry writes the text.
	 */
	private JPanel getInfoPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		// Fill BOTH with nonzero weights lets the scroll pane use all the space the tab gets.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 100.0;
		gbc.weighty = 100.0;
		final JTextArea text = new JTextArea(10, 30);
		text.setFont(new Font("Monospaced", Font.PLAIN, 11));
		text.setText(env == null ? "" : env.getSystemInfo());
		text.setEditable(false);
		JScrollPane sp = new JScrollPane(text);
		gbl.setConstraints(sp, gbc);
		PopupMouseListener popupListener = new PopupMouseListener() {
			public void showPopup(MouseEvent e) {
				JPopupMenu popup = new JPopupMenu();
				JMenuItem save = new JMenuItem(I18nHandler.i18n.tr("Save"));
				save.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// The anonymous SaveableObject only supplies the default file in the
						// user's home, the txt filter and the save routine; its listener and
						// reload methods do nothing.
						ContentUtils.saveFile(e.getComponent(), env,
								I18nHandler.i18n.tr("Save system info"), new SaveableObject() {
									@Override
									public void addSaveableObjectListener(SaveableObjectListener saveableObjectListener) {
									}
									@Override
									public void removeSaveableObjectListener(SaveableObjectListener saveableObjectListener) {
									}
									@Override
									public File getAttachedFile() {
										return new File(new File(System
												.getProperty("user.home")),
												"SystemInfo.txt");
									}
									@Override
									public FileFilter getFileFilter() {
										return ContentUtils.TXT_FILTER;
									}
									@Override
									public String getPreferredFileEnding() {
										return "txt";
									}
									@Override
									public long getLastModifiedOnLoading() {
										return 0;
									}
									@Override
									public void reload() {
									}									
									@Override
									public boolean isSaveActive() {
										return true;
									}
									
									@Override
									public String getEncoding() {
										return null;
									}
									@Override
									public SaveableObjectState getState() {
										return SaveableObjectState.CHANGED;
									}
									@Override
									public boolean save(File file, String path) {
										try {
											// append is false, so an existing file is overwritten.
											FileOutputStream fos = new FileOutputStream(
													file, false);
											try {
												// Encoding comes from the window configuration; line
												// breaks are written with the platform line
												// separator.
												final BufferedWriter saveFile = new BufferedWriter(
														new OutputStreamWriter(fos,
														env.getWindowConfiguration().getLoadSaveEncoding()));
												try {
													Utils.writeWithConvertedLineBreak(
															text.getText(),
															System.getProperty("line.separator"), saveFile);
												} finally {
													// Closing the writer flushes its buffer into the
													// stream; the outer finally still closes the stream
													// if building the writer fails.
													saveFile.close();
												}
											} finally {
												fos.close();
											}
										} catch (IOException ioe) {
											// An I/O failure is shown as an error dialog with the
											// exception message and reported to the caller as
											// false.
											JOptionPane.showMessageDialog(
													AboutDialog.this,
													ioe.getMessage(), I18nHandler.i18n
													.tr("Error"),
													JOptionPane.ERROR_MESSAGE);
											return false;
										}
										return true;
									}
								}, true);
					}
				});
				popup.add(save);
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		};
		panel.add(sp);
		text.addMouseListener(popupListener);
		sp.addMouseListener(popupListener);
		// Caret to the start so the scroll pane shows the first line.
		text.setCaretPosition(0);
		return panel;
	}

	private class LogoPanel extends JPanel {

		private Image image = MainWindow.getImage("EXAplus_Splash_About.png");

		public LogoPanel() {
			super();
			// Minimum and preferred size both come from getDimension, so the panel is as large as
			// the logo, or 350 by 300 without one.
			setMinimumSize(getDimension());
			setPreferredSize(getDimension());

			if (image == null) {
				add(new JLabel(I18nHandler.i18n.tr("Image missing.")));
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image != null) {
				// Swing paints children after paintComponent, so the version label added by
				// getLogoPanel lands on top of the image.
				g.drawImage(image, 0, 0, this);
			}
		}
	}

	/**
	 * @return Dimension of the image.
	 */
	public static Dimension getDimension() {
		// Uses the logo icon's width and height, or 350 by 300 if the icon cannot be loaded.
		if (dimension == null) {
			Icon logo = MainWindow.getIcon("EXAplus_Splash_About.png");
			if (logo == null) {
				dimension = new Dimension(350, 300);
			} else {
				dimension = new Dimension(logo.getIconWidth(), logo
						.getIconHeight());
			}
		}

		return dimension;
	}

	/**
	 * Three grid cells: the version label at column 1 row 0, a transparent spacer at column 0
	 * spanning rows 0 and 1, and a transparent spacer at column 1 row 2.
	 */
	public JPanel getLogoPanel() {
		JPanel panel = new LogoPanel();
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);

		Font font = new Font("SansSerif", Font.BOLD, 18);
		Color fontColor = new Color(255, 255, 255);

		GridBagConstraints gbc = new GridBagConstraints();

		JLabel vtVersion = new JLabel("EXAplus " + EXAplus.getVersionInfo());
		vtVersion.setForeground(fontColor);
		vtVersion.setOpaque(false);
		vtVersion.setFont(font);
		gbc.anchor = GridBagConstraints.EAST; // align to the right
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(29, 0, 0, 16); // inset top, left, bottom,
		// right
		gbc.weighty = 0.0;
		// Column 1 and the column 0 spacer both weigh 50, so extra width is split evenly between
		// the columns, and the east anchor keeps the label at the right of its widened cell.
		gbc.weightx = 50.0;
		gbl.setConstraints(vtVersion, gbc);
		panel.add(vtVersion);

		GridBagConstraints gbcSpacing1 = new GridBagConstraints();
		JPanel spacing1 = new JPanel();
		spacing1.setOpaque(false);
		gbcSpacing1.gridx = 1;
		gbcSpacing1.gridy = 2;
		// The only nonzero weighty in the grid, so this spacer takes all extra height and holds
		// the label at the top.
		gbcSpacing1.weighty = 100.0;
		gbl.setConstraints(spacing1, gbcSpacing1);
		panel.add(spacing1);

		GridBagConstraints gbcSpacing2 = new GridBagConstraints();
		JPanel spacing2 = new JPanel();
		spacing2.setOpaque(false);
		gbcSpacing2.gridx = 0;
		gbcSpacing2.gridy = 0;
		gbcSpacing2.gridheight = 2;
		gbcSpacing2.weighty = 0.0;
		gbcSpacing2.weightx = 50.0;
		gbl.setConstraints(spacing2, gbcSpacing2);
		panel.add(spacing2);

		return panel;
	}

	public void actionPerformed(ActionEvent ae) {
		setVisible(false);
		dispose();
	}

	public void keyTyped(KeyEvent event) {
	}

	public void keyPressed(KeyEvent event) {
		gotPress = true;
	}

	public void keyReleased(KeyEvent event) {
		if (gotPress && (event.getKeyCode() == KeyEvent.VK_ESCAPE || event.getKeyCode() == KeyEvent.VK_ENTER)) {
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Shows both tabs briefly, non-modally so the calling thread keeps running. With the null
	 * owner there is no environment, so the system info tab stays empty.
	 */
	public static void selftest() throws Exception {
		AboutDialog dialog = new AboutDialog(null);
		dialog.setModal(false);
		dialog.setVisible(true);
		dialog.tabbedPane.setSelectedIndex(0);
		EXAplus.sleep();
		dialog.tabbedPane.setSelectedIndex(1);
		EXAplus.sleep();
		
		dialog.setVisible(false);
		dialog.dispose();
		
	}
	
}
