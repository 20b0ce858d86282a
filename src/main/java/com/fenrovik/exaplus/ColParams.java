/*
 * Holds the display settings for one report column as set by COLUMN commands: alias, heading,
 * format, justification, folding, wrapping, print flag and NULL/OLD_VALUE/NEW_VALUE texts. Most
 * setters pair a value with a WasSet flag. applyTo copies only the flagged values onto another
 * instance, so explicitly set options can be layered onto an existing column. setFormat parses an
 * A<width> or 9/0 numeric mask into width, digit-count and separator fields. getColWidth turns
 * those into a character width, capped by the display size from setDisplaySize, and toString
 * renders the settings back as command text.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColParams {
    /**
     * Marker for "not set", used as the initial justification and column width. toString writes no
     * JUSTIFY clause for it, and getColWidth then falls back to the display size or the format
     * string.
     */
    static public final int DEFAULT = -1;
    /**
     * Used by setFormat when a numeric mask uses D and no separator was set beforehand through
     * setDecimalSeparator.
     */
    static public final String DEFAULT_DECIMALSEPARATOR = ".";

    private String name = null;
    private boolean nameWasSet = false;

    private String alias = null;
    private boolean aliasWasSet = false;

    /**
     * Rendered as ON or OFF right after the column name by toString.
     */
    private boolean on = true;

    private boolean entmap = false;
    private boolean entmapWasSet = false;

    private String header = null;
    private boolean headerWasSet = false;

    /**
     * toString maps 0, 1 and 2 to left, center and right; any other value prints no JUSTIFY
     * clause.
     */
    private int justification = DEFAULT;
    private boolean justificationWasSet = false;

    /**
     * The raw format string as last accepted by setFormat, kept so applyTo can re-parse it on the
     * target and getColWidth can fall back to it.
     */
    private String format = null;
    /**
     * true, if this column's format is of the String type. false otherwise
     */
    private boolean isStringFormat = false;
    private boolean fixedColWidth = false;

    private boolean foldA = false;
    private boolean foldAWasSet = false;
    private boolean foldB = false;
    private boolean foldBWasSet = false;

    private boolean noPrint = false;
    private boolean noPrintWasSet = false;

    /**
     * toString maps 1, 2 and 3 to wrap, word_wrap and truncate.
     */
    private int wrap = 1; // wrap, truncate or word_wrap
    private boolean wrapWasSet = false;

    private String nullValue = null;
    private boolean nullValueWasSet = false;

    private String newValue = null;
    private boolean newValueWasSet = false;

    private String oldValue = null;
    private boolean oldValueWasSet = false;

    // display size, in characters. -1 => undefined
    private int suggestedDisplaySize = -1;

    /**
     * Upper bound applied by getColWidth; setDisplaySize only replaces it with a positive value.
     */
    private int maxDisplaySize = 80;

    // column width, in characters; -1 => 'default',
    //                              -2 => calculate from num format,
    private int colWidth = DEFAULT;


     /**
      * Digit counts derived from a numeric mask by setFormat. The min counts are the 0 digits that
      * must always print, and the max counts add the optional 9 digits.
      */
     private int minInt;
    private int maxInt;
    private int minFraction;
    private int maxFraction;
    private boolean exponentEnabled;
    /**
     * Read by getColWidth, which adds 2 plus this width when exponents are on; setFormat leaves it
     * unchanged.
     */
    private int exponentWidth;

    /**
     * Null after a numeric mask with no fractional part; otherwise "." or the separator chosen for
     * D.
     */
    private String decimalSeparator;
    private boolean decimalSeparatorWasSet = false;

    private boolean numFormatWasSet = false;

    public ColParams(String name) {
        this.name = name;
    }

    /**
     * Builds a copy through copy(), so name stays null and colWidth stays DEFAULT. getColWidth
     * then derives the width from the copied format string.
     */
    public ColParams(ColParams cp) {
        copy(cp);
    }

    /**
     * Takes over every setting and WasSet flag from cp except name, nameWasSet, colWidth,
     * suggestedDisplaySize and maxDisplaySize, which keep this instance's values.
     */
    public void copy(ColParams cp) {
        alias = cp.alias;
        aliasWasSet = cp.aliasWasSet;

        on = cp.on;

        entmap = cp.entmap;
        entmapWasSet = cp.entmapWasSet;

        header = cp.header;
        headerWasSet = cp.headerWasSet;

        justification = cp.justification;
        justificationWasSet = cp.justificationWasSet;

        format = cp.format;

        foldB = cp.foldB;
        foldBWasSet = cp.foldBWasSet;

        foldA = cp.foldA;
        foldAWasSet = cp.foldAWasSet;

        noPrint = cp.noPrint;
        noPrintWasSet = cp.noPrintWasSet;

        wrap = cp.wrap;
        wrapWasSet = cp.wrapWasSet;

        nullValue = cp.nullValue;
        nullValueWasSet = cp.nullValueWasSet;

        newValue = cp.newValue;
        newValueWasSet = cp.newValueWasSet;

        oldValue = cp.oldValue;
        oldValueWasSet = cp.oldValueWasSet;

          numFormatWasSet = cp.numFormatWasSet;
          isStringFormat = cp.isStringFormat;

          minInt = cp.minInt;
          maxInt = cp.maxInt;
          minFraction = cp.minFraction;
          maxFraction = cp.maxFraction;
          exponentEnabled = cp.exponentEnabled;
          exponentWidth = cp.exponentWidth;
          decimalSeparator = cp.decimalSeparator;
          decimalSeparatorWasSet = cp.decimalSeparatorWasSet;
          fixedColWidth = cp.fixedColWidth;
    }

    @Override
    public String toString() {
        // Starts with "COLUMN name ON/OFF", then adds one line per ENTMAP, ALIAS, HEADING, FORMAT,
        // NULL, OLD_VALUE and NEW_VALUE that has a value. The fold, justify, wrap and print
        // options follow together on one shared line. Lines end with the line.separator system
        // property; for example alias "N" with justification 2 yields "COLUMN   name ON", "ALIAS
        // N" and "JUSTIFY right ".
        StringBuilder buf = new StringBuilder();
        buf.append("COLUMN   " + name);
        if (on) {
            buf.append(" ON" + System.getProperty("line.separator"));
        } else {
            buf.append(" OFF" + System.getProperty("line.separator"));
        }
        if (entmapWasSet) {
            if (entmap) {
                buf.append("ENTMAP   ON" + System.getProperty("line.separator"));
            } else {
                buf.append("ENTMAP   OFF" + System.getProperty("line.separator"));
            }
        }
        if (hasAlias()) {
            buf.append("ALIAS    " + alias + System.getProperty("line.separator"));
        }
        if (header != null) {
            buf.append("HEADING  '" + header + "'" + System.getProperty("line.separator"));
        }
        if (format != null) {
            buf.append("FORMAT   " + format + System.getProperty("line.separator"));
        }
        if (nullValueWasSet) {
            buf.append("NULL     '" + nullValue + "'" + System.getProperty("line.separator"));
        }
        if (oldValue != null) {
            buf.append("OLD_VALUE " + oldValue + System.getProperty("line.separator"));
        }
        if (newValue != null) {
            buf.append("NEW_VALUE " + newValue + System.getProperty("line.separator"));
        }

        // Tracks whether anything went onto the shared options line, so its line break is added
        // only when that line is not empty.
        boolean written = false;

        if (foldB) {
            buf.append("FOLD_BEFORE 1 ");
            written = true;
        }
        if (foldA) {
            buf.append("FOLD_AFTER 1 ");
            written = true;
        }
        switch (justification) {
            case 0:
                buf.append("JUSTIFY left ");
                written = true;
                break;
            case 1:
                buf.append("JUSTIFY center ");
                written = true;
                break;
            case 2:
                buf.append("JUSTIFY right ");
                written = true;
                break;
        }
        // Wrap style is written only after setWrap was called, while fold and justification print
        // from their values alone.
        if (wrapWasSet) {
            switch (wrap) {
                case 1:
                    buf.append("wrap ");
                    break;
                case 2:
                    buf.append("word_wrap ");
                    break;
                case 3:
                    buf.append("truncate ");
                    break;
            }
            written = true;
        }
        if (noPrintWasSet) {
            if (noPrint) {
                buf.append("NOPRINT ");
            } else {
                buf.append("PRINT ");
            }
            written = true;
        }

        if (written) {
            buf.append(System.getProperty("line.separator"));
        }
        return buf.toString();
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Passing null clears the alias and its flag, so applyTo then leaves the target's alias alone.
     */
    public void setAlias(String alias) {
        this.alias = alias;
        aliasWasSet = this.alias != null;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
        headerWasSet = true;
    }

    public String getFormat() {
        return format;
    }

    /** invalidates any previously set format type flags */
    protected void reset() {
        // Clears only the format-kind flags. Digit counts, separator and colWidth keep their old
        // values until the caller overwrites them.
        fixedColWidth = false;
        isStringFormat = false;
        numFormatWasSet = false;

    }

    /**
     * Accepts either A<n>, a text column n characters wide, or a numeric mask matching
     * reNumFormat; anything else throws SyntaxError. A non-numeric width after A throws
     * NumberFormatException. In both cases the throw comes before any field changes.
     */
    public void setFormat(String format) throws SyntaxError {
        if (format.toUpperCase().startsWith("A")) {
            // String format
            final int colWidth = Integer.parseInt(format.substring(1));
            reset();
            this.format = format;
            isStringFormat = true;
            // Example: "a12" gives colWidth 12, which getColWidth returns as is unless it exceeds
            // maxDisplaySize.
            this.colWidth = colWidth;
            fixedColWidth = true;
            return;
        }

        // Numeric format

        Matcher matcher = reNumFormat.matcher(format);
        if (matcher.matches()) {
            // The integer part is group 1 (leading 9s), group 2 (one 9 or 0) and group 3 (trailing
            // 0s). Its 0s count towards minInt, while its 9s count only towards maxInt. Example:
            // "900" splits into "9", "0", "0", giving minInt 2 and maxInt 3.
            String s1 = matcher.group(1); // 9
            int int_text = 0;
            if (s1 != null) {
                int_text = s1.length();
            }

            s1 = matcher.group(3);  // 0
            minInt = 0;
            if (s1 != null) {
                minInt = s1.length();
            }

            s1 = matcher.group(2); // 0
            if (s1.equals("0")) {
                minInt++;
            } else {
                int_text++;
            }

            maxInt = minInt + int_text;

            s1 = matcher.group(5); // "." or "D"
            // Keeps the old separator so a D mask can reuse one set earlier through
            // setDecimalSeparator, while a literal "." replaces it.
            final String oldDS = decimalSeparator;
            decimalSeparator = null;
            minFraction = 0;
            int fraction_text = 0;
            if (s1 != null && s1.length() > 0) {
                if (s1.equalsIgnoreCase("D")) {
                    if (!decimalSeparatorWasSet) {
                        decimalSeparator = DEFAULT_DECIMALSEPARATOR;
                    } else {
                        decimalSeparator = oldDS;
                    }
                } else {
                    decimalSeparator = s1; // as set by user
                }
                // The fraction part mirrors the integer part: group 6 (leading 0s) and a 0 in
                // group 7 add to minFraction, while a 9 in group 7 and group 8 (trailing 9s) add
                // to maxFraction only. Example: "990.99" gives minFraction 0 and maxFraction 2,
                // after minInt 1 and maxInt 3.
                s1 = matcher.group(6);
                if (s1 != null) {
                    minFraction = s1.length();
                }
                s1 = matcher.group(8);
                if (s1 != null) {
                    fraction_text = s1.length();
                }

                s1 = matcher.group(7);
                if (s1.equals("0")) {
                    minFraction++;
                } else {
                    fraction_text++;
                }
            }

            maxFraction = minFraction + fraction_text;

            s1 = matcher.group(9); // "EEEE" or null
            // Because the pattern ignores case, "eeee" also enables exponents.
            exponentEnabled = s1 != null && s1.length() == 4;

            // reset runs after parsing here, so the digit counts computed above survive while the
            // kind flags are cleared. colWidth -2 then tells getColWidth to compute the width from
            // them.
            reset();
            this.format = format;
            numFormatWasSet = true;
            colWidth = -2;
        } else {
            throw new SyntaxError(I18nHandler.i18n.tr("Unrecognized num format \"{0}\".", format));
        }
    }
      /**
       * Case-insensitive mask with three parts. First come optional 9s, one 9 or 0, and optional
       * 0s. Then, optionally, "." or D followed by 0s, one 0 or 9, and 9s. Last comes an optional
       * EEEE. A mask such as "099" does not match, because 9s may not follow 0s in the integer
       * part.
       */
      public static final Pattern reNumFormat = Pattern.compile("^(9*)([90])(0*)"
              + "(([.D])(0*)([09])(9*)){0,1}(EEEE){0,1}$", Pattern.CASE_INSENSITIVE);

    public boolean getFoldAfter() {
        return foldA;
    }

    public void setFoldAfter(boolean value) {
        // Unlike setFoldA, this does not mark the value as set, so applyTo does not pass it on.
        this.foldA = value;
    }

    public boolean getFoldBefore() {
        return foldB;
    }

    public void setFoldBefore(boolean value) {
        // Unlike setFoldB, this does not mark the value as set, so applyTo does not pass it on.
        this.foldB = value;
    }

    public int getJustification() {
        return justification;
    }

    public void setJustification(int justification) {
        this.justification = justification;
        justificationWasSet = true;
    }

    public boolean getNoPrint() {
        return noPrint;
    }

    public void setNoPrint(boolean noPrint) {
        this.noPrint = noPrint;
        noPrintWasSet = true;
    }

    public static void main(String[] args) {
        final ColParams p = new ColParams("Name");
        p.alias = "Nombre";
        p.entmapWasSet = true;

        p.header = "Nombre";
        p.format = "a12";
        p.oldValue = "o";
        p.newValue = "n";
        p.foldB = true;
        p.foldA = true;
        p.justification = 2;
        p.wrapWasSet = true;
        p.noPrint = true;
    }




    public void setDisplaySize(int ds, int maxDS) {
        // A non-positive maxDS leaves the current cap in place; ds is stored as given, where -1
        // means undefined.
        this.suggestedDisplaySize = ds;
        if (maxDS > 0) {
            maxDisplaySize = maxDS;
        }
    }

    /**
     * @return Wrap size taking into account format and display size.
     */
    public int getColWidth() {

        // With colWidth -2 the width is computed from the numeric digit counts; otherwise the
        // explicit width is used. If neither applies, the suggested display size is used,
        // overridden by the format string. The result is then capped at maxDisplaySize and raised
        // to at least 1.
        int colWidth = this.colWidth;
        // Adds 1 beyond the digit counts, 1 more for a separator, and 2 plus exponentWidth with
        // exponents. Example: "990.99" gives 1 + 3 + 2 + 1 = 7.
        if (colWidth == -2) {
            // numeric format type is effective
            colWidth = 1 + maxInt + maxFraction +
                    (decimalSeparator != null ? 1 : 0) +
                    (exponentEnabled ? 2+exponentWidth : 0);
        }

        if (colWidth < 0) {
            colWidth = suggestedDisplaySize;
            // This runs with a format only when colWidth is negative but not -2, as after the copy
            // constructor. "a12" parses to 12, while a numeric mask such as "990.99" counts its
            // characters plus one, giving 7. A bad number after A keeps the suggested size.
            if (format != null) {
                final String upperCaseFormat = format.toUpperCase();
                if (upperCaseFormat.startsWith("A")) {
                    try {
                        colWidth = Integer.parseInt(format.substring(1));
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                } else {
                    colWidth = format.length() + 1;
                }
            }
        }
        // Example: no format and a suggested size of 120 give 80 under the default cap, and an
        // undefined size of -1 becomes 1.
        if (colWidth > maxDisplaySize) {
            colWidth = maxDisplaySize;
        }
        if (colWidth <= 0) {
            colWidth = 1;
        }
        if (colWidth == 0) {
            colWidth = 1;
        }
        return colWidth;
    }



    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        // Marks the separator as user-set, so a later D mask in setFormat keeps this value instead
        // of the default.
        this.decimalSeparator = decimalSeparator;
        decimalSeparatorWasSet = true;
    }

    public boolean isExponentEnabled() {
        return exponentEnabled;
    }

    public void setExponentEnabled(boolean exponentEnabled) {
        this.exponentEnabled = exponentEnabled;
    }

    public int getMaxFraction() {
        return maxFraction;
    }

    public void setMaxFraction(int maxFraction) {
        this.maxFraction = maxFraction;
    }


    public int getMaxInt() {
        return maxInt;
    }

    public void setMaxInt(int maxInt) {
        this.maxInt = maxInt;
    }

    public int getMinFraction() {
        return minFraction;
    }

    public void setMinFraction(int minFraction) {
        this.minFraction = minFraction;
    }

    public int getMinInt() {
        return minInt;
    }

    public void setMinInt(int minInt) {
        this.minInt = minInt;
    }

    public boolean isEntmap() {
        return entmap;
    }

    public void setEntmap(boolean entmap) {
        this.entmap = entmap;
        entmapWasSet = true;
    }

    public boolean isFoldA() {
        return foldA;
    }

    public void setFoldA(boolean foldA) {
        this.foldA = foldA;
        foldAWasSet = true;
    }

    public boolean isFoldB() {
        return foldB;
    }

    public void setFoldB(boolean foldB) {
        this.foldB = foldB;
        foldBWasSet = true;
    }

    public int getMaxDisplaySize() {
        return maxDisplaySize;
    }

    public void setMaxDisplaySize(int maxDisplaySize) {
        this.maxDisplaySize = maxDisplaySize;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
        newValueWasSet = true;
    }

    public String getNullValue() {
        return nullValue;
    }

    public void setNullValue(String nullValue) {
        this.nullValue = nullValue;
        nullValueWasSet = true;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
        oldValueWasSet = true;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean noPrintWasSet() {
        return noPrintWasSet;
    }

    public int getSuggestedDisplaySize() {
        return suggestedDisplaySize;
    }

    public void setSuggestedDisplaySize(int suggestedDisplaySize) {
        this.suggestedDisplaySize = suggestedDisplaySize;
    }

    public int getWrap() {
        return wrap;
    }

    public void setWrap(int wrap) {
        this.wrap = wrap;
        wrapWasSet = true;
    }

    public boolean wrapWasSet() {
        return wrapWasSet;
    }

    /**
     * @return true, if this is (COL)FORMAT type is of String
     * (i.e. <code>A&lt;column_width&gt;</code>)
     */
    public boolean isStringFormat() {
        return isStringFormat;
    }

    /**
     * Set the logical name
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
        nameWasSet = true;
    }

    public boolean aliasWasSet() {
        return aliasWasSet;
    }

    public boolean entmapWasSet() {
        return entmapWasSet;
    }

    public boolean headerWasSet() {
        return headerWasSet;
    }

    public boolean nameWasSet() {
        return nameWasSet;
    }

    public boolean newValueWasSet() {
        return newValueWasSet;
    }

    public boolean nullValueWasSet() {
        return nullValueWasSet;
    }

    public boolean numFormatWasSet() {
        return numFormatWasSet;
    }

    public boolean oldValueWasSet() {
        return oldValueWasSet;
    }

    public boolean decimalSeparatorWasSet() { return decimalSeparatorWasSet; }

    public boolean foldAWasSet() {
        return foldAWasSet;
    }

    public boolean foldBWasSet() {
        return foldBWasSet;
    }

    public boolean justificationWasSet() {
        return justificationWasSet;
    }
    /**
     * @param exponentWidth the exponentWidth to set
     */
public void setExponentWidth(int exponentWidth) {
    this.exponentWidth = exponentWidth;
}
/**
 * @return the exponentWidth
 */
public int getExponentWidth() {
    return exponentWidth;
}

public boolean isFixedColWidth() {
    return fixedColWidth;
}

/** Apply explicitly set settings of this cp to destination cp*/
public void applyTo(ColParams p) {
    // Each option goes through the target's setter, so the target's WasSet flags become true as
    // well. The format is passed whenever it is non-null and is re-parsed on p, so p's own
    // separator setting decides what D means. A SyntaxError is printed and p keeps its format.
    if (aliasWasSet) {
        p.setAlias(alias);
    }
    if (entmapWasSet) {
        p.setEntmap(entmap);
    }
    if (headerWasSet) {
        p.setHeader(header);
    }
    if (justificationWasSet) {
        p.setJustification(justification);
    }
    if (format != null) {
        try {
            p.setFormat(format);
        } catch (SyntaxError e) {
            e.printStackTrace();
        }
    }
    if (foldBWasSet) {
        p.setFoldB(foldB);
    }
    if (foldAWasSet) {
        p.setFoldA(foldA);
    }
    if (noPrintWasSet) {
        p.setNoPrint(noPrint);
    }
    if (wrapWasSet) {
        p.setWrap(wrap);
    }
    if (nullValueWasSet) {
        p.setNullValue(nullValue);
    }
    if (newValueWasSet) {
        p.setNewValue(newValue);
    }
    if (oldValueWasSet) {
        p.setOldValue(oldValue);
    }

  }


}
