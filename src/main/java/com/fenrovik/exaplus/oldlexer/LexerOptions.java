/*
 * Holds the highlighting settings of a lexer: a colour and a java.awt.Font style mask (plain,
 * bold, italic) for three kinds of key, namely token classes, constants of a keyword enum, and
 * quote characters. Calls that take a token first turn it into its key through getObject. Lookups
 * then try the token, keyword and quote maps in turn and fall back to black and no style. getStyle
 * turns a key's settings into a cached Swing Style named after the key, and the setters remove
 * that named Style so the next getStyle builds it again. serialize writes to XML only the entries
 * that differ from the shared defaultLexerOptions, and deserialize reads the same element names
 * back, adding problems to the given error collection instead of throwing.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.meta.KeywordType;
import com.fenrovik.meta.exasolution.EXASolutionKeywordType;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LexerOptions<KEYWORDTYPE extends Enum<KEYWORDTYPE>>
{
    /**
     * Shared baseline using the EXASolution keyword enum; createToken compares against it, so
     * serialize only writes settings that differ from the constructor defaults.
     */
    static final LexerOptions defaultLexerOptions = new LexerOptions(EXASolutionKeywordType.class);

    final Class<KEYWORDTYPE> keywordType;
    /**
     * Caches the set built by getClasses, keyed by keyword enum class; since keywordType is final,
     * each instance uses at most one entry.
     */
    final Map<Class, Set> classesMap = new HashMap<Class, Set>();

    /**
     * Created on the first getStyle call; setColor and setStyle only remove styles from it once it
     * exists.
     */
    StyleContext styleContext = null;
    
    /**
     * QuoteToken has no entry in these token maps because quote tokens are looked up by their
     * quote character instead.
     */
    public Map<Class<? extends Token>,Color> tokenColors = new HashMap<Class<? extends Token>, Color>();
    public Map<Class<? extends Token>,Integer> tokenStyles = new HashMap<Class<? extends Token>, Integer>();
    /**
     * Replaced in the constructor by EnumMaps over keywordType, so a get with a constant of
     * another enum finds nothing.
     */
    public Map<KEYWORDTYPE,Color> keywordColors = null;
    public Map<KEYWORDTYPE,Integer> keywordStyles = null;
    public Map<Character,Color> quoteColors = new HashMap<Character, Color>();
    public Map<Character,Integer> quoteStyles = new HashMap<Character, Integer>();
    
    public Class<? extends Token>[] tokenClasses = new Class[] {CommentToken.class, IdentifierToken.class, QuoteToken.class, NumberToken.class,
            OtherCharacterToken.class, SpecialCharacterToken.class};
    /**
     * The quote characters that getClasses adds; '[' has settings in the quote maps but is not
     * listed, so equals does not compare it.
     */
    public static Character[] quoteTypes = new Character[] {'\'','"'};

    /**
     * Fills the defaults: every keyword constant dark red and bold, comment tokens dark green,
     * number tokens dark yellow, the other token classes black, quotes '[' and '\'' dark blue and
     * '"' black, with token classes and quotes plain.
     */
    public LexerOptions(final Class<KEYWORDTYPE> keywordType) {
        // Colors initialization
        this.keywordType = keywordType;

        keywordColors = new EnumMap<KEYWORDTYPE,Color>(keywordType);
        keywordStyles = new EnumMap<KEYWORDTYPE,Integer>(keywordType);
        for (KEYWORDTYPE kwType : keywordType.getEnumConstants()) {
            keywordColors.put(kwType, Color.red.darker());
            keywordStyles.put(kwType, Font.BOLD);
        }


        tokenColors.put(CommentToken.class, Color.GREEN.darker());
        tokenColors.put(IdentifierToken.class, Color.black);
        tokenColors.put(NumberToken.class, Color.YELLOW.darker());
        tokenColors.put(OtherCharacterToken.class, Color.black);
        tokenColors.put(SpecialCharacterToken.class, Color.black);
        
        tokenStyles.put(CommentToken.class, Font.PLAIN);
        tokenStyles.put(IdentifierToken.class, Font.PLAIN);
        tokenStyles.put(NumberToken.class, Font.PLAIN);
        tokenStyles.put(OtherCharacterToken.class, Font.PLAIN);
        tokenStyles.put(SpecialCharacterToken.class, Font.PLAIN);
        

        quoteColors.put('[', Color.BLUE.darker());
        quoteStyles.put('[', Font.PLAIN);
        quoteColors.put('\'', Color.BLUE.darker());
        quoteStyles.put('\'', Font.PLAIN);
        quoteColors.put('"', Color.black);
        quoteStyles.put('"', Font.PLAIN);
    }
    
    /**
     * The name comes from the same key as in setColor and setStyle, so their removeStyle calls hit
     * this style; e.g. a NumberToken gives "NumberToken" and a token quoted with '\'' gives
     * "QUOTE_'".
     */
    public Style getStyle(Token token) {
        if (styleContext == null) {
            styleContext = new StyleContext();
        }
        
        String styleName;
        Object o = getObject(token);
        if (o instanceof KeywordType) {
            styleName = "KEYWORD_"+o.toString();
        }
        else if (o instanceof Character) {
            styleName = "QUOTE_"+o.toString();
        } 
        else {
            styleName = ((Class)o).getSimpleName();
        }
        // A cached style is reused and overwritten below; a missing one is derived from the
        // context's "default" style.
        Style s = styleContext.getStyle(styleName);
        if (s==null)
            s = styleContext.addStyle(styleName, styleContext.getStyle("default"));
        // Colour and flags are applied again on every call, so even a cached Style shows the
        // current settings.
        StyleConstants.setForeground(s, getColor(token));
        StyleConstants.setBold(s, isBold(token));
        StyleConstants.setItalic(s, isItalic(token));
        return s;
    }

    /**
     * Runs the main constructor for the source's keyword enum so every default is present, then
     * overwrites them with the source's values; the cast is unchecked.
     */
    public LexerOptions(final LexerOptions source) {
        this((Class<KEYWORDTYPE>)source.keywordType);
        source.copyTo(this);
    }

    public void copyTo(LexerOptions destination) {
        destination.tokenColors.putAll(tokenColors);
        destination.tokenStyles.putAll(tokenStyles);
        if (destination.keywordType.equals(keywordType)) {
            destination.keywordColors.putAll(keywordColors);
            destination.keywordStyles.putAll(keywordStyles);
        }
        else {
            // With differing enums, each destination constant takes the colour and style of a
            // source constant whose toString matches ignoring case, e.g. destination SELECT takes
            // source select; destination constants with no match keep their current values.
            for (Object newKeywordType : destination.keywordType.getEnumConstants()) {
                for (Enum oldKeywordType : keywordType.getEnumConstants()) {
                    if(newKeywordType.toString().equalsIgnoreCase(oldKeywordType.toString())) {
                        destination.keywordColors.put((KEYWORDTYPE)newKeywordType, keywordColors.get(oldKeywordType));
                        destination.keywordStyles.put((KEYWORDTYPE)newKeywordType, keywordStyles.get(oldKeywordType));
                    }
                }
            }
        }
        destination.quoteColors.putAll(quoteColors);
        destination.quoteStyles.putAll(quoteStyles);
    }

    /**
     * Returns the keys compared by equals: the token classes in tokenColors, every constant of
     * keywordType and the characters in quoteTypes. The set is built on the first call and then
     * served from classesMap, so token classes added later through setColor are not included.
     */
    public Set getClasses() {
        if (classesMap.containsKey(keywordType))
            return classesMap.get(keywordType);
        Set set = new HashSet();
        set.addAll(tokenColors.keySet());
        for (KEYWORDTYPE type : keywordType.getEnumConstants()) {
            set.add(type);
        }
        for (Character quoteChar : quoteTypes) {
            set.add(quoteChar);
        }
        classesMap.put(keywordType, set);
        return set;
    }


    /**
     * Returns an object that identifies this token in this LexerOptions. The resulting object can be used to obtain
     * options specific to this token.
     */
    private Object getObject(Token token) {
        if (token instanceof KeywordToken)
            return ((KeywordToken)token).keyword.getKeywordType();
        if (token instanceof QuoteToken)
            return ((QuoteToken)token).quoteChar;
        return token.getClass();
    }

    public Color getColor(Token token) {
        return getColor(getObject(token));
    }
    
    /**
     * Tries the maps in the order token, keyword, quote; a key in none of them, such as a class
     * never given a colour, yields black.
     */
    public Color getColor(Object o) {
        Color c = tokenColors.get(o);
        if (c == null)
            c = keywordColors.get(o);
        if (c == null)
            c = quoteColors.get(o);
        if (c == null)
            return Color.black;
        return c;
    }

    public boolean isStyle(Object o, int styleFlag) {
        Integer style = tokenStyles.get(o);
        if (style == null)
            style = keywordStyles.get(o);
        if (style == null)
            style = quoteStyles.get(o);

        if (style == null)
            return false;
        // True only when every bit of styleFlag is in the stored mask; e.g. stored
        // Font.BOLD|Font.ITALIC (3) with flag Font.BOLD (1) gives 3|1 == 3, true, while stored
        // Font.PLAIN (0) gives 0|1 != 0, false.
        return (style | styleFlag) == style;
    }

    // Colors setters
    public void setColor(Object o, Color c) {
        // Stores into the map chosen by the key's type and drops any cached Style of that name so
        // getStyle rebuilds it; a key that is neither a KeywordType nor a Character must be a
        // Class, or the cast fails.
        String styleName;
        if (o instanceof KeywordType) {
            styleName = "KEYWORD_" + o.toString();
            keywordColors.put((KEYWORDTYPE)o, c);
        }
        else if (o instanceof Character) {
            styleName = "QUOTE_" +o.toString();
            quoteColors.put((Character)o, c);
        }
        else {
            styleName = ((Class)o).getSimpleName();
            tokenColors.put((Class)o, c);
        }
        if (styleContext != null) {
            styleContext.removeStyle(styleName);
        }
    }

    /**
     * The key must already have a style entry, because the lookup is unboxed to int and a missing
     * entry throws NullPointerException.
     */
    private void setStyle(Object o, int styleFlag, boolean set) {
        String styleName;
        int style;
        if (o instanceof KeywordType) {
            styleName = "KEYWORD_" + o.toString();
            style = keywordStyles.get(o);
        }
        else if (o instanceof Character) {
            styleName = "QUOTE_" + o.toString();
            style = quoteStyles.get(o);
        }
        else {
            styleName = ((Class)o).getSimpleName();
            style = tokenStyles.get(o);
        }
        if (styleContext != null) {
            styleContext.removeStyle(styleName);
        }
        
        // Sets the flag first so the XOR then clears it whether or not it was set; e.g. stored 3
        // cleared for Font.BOLD gives 3|1 = 3, then 3^1 = 2, leaving italic only.
        style = style | styleFlag;
        if (!set)
            style = style ^ styleFlag;
        if (o instanceof KeywordType)
            keywordStyles.put((KEYWORDTYPE)o, style);
        else if (o instanceof Character)
            quoteStyles.put((Character)o, style);
        else
            tokenStyles.put((Class)o, style);
    }
    
    public void setBold(Object o, boolean b) {
        setStyle(o, Font.BOLD, b);
    }
    
    public void setItalic(Object o, boolean i) {
        setStyle(o, Font.ITALIC, i);
    }

    public boolean isBold(Token token) {
        return isStyle(getObject(token), Font.BOLD);
    }
    
    public boolean isBold(Object o) {
        return isStyle(o, Font.BOLD);
    }

    public boolean isItalic(Token token) {
        return isStyle(getObject(token), Font.ITALIC);
    }

    public boolean isItalic(Object o) {
        return isStyle(o, Font.ITALIC);
    }
    

    /**
     * Writes a "highlighting" element with Token children directly under it, followed by "Quotes"
     * and "Keywords" groups. Each group is attached only when it got a child, and "highlighting"
     * goes to parent only when not empty, so nothing is written when no entry differs from
     * defaultLexerOptions.
     */
    public void serialize(final Document doc, final Element parent, final Collection<ConfigFileException> errors) {
        Element result = doc.createElement("highlighting");
        for (Class key : tokenColors.keySet()) {
            createToken(doc, result, key, "Token");
        }

        Element keywords = doc.createElement("Keywords");
        // All keyword constants are checked; when keywordType is not the defaults' enum, the
        // defaults find no entry for these constants and count them as black and not bold, so each
        // constant that differs from that is written.
        for (Enum key : keywordType.getEnumConstants()) {
            createToken(doc, keywords, key, "Keyword");
        }

        Element quotes = doc.createElement("Quotes");
        for (Character key : quoteColors.keySet()) {
            createToken(doc, quotes, key, "Quote");
        }


        if (quotes.getChildNodes().getLength() > 0)
            result.appendChild(quotes);

        if (keywords.getChildNodes().getLength() > 0)
            result.appendChild(keywords);

        if (result.getChildNodes().getLength() > 0)
            parent.appendChild(result);
    }

    /**
     * Token classes are named without their "Token" suffix, e.g. NumberToken gives "Number", which
     * getTokenClassFromName matches when reading; keywords and quote characters use toString.
     */
    public String getSimpleName(Object o) {
        if (o instanceof Class)
            return getSimplerName((Class)o);
        return o.toString();
    }

    /**
     * Writes nothing when colour, bold and italic all match defaultLexerOptions; otherwise the
     * colour is always written, and bold and italic only where they differ.
     */
    private void createToken(Document doc, Element joinTo, Object o, String elementName) {
        boolean differs = false;

        if (!defaultLexerOptions.getColor(o).equals(getColor(o)))
            differs = true;
        // Compares the bold and italic flags, so keys missing from the defaults count as plain.
        if (defaultLexerOptions.isBold(o) != isBold(o) || defaultLexerOptions.isItalic(o) != isItalic(o))
            differs = true;

        if (!differs)
            return;
        String name = getSimpleName(o);

        Element newToken = doc.createElement(elementName);
        newToken.setAttribute("name", name);
        // getRGB includes the alpha byte, so opaque black is written as "ff000000".
        newToken.setAttribute("color", Integer.toHexString(getColor(o).getRGB()));
        if (isItalic(o) != defaultLexerOptions.isItalic(o))
            newToken.setAttribute("italic", isItalic(o)?"true":"false");
        if (isBold(o) != defaultLexerOptions.isBold(o))
            newToken.setAttribute("bold", isBold(o)?"true":"false");
        joinTo.appendChild(newToken);
    }

    /**
     * Returns the raw Font style mask, choosing the map by the key's type; a key with no entry in
     * that map throws NullPointerException on unboxing.
     */
    public int getStyle(Object o) {
        if (o instanceof Class)
            return tokenStyles.get(o);
        if (o instanceof Character)
            return quoteStyles.get(o);
        return keywordStyles.get(o);
    }

    /**
     * Expects the element that serialize creates; child names are matched ignoring case and other
     * children are skipped.
     */
    public void deserialize(Element source, Collection<ConfigFileException> errors) {
        for (Node childNode = source.getFirstChild(); childNode!=null; childNode=childNode.getNextSibling()) {
            if (childNode instanceof Element) {
                Element child = (Element)childNode;
                if (child.getNodeName().equalsIgnoreCase("Token"))
                    deserializeToken(child, errors, false, false);
                if (child.getNodeName().equalsIgnoreCase("Keywords"))
                    deserializeKeywords(child, errors);
                if (child.getNodeName().equalsIgnoreCase("Quotes"))
                    deserializeQuotes(child, errors);
            }
        }
    }

    private void deserializeQuotes(Element quotes, Collection<ConfigFileException> errors) {
        for (Node childNode = quotes.getFirstChild(); childNode!=null; childNode=childNode.getNextSibling()) {
            if (childNode instanceof Element) {
                Element child = (Element)childNode;
                if (child.getNodeName().equalsIgnoreCase("Quote"))
                    deserializeToken(child, errors, false, true);
            }
        }
    }

    private void deserializeKeywords(Element keywords, Collection<ConfigFileException> errors) {
        for (Node childNode = keywords.getFirstChild(); childNode!=null; childNode=childNode.getNextSibling()) {
            if (childNode instanceof Element) {
                Element child = (Element)childNode;
                if (child.getNodeName().equalsIgnoreCase("Keyword"))
                    deserializeToken(child, errors, true, false);
            }
        }
    }

    /**
     * Resolves the name by kind: a quote needs exactly one character, a keyword must equal an enum
     * constant's name as Enum.valueOf requires, and a token name matches a tokenColors class by
     * its suffix-less name ignoring case. An unresolved name adds one error and stops; a bad
     * colour or flag adds an error while the other attributes are still applied.
     */
    private void deserializeToken(Element source, Collection<ConfigFileException> errors, boolean isKeyword, boolean isQuote) {
        String name = source.getAttribute("name");
        String color = source.getAttribute("color");

        if (name == null) {
            errors.add(new ConfigFileException(I18nHandler.i18n.tr("Token style description without name.")));
            return;
        }

        Object tokenName = null;
        if (isQuote) {
            if (name.length() != 1) {
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("Found quote type {0}, but quote must be a single character.", name)));
                return;
            }
            // e.g. the name "'" gives the key '\''.
            tokenName = name.charAt(0);
        }
        else if (isKeyword) {
            try {
                tokenName = Enum.valueOf(keywordType, name);
            }
            catch (IllegalArgumentException ex) {
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("No keyword type found that matches the name {0}.", name)));
                return;
            }
        }
        else {
            tokenName = getTokenClassFromName(name);
            if (tokenName == null) { // found no such token
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("No token type found that matches the name {0}.", name)));    
                return;
            }
        }
        
        

        // read the color
        if (color != null && color.length()>0) {
            try {
                long rgbAsLong = Long.parseLong(color, 16); // parsed as long so that values with the highest bit set fit
                // only the lower 32 bits are kept by the cast
                int rgb = (int)rgbAsLong;
                // e.g. "ff000000" parses to 4278190080, the cast keeps 0xFF000000 (-16777216), and
                // new Color(int) ignores the alpha byte, giving opaque black.
                setColor(tokenName, new Color(rgb));
            }
            catch (NumberFormatException ex) {
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("{0} is no valid color for {1}. Colors need to be hex-coded as RGB.", color, name)));
            }
        }

        // read the italic bit
        String italic = source.getAttribute("italic");
        if (italic != null && italic.length()>0) {
            if (italic.equalsIgnoreCase("true"))
                setItalic(tokenName, true);
            else if (italic.equalsIgnoreCase("false"))
                setItalic(tokenName, false);
            else
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("{0} is no valid setting for italic for {1}. Allowed values are true and false.", italic, name)));
        }
        // read the bold bit
        String bold = source.getAttribute("bold");
        if (bold != null && bold.length()>0) {
            if (bold.equalsIgnoreCase("true"))
                setBold(tokenName, true);
            else if (bold.equalsIgnoreCase("false"))
                setBold(tokenName, false);
            else
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("{0} is no valid setting for bold for {1}. Allowed values are true and false.", bold, name)));
        }
    }

    /**
     * Only classes that are keys of tokenColors can be found; e.g. "comment" and "COMMENT" both
     * give CommentToken.class.
     */
    private Object getTokenClassFromName(String name) {
        for (Class tokenType : tokenColors.keySet()) {
            String s = getSimplerName(tokenType);
            if (s.equalsIgnoreCase(name))
                return tokenType;
        }
        return null;
    }

    /**
     * e.g. "CommentToken" gives "Comment"; a name without the suffix is returned unchanged.
     */
    public static String getSimplerName(Class tokenClass) {
        String name = tokenClass.getSimpleName();
        if (name.endsWith("Token"))
            return name.substring(0, name.length()-"Token".length());
        return name;
    }

    /**
     * Overloads rather than overrides Object.equals, so it runs only when the argument's static
     * type is LexerOptions; it compares colour, bold and italic for every key in this instance's
     * getClasses and ignores keys only the other instance has.
     */
    public boolean equals(LexerOptions that) {
        for (Object o : getClasses()) {
            if (!getColor(o).equals(that.getColor(o)))
                return false;
            if (isBold(o) != that.isBold(o)) {
                return false;
            }
            if (isItalic(o) != that.isItalic(o)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the keywordType
     */
    public Class<KEYWORDTYPE> getKeywordType() {
        return keywordType;
    }
}
