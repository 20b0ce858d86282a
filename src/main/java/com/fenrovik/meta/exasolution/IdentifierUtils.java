package com.fenrovik.meta.exasolution;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.fenrovik.exaplus.oldlexer.KeywordsBasicSQL;

/**
 * Quoting, unquoting and splitting of SQL identifiers. A regular identifier is a letter followed by letters, digits
 * and underscores and stands for its upper-case form; any other name is written in double quotes, with a quote inside
 * doubled.
 */
public final class IdentifierUtils {

    /**
     * Lower-case letters are not allowed, because the database would fold them to upper case in an
     * unquoted name.
     */
    private static final Pattern REGULAR_UPPER_CASE = Pattern.compile("\\p{Lu}[\\p{Lu}\\p{Nd}_]*");

    /**
     * The words that must be quoted when used as names: the basic SQL keywords, plus the reserved words the database
     * reports.
     */
    private static final Set<String> reservedWords = ConcurrentHashMap.newKeySet();
    static {
        for (KeywordsBasicSQL k : KeywordsBasicSQL.values())
            reservedWords.add(k.toString());
    }

    private IdentifierUtils() {
    }

    /**
     * Adds a word the database reports as reserved.
     */
    static void addReservedWord(String word) {
        reservedWords.add(sqlUpperCase(word));
    }

    /**
     * Returns the raw name as it must be written in SQL: unchanged if it is a regular upper-case identifier and no
     * reserved word, otherwise in double quotes.
     */
    public static String quoteIfNeccessary(String name) {
        // SALES stays SALES, sales becomes "sales", and a"b becomes "a""b".
        if (REGULAR_UPPER_CASE.matcher(name).matches() && !reservedWords.contains(name))
            return name;
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns the name written in the text: without its quotes if it is quoted (a lone leading quote of a name still
     * being typed is dropped too), otherwise unchanged.
     */
    public static String unquoteIfQuoted(String s) {
        if (!s.startsWith("\""))
            return s;
        // A closing quote is dropped only if one follows the opening quote.
        final int end = s.length() > 1 && s.endsWith("\"") ? s.length() - 1 : s.length();
        return s.substring(1, end).replace("\"\"", "\"");
    }

    /**
     * Splits the text at the dots outside double quotes. The parts keep their quotes; a trailing dot gives an empty
     * last part.
     */
    public static String[] splitIdentifier(String text) {
        final List<String> parts = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '"') {
                // A doubled quote inside a quoted part toggles twice and leaves it quoted.
                // S."a.b".T splits into S, "a.b" and T.
                quoted = !quoted;
            } else if (c == '.' && !quoted) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Upper case independent of the default locale, without a leading double quote, so that names and typed prefixes
     * compare as the database folds them.
     */
    public static String sqlUpperCase(String s) {
        if (s.startsWith("\""))
            s = s.substring(1);
        // Locale.ENGLISH keeps i folding to I, which a Turkish default locale would not do.
        return s.toUpperCase(Locale.ENGLISH);
    }
}
