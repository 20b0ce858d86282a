/*
 * Swing settings panel that edits an AppearanceConfiguration in place and shows each change at
 * once in a read-only SQL preview. Two combo boxes and a checkbox write font size, tab width and
 * anti-aliasing straight into the configuration, then call updatePreview. A three-column table
 * groups syntax token types. Its color and style editors pass values to setValueAt, which writes
 * them through UserFontSetting into the configuration's shared SyntaxScheme. setValueAt then fires
 * a table event, and the model listener refreshes the preview. Default look-and-feel colors are
 * captured once, in the static block, when the class loads.
 */
package com.fenrovik.exaplus.configuration.gui;

import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.gui.utils.ArrowIcon;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rtextarea.RTextScrollPane;

public class AppearancePanel extends ConfigurationPanel {

	Preview preview;

	// Helper for color setting
	final static Color panelColorBackgroundColor;

	final static Color panelColorForegroundColor;

	final static Color titledBorderTextColor;

	static Color titledBorderLineColor;

	static {

		// A throwaway panel and titled border are created only to read the look-and-feel defaults
		// they pick up.
		JPanel panel = new JPanel();

		
		TitledBorder titledBorder = new TitledBorder("dummy");

		titledBorderTextColor = titledBorder.getTitleColor();
		if( titledBorder.getBorder() instanceof LineBorder ) {
			titledBorderLineColor = ((LineBorder) titledBorder.getBorder()).getLineColor();
		} else {
			// Fixed fallback, used when the default titled border is not a LineBorder and so has
			// no line color to read.
			titledBorderLineColor = new Color(0xb8cfe5);
		}
		
		panelColorBackgroundColor = panel.getBackground();
		panelColorForegroundColor = panel.getForeground();
	}

	public static class Preview extends EXAplusTextArea {
		/**
		 * Measured with the font in place once the super constructor has run, before the font is
		 * changed below. Neither width follows later font changes.
		 */
		int charWidth = getFontMetrics(getFont()).charWidth('x');

		int tabWidth = charWidth * 4 ;

		final AppearanceConfiguration windowSettings;
		final boolean useFontSizeFromAppearance;


		public Preview(AppearanceConfiguration windowSettings, boolean useFontSizeFromAppearance) {
			super(false);
			// Removes the context menu, so the preview offers no editing actions.
			setPopupMenu(null);
			this.useFontSizeFromAppearance = useFontSizeFromAppearance;
			this.windowSettings = windowSettings;
	
			
			if (useFontSizeFromAppearance) {
				int size = windowSettings.getFontSize();
				Font font = new Font("Monospaced", Font.PLAIN, size);
				setFont(font);
			} else {
				// Keeps the editor's current size but switches the family to Monospaced. The
				// tab-indented sample only lines up with fixed-width characters.
				setFont(new Font("Monospaced", Font.PLAIN, getFont().getSize()));
			}
			setText(
					  "--grouping staff by age\n"
					+ "SELECT age,\n"
					+ "\tFLOOR(age/10) || '0ies' AS agegroup,\n"
					+ "\tCOUNT(*) OVER (\n"
					+ "\t\tPARTITION BY FLOOR(age/10)\n"
					+ "\t\tORDER BY age\n"
					+ "\t) AS COUNT\n"
					+ "FROM "
					+ "staff;\n"	
					+ "CREATE TABLE id_d(id DECIMAL(14,0),id_desc VARCHAR(20));");
			
			// Starts the view at the first line of the sample; editing is off because the preview
			// only displays settings.
			setCaretPosition(0);
			setEditable(false);
		}
	}

	/**
	 * Shifts colorValue relative to baseColor onto targetColor in HSB space.
	 */
	public static Color relativeColor(Color colorValue, Color targetColor, Color baseColor) {
		// A color equal to the base maps straight to the target without any HSB arithmetic.
		if (colorValue.equals(baseColor)) {
			return targetColor;
		}

		float[] cv = Color.RGBtoHSB(colorValue.getRed(), colorValue.getGreen(), colorValue.getBlue(), null);
		float[] tc = Color.RGBtoHSB(targetColor.getRed(), targetColor.getGreen(), targetColor.getBlue(), null);
		float[] bc = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), null);
		// Shifts the base hue by target minus color hue, then wraps the result into 0 to 1. For
		// example, base 0.9, target 0.3 and color 0.1 give 1.1, which wraps to 0.1.
		float h = (bc[0] + (tc[0] - cv[0]));
		if (h < 0)
			h += 1.0;
		if (h > 1)
			h -= 1.0;
		float s = tc[1];
		float b;
		// Brightness offset is the gap between target and color brightness, scaled by the color's
		// brightness. For example, target 0.8 and color 0.5 give 0.15. That offset is divided by
		// the base brightness, then added when the base is dark (0.5 or less) and subtracted when
		// it is light. A base of 0.5 gives 0.5 + 0.3 = 0.8. The result is then clamped to 0 to 1;
		// with a base brightness of zero, a positive offset divides to infinity and clamps to 1.
		b = Math.abs(tc[2] - cv[2]) * cv[2];
		if (bc[2] <= 0.5) {
			b = (bc[2] + b / bc[2]);
		} else {
			b = (bc[2] - b / bc[2]);
		}
		if (b < 0)
			b = 0;
		if (b > 1)
			b = 1;
		return Color.getHSBColor(h, s, b);
	}

	/**
	 * The configuration object all controls write into directly; there is no separate copy to
	 * apply or discard.
	 */
	final AppearanceConfiguration windowSettings;

	JList tokenList;

	public AppearancePanel(AppearanceConfiguration windowSettings) {
		this.windowSettings = windowSettings;
		init();
	}

	private void init() {

		this.setLayout(new BorderLayout());

		// The preview must exist before buildControlTabel and updatePreview run, because every
		// listener and the final refresh call preview methods.
		preview = new Preview(this.windowSettings, true);

		RTextScrollPane sp = new RTextScrollPane(preview);


		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBorder(new TitledBorder(I18nHandler.i18n.tr("Preview")));
		previewPanel.add(sp, BorderLayout.CENTER);
		add(previewPanel, BorderLayout.CENTER);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		buildControlTabel(controlPanel);
		add(controlPanel, BorderLayout.NORTH);

		updatePreview();
	}

	// construction of control table
	private JComboBox textSizeBox;
	private JComboBox tabWidthBox;
	private JCheckBox antiAliasing;

	private void buildControlTabel(JPanel panel) {

		// entry: Text size
		JPanel textSizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		textSizePanel.add(new JLabel(I18nHandler.i18n.tr("Text size:")));

		textSizeBox = new JComboBox();
		// Offers sizes 2 through 29. On this non-editable combo, a configured size outside that
		// range leaves the first item, 2, selected.
		for (int i = 2; i < 30; i++) {
			textSizeBox.addItem(new Integer(i));
		}
		textSizeBox.setSelectedItem(new Integer(windowSettings.getFontSize()));
		// The listener is added after the initial selection, so setting up the combo does not
		// write back into the configuration. ItemListener fires for both deselect and select, so a
		// change runs the two lines below twice with the same selected value.
		textSizeBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				windowSettings.setFontSize((Integer) textSizeBox.getSelectedItem());
				updatePreview();
			}
		});
		textSizeBox.setToolTipText(I18nHandler.i18n.tr("Select text size"));
		textSizePanel.add(textSizeBox);
		// entry: Tabwidth
		textSizePanel.add(new JLabel(I18nHandler.i18n.tr("Tab width:")));
		tabWidthBox = new JComboBox();
		for (int i = 2; i < 30; i++) {
			tabWidthBox.addItem(new Integer(i));
		}
		tabWidthBox.setSelectedItem(new Integer(windowSettings.getTabWidth()));
		// Same pattern as the text size box: listener added after the initial selection, and run
		// for both the deselect and the select event.
		tabWidthBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				windowSettings.setTabWidth((Integer) tabWidthBox.getSelectedItem());
				updatePreview();
			}
		});
		tabWidthBox.setToolTipText(I18nHandler.i18n.tr("Select tab width"));
		textSizePanel.add(tabWidthBox);
		// entry: Anti-Aliasing
		JLabel antiAliasingLabel = new JLabel(I18nHandler.i18n.tr("Anti-Aliasing:"));
		textSizePanel.add(antiAliasingLabel);
		antiAliasingLabel.setToolTipText(I18nHandler.i18n.tr("Select if text should be rendered with Anti-Aliasing"));		
		antiAliasing = new JCheckBox();
		antiAliasing.setSelected(windowSettings.isAntiAliasingEnabled());
		// An action listener fires once per click, unlike the item listeners above.
		antiAliasing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowSettings.setAntiAliasingEnabled(antiAliasing.isSelected());
				updatePreview();
			}
		});
		antiAliasing.setToolTipText(I18nHandler.i18n.tr("Select if text should be rendered with Anti-Aliasing"));
		textSizePanel.add(antiAliasing);
		
		

		panel.add(textSizePanel, BorderLayout.NORTH);

		// Creation of Table
		JTable mytable = new JTable(new AppearanceControlTableModel());
		mytable.setFillsViewportHeight(true);

		// Adding of Renderer and Editor
		mytable.setDefaultRenderer(Object.class, new AppearanceControlTableRenderer());
		// Only columns 1 and 2 get editors; the model reports column 0 as not editable.
		mytable.getColumnModel().getColumn(1).setCellEditor(new ColorEditor());
		mytable.getColumnModel().getColumn(2).setCellEditor(new StyleEditor());
		// Ties every table edit to a preview refresh; setValueAt always fires a change event.
		mytable.getModel().addTableModelListener(new AppearanceControlTableModelListener());
		mytable.getTableHeader().setReorderingAllowed(false);
		mytable.getTableHeader().setResizingAllowed(false);
		mytable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mytable.getColumnModel().getColumn(0).setPreferredWidth(130);
		mytable.getColumnModel().getColumn(1).setPreferredWidth(50);
		mytable.getColumnModel().getColumn(2).setPreferredWidth(80);

		JPanel helpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JPanel toolTableColumnPanel = new JPanel(new BorderLayout());
		toolTableColumnPanel.add(mytable, BorderLayout.CENTER);
		// The table sits in a plain panel instead of a scroll pane, so its header has to be added
		// by hand to be shown.
		toolTableColumnPanel.add(mytable.getTableHeader(), BorderLayout.NORTH);
		helpPanel.add(toolTableColumnPanel);

		panel.add(helpPanel, BorderLayout.CENTER);
	}

	/**
	 * Color and style of a group of token types in the syntax scheme.
	 */
	class UserFontSetting {
		private String name;
		private Color color;
		private int style;
		private int[] tokenTypes;

		private SyntaxScheme syntaxScheme;

		public UserFontSetting(String name, Color color, int style, int[] types, SyntaxScheme syntaxScheme) {
			this.name = name;
			this.color = color;
			this.style = style;
			tokenTypes = types;
			this.syntaxScheme = syntaxScheme;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
			// Writes the color into every token type of the group in the shared SyntaxScheme. The
			// scheme, not this field, is what the preview and configuration use.
			for (int i = 0; i < tokenTypes.length; i++) {
				syntaxScheme.getStyle(tokenTypes[i]).foreground = color;
			}
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
			for (int i = 0; i < tokenTypes.length; i++) {
				Font oldFont = syntaxScheme.getStyle(tokenTypes[i]).font;
				// Rebuilds each token type's font with the new style, keeping its name and size.
				// Each of those styles must already have a non-null font.
				syntaxScheme.getStyle(tokenTypes[i]).font = new Font(oldFont.getName(), style, oldFont.getSize());
			}
		}

	}

	class AppearanceControlTableModel extends AbstractTableModel {
		/**
		 * Declared before model_ so the field is set when the row initializers below read it;
		 * swapping the order would hand them null.
		 */
		private SyntaxScheme syntaxScheme = windowSettings.getSyntaxScheme();

		/**
		 * Seven rows. Each row's starting color and style come from one token type of its group,
		 * which is not always the first one listed.
		 */
		private final UserFontSetting[] model_ = new UserFontSetting[] {
				new UserFontSetting(I18nHandler.i18n.tr("Comment"), syntaxScheme.getStyle(2).foreground,
						syntaxScheme.getStyle(2).font.getStyle(), new int[] { 1, 2, 3 }, syntaxScheme),
				new UserFontSetting(I18nHandler.i18n.tr("Keyword"), syntaxScheme.getStyle(6).foreground,
						syntaxScheme.getStyle(6).font.getStyle(),
						new int[] { 6 }, syntaxScheme),

				new UserFontSetting(I18nHandler.i18n.tr("Datatype"),
						syntaxScheme.getStyle(16).foreground,
						syntaxScheme.getStyle(16).font.getStyle(),
						new int[] { 16 }, syntaxScheme),
				
				new UserFontSetting(I18nHandler.i18n.tr("Function"), syntaxScheme.getStyle(8).foreground,
						syntaxScheme.getStyle(8).font.getStyle(),
						new int[] { 8 }, syntaxScheme),
			
				new UserFontSetting(I18nHandler.i18n.tr("Number"),
						syntaxScheme.getStyle(10).foreground,
						syntaxScheme.getStyle(10).font.getStyle(), new int[] {
							10,
							11,
							12,
							9 }, syntaxScheme),

				new UserFontSetting(I18nHandler.i18n.tr("String"),
						syntaxScheme.getStyle(14).foreground,
						syntaxScheme.getStyle(14).font.getStyle(), new int[] {
							14,
							15,
							13 }, syntaxScheme),

				new UserFontSetting(I18nHandler.i18n.tr("Other"),
						syntaxScheme.getStyle(20).foreground,
						syntaxScheme.getStyle(20).font.getStyle(),
						new int[] { 20 }, syntaxScheme), };

		public AppearanceControlTableModel() {
		}

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return model_.length;
		}

		public Object getValueAt(int row, int column) {
			Object value = null;
			switch (column) {
			case 0:
				value = model_[row].getName();
				break;
			case 1:
				value = model_[row].getColor();
				break;
			case 2:
				// Maps Font style bits to translated labels; any other combination shows the
				// untranslated "Unknown".
				switch (model_[row].getStyle()) {
				case Font.PLAIN:
					value = I18nHandler.i18n.tr("Plain");
					break;
				case Font.BOLD:
					value = I18nHandler.i18n.tr("Bold");
					break;
				case Font.ITALIC:
					value = I18nHandler.i18n.tr("Italic");
					break;
				case Font.BOLD | Font.ITALIC:
					value = I18nHandler.i18n.tr("Italic Bold");
					break;
				default:
					value = "Unknown";
					break;
				}
				break;
			}
			return value;
		}

		public boolean isCellEditable(int row, int column) {
			boolean isEditable = false;
			switch (column) {
			case 0:
				isEditable = false;
				break;
			case 1:
				isEditable = true;
				break;
			case 2:
				isEditable = true;
				break;
			}
			return isEditable;
		}

		public void setValueAt(Object value, int row, int column) {
			switch (column) {

			case 1:
				model_[row].setColor((Color) value);
				break;
			case 2:
				if (value != null) {
					// Compares against the same translated labels the StyleEditor offers. A string
					// that matches none of them leaves the style unchanged.
					if (value.equals(I18nHandler.i18n.tr("Plain")))
						model_[row].setStyle(Font.PLAIN);
					else if (value.equals(I18nHandler.i18n.tr("Bold")))
						model_[row].setStyle(Font.BOLD);
					else if (value.equals(I18nHandler.i18n.tr("Italic")))
						model_[row].setStyle(Font.ITALIC);
					else if (value.equals(I18nHandler.i18n.tr("Italic Bold")))
						model_[row].setStyle(Font.BOLD | Font.ITALIC);
				}
			}
			// Fires for every call, including column 0 or an unchanged value, so each edit ends
			// with a preview refresh.
			super.fireTableDataChanged();
		}

		private String[] columnNames = new String[] { I18nHandler.i18n.tr("Text element"), I18nHandler.i18n.tr("Color"),
				I18nHandler.i18n.tr("Style") };

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Class getColumnClass(int column) {
			// Uses row 0, which always exists since model_ has seven rows. The classes are String,
			// Color and String, none of which has a built-in table renderer, so the Object
			// renderer registered above draws all three columns.
			return getValueAt(0, column).getClass();
		}
	}

	// Renderer: label for name, button for color, label with arrow for style
	class AppearanceControlTableRenderer implements TableCellRenderer {

		public AppearanceControlTableRenderer() {
		}

		/**
		 * Builds a new component on each call and ignores selection and focus, so rows never look
		 * highlighted.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component component = null;

			switch (column) {
			case 0:
				component = new JLabel((String) value);
				((JLabel) component).setBorder(new EmptyBorder(2, 4, 2, 2));
				break;
			case 1:
				component = new JButton();
				((JButton) component).setBackground((Color) value);
				break;
			case 2:
				component = new JLabel((String) value, SwingConstants.RIGHT);
				((JLabel) component).setIcon(new ArrowIcon(ArrowIcon.DOWN));
				((JLabel) component).setHorizontalTextPosition(SwingConstants.LEFT);
				((JLabel) component).setIconTextGap(3);
				((JLabel) component).setBorder(new EmptyBorder(1, 1, 1, 1));
				break;
			}
			return component;
		}
	}

	public class ColorEditor extends AbstractCellEditor implements TableCellEditor {
		Color currentColor;

		JButton button;

		JDialog dialog;

		protected static final String EDIT = "edit";

		/**
		 * The button stands in the cell while editing; clicking it opens the chooser dialog.
		 */
		public ColorEditor() {
			button = new JButton();
			button.setActionCommand(EDIT);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editColor();
				}
			});
			button.setBorderPainted(false);
		}

		// blocking action called by buttonlistener

		protected void editColor() {

			final JColorChooser colorChooser = new JColorChooser();

			ActionListener dummyOkListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					currentColor = colorChooser.getColor();
				}
			};

			// The dialog is modal. The OK listener copies the chosen color, while Cancel has no
			// listener and keeps the color the edit started with.
			dialog = JColorChooser.createDialog(button, "Pick a Color", true, colorChooser, dummyOkListener, null);

			colorChooser.setColor(currentColor);
			// Blocks until the dialog closes. Editing is then stopped either way, so the table
			// reads getCellEditorValue and passes it to setValueAt.
			dialog.setVisible(true);
			dialog.dispose();

			fireEditingStopped();
		}

		// return actual value
		public Object getCellEditorValue() {
			return currentColor;
		}

		// Update TableModifikator with new value
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Records the cell's starting color, which the chooser opens with and which Cancel
			// returns.
			currentColor = (Color) value;
			button.setBackground(currentColor);
			return button;
		}

	}

	// Editor for Textstyle of TableCell
	class StyleEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		private Object value = null;

		private JComboBox currentCombo;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// A fresh combo is built for each edit, with the same four translated labels that
			// setValueAt matches.
			String[] possibleValues = { I18nHandler.i18n.tr("Plain"), I18nHandler.i18n.tr("Bold"), I18nHandler.i18n.tr("Italic"),
					I18nHandler.i18n.tr("Italic Bold") };
			JComboBox combo = new JComboBox(possibleValues);
			this.value = value;
			combo.setSelectedItem(value);
			// The listener is added after the initial selection, so opening the editor does not
			// end the edit at once.
			combo.addActionListener(this);
			currentCombo = combo;
			return combo;
		}

		public Object getCellEditorValue() {
			return value;
		}

		// remove actionListener, because currentCombo is discarded after editing
		public void actionPerformed(ActionEvent e) {
			value = ((JComboBox) currentCombo).getSelectedItem();

			currentCombo.removeActionListener(this);
			fireEditingStopped();
		}
	}

	class AppearanceControlTableModelListener implements TableModelListener {

		public void tableChanged(TableModelEvent e) {
			updatePreview();
		}
	}

	protected void updatePreview() {
		//Set preview font size
		Font myFont = preview.getFont();
		// Keeps the preview's font name and style and replaces only its size.
		preview.setFont(new Font(myFont.getName(), myFont.getStyle(), windowSettings.getFontSize()));

		//Set selected settings
		preview.setSyntaxScheme(windowSettings.getSyntaxScheme());

		preview.setTabSize(windowSettings.getTabWidth());
		preview.setAntiAliasingEnabled(windowSettings.isAntiAliasingEnabled());
		
	}

	public String getBannerText() {
		return I18nHandler.i18n.tr("Appearance");
	}

	public void addChangedListener(ActionListener actionListener) {

	}

	public void addRebuildListener(ActionListener actionListener) {

	}

	/**
	 * Input comes only from fixed lists, a checkbox and a color chooser, so there is no free text
	 * to validate.
	 */
	public boolean hasInputErrors() {
		return false;
	}

	public void removeChangedListener(ActionListener actionListener) {

	}

	public void removeRebuildListener(ActionListener actionListener) {

	}
}
