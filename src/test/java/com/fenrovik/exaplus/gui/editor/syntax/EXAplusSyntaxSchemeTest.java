/*
 * Checks how a syntax scheme is written under an appearance element and read back. A default
 * scheme writes nothing. A scheme with a magenta reserved word and a bold end-of-line comment
 * writes a highlighting element, and reading it yields an equal scheme with no errors. The second
 * test builds highlighting by hand, with an unknown style name, a FUNCTION style and a sibling
 * font element of size 16.
 */
package com.fenrovik.exaplus.gui.editor.syntax;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.fife.ui.rsyntaxtextarea.Token;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The scheme as the appearance configuration writes and reads it.
 */
public class EXAplusSyntaxSchemeTest extends TestCase {

	public void testSerializeAndDeserialize() throws ParserConfigurationException {
		// An empty DOM document, used only to create elements.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element appearance = doc.createElement("appearance");
		List<ConfigFileException> exceptions = new ArrayList<ConfigFileException>();

		// the defaults are not written
		new EXAplusSyntaxScheme(true).serialize(doc, appearance, exceptions);
		assertEquals(0, appearance.getChildNodes().getLength());

		EXAplusSyntaxScheme scheme = new EXAplusSyntaxScheme(true);
		// One colour and one font now differ from the defaults, so both kinds of attribute are
		// written.
		scheme.getStyle(Token.RESERVED_WORD).foreground = Color.MAGENTA;
		scheme.getStyle(Token.COMMENT_EOL).font = scheme.getStyle(Token.COMMENT_EOL).font.deriveFont(Font.BOLD);
		scheme.serialize(doc, appearance, exceptions);
		Element highlighting = (Element) appearance.getFirstChild();
		assertEquals("highlighting", highlighting.getNodeName());

		EXAplusSyntaxScheme read = new EXAplusSyntaxScheme(true);
		read.deserialize(highlighting, exceptions);
		assertEquals(scheme, read);
		assertTrue(exceptions.isEmpty());
	}

	/**
	 * An unknown token type is reported; the other entries are still read, at the text size saved
	 * beside them.
	 */
	public void testUnknownTokenType() throws ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element appearance = doc.createElement("appearance");
		Element highlighting = doc.createElement("highlighting");
		appearance.appendChild(highlighting);
		// The font element sits beside highlighting, not inside it, and only highlighting is
		// passed to deserialize.
		Element font = doc.createElement("font");
		font.setAttribute("size", "16");
		appearance.appendChild(font);
		Element unknown = doc.createElement("Style");
		unknown.setAttribute("name", "NO_SUCH_TYPE");
		highlighting.appendChild(unknown);
		Element function = doc.createElement("Style");
		function.setAttribute("name", "FUNCTION");
		function.setAttribute("color", "ff0000ff");
		highlighting.appendChild(function);
		List<ConfigFileException> exceptions = new ArrayList<ConfigFileException>();

		EXAplusSyntaxScheme scheme = new EXAplusSyntaxScheme(true);
		scheme.deserialize(highlighting, exceptions);
		// The single exception is for NO_SUCH_TYPE; the FUNCTION entry after it is still applied.
		assertEquals(1, exceptions.size());
		assertEquals(Color.BLUE, scheme.getStyle(Token.FUNCTION).foreground);
		// RESERVED_WORD has no entry, yet it takes size 16, so the saved size reaches styles that
		// are not listed.
		assertEquals(16, scheme.getStyle(Token.RESERVED_WORD).font.getSize());
	}
}
