package com.fenrovik.exaplus.gui.editor.syntax;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import javax.swing.text.StyleContext;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.TokenTypes;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The colours and font styles of the editor's token types. Every token type has a font and a
 * colour, so that the appearance settings can show and change them.
 * <p>
 * In the configuration file, each token type that differs from the defaults is one element
 * <code>&lt;Style name="RESERVED_WORD" color="ff990000" bold="true" italic="false"/&gt;</code> under
 * <code>&lt;highlighting&gt;</code>; other elements found there are skipped.
 */
public class EXAplusSyntaxScheme extends SyntaxScheme {

	/**
	 * The size of the editor's font in the default appearance.
	 */
	static final int BASE_FONT_SIZE = 12;

	/**
	 * The names of the token types, as in {@link TokenTypes}, indexed by type.
	 */
	static final String[] TOKEN_TYPE_NAMES = new String[TokenTypes.NUM_TOKEN_TYPES];
	static {
		// NUM_TOKEN_TYPES is itself a field of TokenTypes; the range check keeps it out. If two
		// constants share a value, the one found last names the type.
		for (Field field : TokenTypes.class.getFields()) {
			try {
				int type = field.getInt(null);
				if (Modifier.isStatic(field.getModifiers()) && type >= 0 && type < TokenTypes.NUM_TOKEN_TYPES) {
					TOKEN_TYPE_NAMES[type] = field.getName();
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public EXAplusSyntaxScheme(boolean useDefaults) {
		super(useDefaults);
		// Without defaults the styles stay as the library made them and may be null; serialize
		// skips null styles.
		if (useDefaults) {
			setDefaults();
			// An editor takes the text size before it takes the scheme, so the scheme has it already.
			if (EXAplusEnvironmentGUI.environmentGUI != null) {
				setFontSize(EXAplusEnvironmentGUI.environmentGUI.getAppearanceConfiguration().getFontSize());
			}
		}
	}

	/**
	 * Sets the size of every token type's font, keeping its family and style.
	 */
	private void setFontSize(int size) {
		for (int type = 0; type < getStyleCount(); type++) {
			Style style = getStyle(type);
			if (style != null && style.font != null) {
				style.font = style.font.deriveFont((float) size);
			}
		}
	}

	private void setDefaults() {
		Font baseFont = RSyntaxTextArea.getDefaultFont();
		StyleContext sc = StyleContext.getDefaultStyleContext();
		Font plain = sc.getFont(baseFont.getFamily(), Font.PLAIN, BASE_FONT_SIZE);
		Font bold = sc.getFont(baseFont.getFamily(), Font.BOLD, BASE_FONT_SIZE);
		Font italic = sc.getFont(baseFont.getFamily(), Font.ITALIC, BASE_FONT_SIZE);

		for (int type = 0; type < getStyleCount(); type++) {
			Style style = getStyle(type);
			// Each type gets a style of its own, so later code can set its font and colour.
			if (style == null) {
				style = new Style();
				setStyle(type, style);
			}
			Color color;
			Font font = plain;
			switch (type) {
			case COMMENT_EOL:
			case COMMENT_MULTILINE:
			case COMMENT_DOCUMENTATION:
				color = _EDC.SYNTAX_COMMENT;
				font = italic;
				break;
			case RESERVED_WORD:
			case RESERVED_WORD_2:
				color = _EDC.SYNTAX_KEYWORD;
				font = bold;
				break;
			case DATA_TYPE:
				color = _EDC.SYNTAX_KEYWORD;
				break;
			case FUNCTION:
				color = _EDC.SYNTAX_FUNCTION;
				break;
			case LITERAL_BOOLEAN:
			case LITERAL_NUMBER_DECIMAL_INT:
			case LITERAL_NUMBER_FLOAT:
			case LITERAL_NUMBER_HEXADECIMAL:
				color = _EDC.SYNTAX_NUMBER;
				break;
			case LITERAL_STRING_DOUBLE_QUOTE:
			case LITERAL_CHAR:
			case LITERAL_BACKQUOTE:
				color = _EDC.SYNTAX_STRING;
				break;
			case IDENTIFIER:
			case WHITESPACE:
			case SEPARATOR:
			case OPERATOR:
				color = _EDC.SYNTAX_DEFAULT;
				break;
			default:
				// the other types keep the library's colour
				color = style.foreground != null ? style.foreground : _EDC.SYNTAX_DEFAULT;
				if (style.font != null) {
					// Keeps the library's bold or italic but takes the editor's family and base
					// size.
					font = sc.getFont(baseFont.getFamily(), style.font.getStyle(), BASE_FONT_SIZE);
				}
			}
			style.foreground = color;
			style.font = font;
		}
	}

	/**
	 * Appends a "highlighting" element holding the token types that differ from the defaults; it is
	 * left out when none does.
	 */
	public void serialize(Document doc, Element appearance, Collection<ConfigFileException> exceptions) {
		// A fresh default scheme is the reference. Only colour, bold and italic are compared,
		// never the size.
		EXAplusSyntaxScheme defaults = new EXAplusSyntaxScheme(true);
		Element highlighting = doc.createElement("highlighting");
		for (int type = 0; type < getStyleCount(); type++) {
			Style style = getStyle(type);
			Style defaultStyle = defaults.getStyle(type);
			// A type without a name in TokenTypes could not be read back, so it is not written.
			if (style == null || TOKEN_TYPE_NAMES[type] == null) {
				continue;
			}
			// A null colour is never written. Colour (153, 0, 0) has getRGB 0xff990000 and is
			// written as "ff990000". toHexString drops leading zeros.
			boolean colorDiffers = style.foreground != null && !style.foreground.equals(defaultStyle.foreground);
			boolean boldDiffers = isStyle(style, Font.BOLD) != isStyle(defaultStyle, Font.BOLD);
			boolean italicDiffers = isStyle(style, Font.ITALIC) != isStyle(defaultStyle, Font.ITALIC);
			if (!colorDiffers && !boldDiffers && !italicDiffers) {
				continue;
			}
			Element element = doc.createElement("Style");
			element.setAttribute("name", TOKEN_TYPE_NAMES[type]);
			if (colorDiffers) {
				element.setAttribute("color", Integer.toHexString(style.foreground.getRGB()));
			}
			if (boldDiffers) {
				element.setAttribute("bold", isStyle(style, Font.BOLD) ? "true" : "false");
			}
			if (italicDiffers) {
				element.setAttribute("italic", isStyle(style, Font.ITALIC) ? "true" : "false");
			}
			highlighting.appendChild(element);
		}
		// An empty "highlighting" is not written; on reading, every type then keeps its default.
		if (highlighting.getChildNodes().getLength() > 0) {
			appearance.appendChild(highlighting);
		}
	}

	private static boolean isStyle(Style style, int fontStyle) {
		return style.font != null && (style.font.getStyle() & fontStyle) != 0;
	}

	/**
	 * Reads what serialize wrote into this scheme; token types not mentioned keep their values.
	 * Problems are added to the exceptions and the rest is read on.
	 */
	public void deserialize(Element highlighting, Collection<ConfigFileException> exceptions) {
		// The text size is saved beside the highlighting and read after it; the fonts take it now.
		// An invalid size is reported by the appearance configuration.
		NodeList fonts = ((Element) highlighting.getParentNode()).getElementsByTagName("font");
		try {
			// A missing or empty size attribute raises NumberFormatException, which is ignored, so
			// the fonts keep their size.
			if (fonts.getLength() > 0) {
				setFontSize(Integer.parseInt(((Element) fonts.item(0)).getAttribute("size")));
			}
		} catch (NumberFormatException e) {
		}
		for (Node node = highlighting.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Element names match in any case; text and comment nodes between the elements are
			// skipped.
			if (node instanceof Element && ((Element) node).getNodeName().equalsIgnoreCase("Style")) {
				deserializeStyle((Element) node, exceptions);
			}
		}
	}

	private void deserializeStyle(Element element, Collection<ConfigFileException> exceptions) {
		String name = element.getAttribute("name");
		// getAttribute gives "" for a missing attribute, so missing and empty are treated alike.
		if (name.length() == 0) {
			exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Token style description without name.")));
			return;
		}
		int type = -1;
		for (int i = 0; i < TOKEN_TYPE_NAMES.length; i++) {
			// There is no break, so if two names match the last index wins. Null entries never
			// match.
			if (name.equalsIgnoreCase(TOKEN_TYPE_NAMES[i])) {
				type = i;
			}
		}
		// A name can match a type for which this scheme holds no style.
		if (type == -1 || type >= getStyleCount()) {
			exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("No token type found that matches the name {0}.", name)));
			return;
		}
		Style style = getStyle(type);

		String color = element.getAttribute("color");
		if (color.length() > 0) {
			try {
				// parsed as long so that values with the highest bit set fit
				style.foreground = new Color((int) Long.parseLong(color, 16));
			} catch (NumberFormatException ex) {
				exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
						"{0} is no valid color for {1}. Colors need to be hex-coded as RGB.", color, name)));
			}
		}
		// Bold and italic are set apart from each other; a missing attribute leaves that part of
		// the font as it is.
		setFontStyle(style, element.getAttribute("bold"), Font.BOLD, name, exceptions);
		setFontStyle(style, element.getAttribute("italic"), Font.ITALIC, name, exceptions);
	}

	private static void setFontStyle(Style style, String value, int fontStyle, String name,
			Collection<ConfigFileException> exceptions) {
		if (value.length() == 0) {
			return;
		}
		boolean on;
		if (value.equalsIgnoreCase("true")) {
			on = true;
		} else if (value.equalsIgnoreCase("false")) {
			on = false;
		} else {
			if (fontStyle == Font.BOLD) {
				exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
						"{0} is no valid setting for bold for {1}. Allowed values are true and false.", value, name)));
			} else {
				exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
						"{0} is no valid setting for italic for {1}. Allowed values are true and false.", value, name)));
			}
			return;
		}
		Font font = style.font;
		// A plain font (0) with bold turned on becomes 1. Bold and italic (3) with bold turned off
		// becomes italic (2).
		int newStyle = on ? font.getStyle() | fontStyle : font.getStyle() & ~fontStyle;
		style.font = new Font(font.getName(), newStyle, font.getSize());
	}
}
