package com.fenrovik.exaplus.formatter;

import com.fenrovik.exaplus.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p/>
 * Some useful methods for formatting
 */
public class FormatterUtils {
    
    /**
     * Scans every UTF-16 code unit from 0 to 65535 and prints the contiguous ranges that the
     * "ms932" charset can encode. A result of 63 means the encoder substituted '?', so that byte
     * marks an unmappable char, except for i == 63, which is '?' itself.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        int count = 0;
        int rangeCounter = 0;
        
        // Starts at -2 so the first mappable char never counts as continuing a range. As a result
        // the first printed line is " - -2".
        int prev = -2;
        for (int i = 0; i < 65536; ++i) {
            char ch = (char) i;
            
            
            String str = ch + "";
            byte[] utf8Bytes = str.getBytes("ms932");
                        
            // Only the first byte is checked. A double-byte encoding counts as mapped as long as
            // its lead byte is not 63.
            if (utf8Bytes[0] != 63 || i == 63) {
                ++count;
                
                if (prev != i - 1) {
                    System.out.println(" - " + prev);
                    System.out.print(i);
                    ++rangeCounter;
                }
                
                prev = i;
            }
        }
        
        System.out.println(" - " + prev);
        System.out.println("Count " + count);
        System.out.println("Ranges " + rangeCounter);
        System.out.println("?");
    }
    
    /**
     * This is shared static state. setFormatterFont changes the width rules for every caller of
     * these methods.
     */
    static FormatterFonts formatterFonts = FormatterFonts.GUI;
    
    /**
     * generates string with <code>len</code> symbols <code>ch</code>
     * 
     * @param len number of symbols to put
     * @param ch character to fill
     * @return generated string
     */
    private static String generateString(int len, char ch) {
        char[] cv = new char[len];
        Arrays.fill(cv, ch);
        return new String(cv);
    }
    
    /**
     * Returns the display width of one char as decided by the current formatterFonts. Wide chars
     * can count as more than one column.
     */
    private static final int uniSize(char ch) {
        return formatterFonts.uniSize(ch);
    }
    
    /**
     * will return the length of given string, which may be different than string. length() in case non-ascii encoding
     * is used. (for both formatting and chopping purposes (non-full-width){not tested})
     * 
     * @param str string to calculate length
     * @return number of chars
     */
    public static final int uniLen(String str) {
        // Sums display widths, so a string of two double-width chars gives 4 where length() gives
        // 2.
        int len = 0;
        for (int i = 0; i < str.length(); ++i)
            len += uniSize(str.charAt(i));
        return len;
    }
    
    /**
     * this chops "str" string to maximum of "len" length. Takes into account Japanese characters.
     * 
     * @param chv chars to process
     * @param currPos index of what which is currently processed
     * @param maxLen maximum length of 1 processed chunk
     * @return position in char array where chunk ends
     */
    private static final int maxChunk(char chv[], int currPos, int maxLen) {
        // Returns the index of the first char that would push the width past maxLen, or chv.length
        // if everything fits. If it returns currPos, not even one char fits.
        int pos = currPos;
        int chunkLen = 0;
        for (; pos < chv.length; ++pos) {
            chunkLen += uniSize(chv[pos]);
            if (chunkLen > maxLen)
                return pos;
        }
        return pos;// this is end
    }
    
    /**
     * this chops "str" string to maximum of "len" length. Takes into account Japanese characters. tries to chop
     * line on whitespace or end of chunk if whitespaces were to far
     * 
     * @param chv chars to process
     * @param currPos index of what which is currently processed
     * @param maxLen maximum length of 1 processed chunk
     * @return position in char array where chunk ends
     */
    private static final int maxChunkTryWords(char chv[], int currPos, int maxLen) {
        int pos = currPos;
        int chunkLen = 0;
        // Stays -1 until a whitespace is seen inside the current chunk.
        int lastWhitespace = -1;
        
        for (; pos < chv.length; ++pos) {
            chunkLen += uniSize(chv[pos]);
            if (Character.isWhitespace(chv[pos]))
                lastWhitespace = pos;
            if (chunkLen > maxLen) {
                // A whitespace at currPos itself would give an empty chunk, so the method falls
                // back to cutting at the char that overflowed.
                if (lastWhitespace != -1 && lastWhitespace != currPos)
                    return lastWhitespace;
                else
                    return pos;
            }
        }
        return pos;// this is end
    }
    
    /**
     * Split string to several according to max length. Takes into account Japanese characters.
     * 
     * @param str string to be formatted
     * @param maxLen maximum result string length
     * @param pattern what to display in case chunk is bigger than maxLen
     * @return list of string
     */
    private static final List<String> cut(String str, int maxLen, Character pattern) {
        char[] chv = str.toCharArray();
        int currPos = 0;
        List<String> lst = new ArrayList<String>();
        
        // The loop ends only on an exact match, which holds because posInStr never passes
        // chv.length.
        while (currPos != chv.length) {
            int posInStr = maxChunk(chv, currPos, maxLen);
            // A single char wider than maxLen was found. With a pattern, the whole result is
            // replaced by one line of maxLen pattern chars, and lines already produced are
            // dropped.
            if (posInStr == currPos) {
                if (pattern != null) {
                    char[] cv = new char[maxLen];
                    Arrays.fill(cv, pattern.charValue());
                    lst.clear();
                    lst.add(new String(cv));
                    return lst;
                }
                else
                    posInStr++;// we return one char which is longer then the default max size
            }
            lst.add(new String(chv, currPos, posInStr - currPos));
            currPos = posInStr;
        }
        
        return lst;
    }
    
    /**
     * Split string to several according to max length. Takes into account Japanese characters.
     * 
     * @param str string to be formatted
     * @param maxLen maximum result string length
     * @param pattern what to display in case chunk is bigger than maxLen
     * @return list of string
     */
    private static final List<String> cutOnWords(String str, int maxLen, Character pattern) {
        char[] chv = str.toCharArray();
        int currPos = 0;
        List<String> lst = new ArrayList<String>();
        
        while (currPos < chv.length) {// we cannot use != because we might jump over the end
            int posInStr = maxChunkTryWords(chv, currPos, maxLen);
            if (posInStr == currPos) {
                if (pattern != null) {
                    char[] cv = new char[maxLen];
                    Arrays.fill(cv, pattern.charValue());
                    lst.clear();
                    lst.add(new String(cv));
                    return lst;
                }
                else
                    posInStr++;// we return one char which is longer then the default max size
            }
            lst.add(new String(chv, currPos, posInStr - currPos));
            currPos = posInStr;
            // Whitespace left at a break is skipped, so the next line never starts with blanks.
            // This can move currPos up to chv.length, which is why the loop above tests with <.
            while (currPos < chv.length && Character.isWhitespace(chv[currPos]))
                ++currPos;
        }
        
        return lst;
    }
    
    /**
     * Align string according to given align. Takes into account Japanese characters.
     * 
     * @param isUnicode if true, the available width is doubled
     * @param str string to process
     * @param len length of generated string
     * @param align 1 center, 2 right, anything else left
     * @param pattern what to fill with
     * @return formatted string
     */
    public static final String textAlign(boolean isUnicode, String str, int len, int align, char pattern) {
        if (str == null)
            str = "";
        int slen = uniLen(str);
        // In unicode mode the width budget is 2*len columns. For example, len 5 gives 10.
        int max = len;
        if( isUnicode ) {
            max += len;
        }
        // A negative max turns off truncation, so the string is passed through unchanged with no
        // padding.
        if (max >= 0 && slen > max) {
            slen = 0;
            int i = 0;
            // Keeps whole chars while their total width stays within max. A wide char that would
            // cross the limit is dropped, so slen can end up less than max.
            for (; i < str.length() && slen + uniSize(str.charAt(i)) <= max; slen += uniSize(str.charAt(i)), ++i)
                ;
            str = str.substring(0, i);
        }
        StringBuffer sb = new StringBuffer();
        int delta = max - slen;
        switch (align) {
        case 1: {// center
            // With an odd delta the extra fill char goes on the right. For example, delta 5 puts 2
            // on the left and 3 on the right.
            int half = delta >> 1;
            if (half > 0)
                sb.append(generateString(half, pattern));
            sb.append(str);
            if (delta - half > 0)
                sb.append(generateString(delta - half, pattern));
        } break;
        case 2:// right
            if (delta > 0)
                sb.append(generateString(delta, pattern));
            sb.append(str);
            break;
        default:// left
            sb.append(str);
            if (delta > 0)
                sb.append(generateString(delta, pattern));
            break;
        }
        return sb.toString();
    }
    
    /**
     * Align string according to given align. Takes into account Japanese characters.
     * 
     * @param isUnicode if true, the available width is doubled
     * @param str string to process
     * @param len length of generated string (if length of string is less then len, try to display everything anyway)
     * @param align 1 center, 2 right, anything else left
     * @return formatted string
     */
    public static final String textAlign(boolean isUnicode, String str, int len, int align) {
        return textAlign(isUnicode, str, len, align, ' ');
    }
    
    /**
     * Align string according to given align. Takes into account Japanese characters.
     * 
     * @param isUnicode if true, the available width is doubled
     * @param str string to process
     * @param len length of generated string(if length of string is less then len, try to display everything anyway)
     * @param align 1 center, 2 right, anything else left
     * @param wrap 2 chop on words, 3 no wrapping, 4 hashes, anything else chop on characters
     * @return formatted string
     */
    public static final List<String> textWrap(boolean isUnicode, String str, int len, int align, int wrap) {
        String str1 = Utils.removeHarmfulCharacters(str);
        final int strLen = uniLen(str1);
        int max = len;
        if( isUnicode ) {
            max += len;
        }
        
        // Text that fits is padded or aligned and returned as one line. The wrapping modes below
        // return lines that are not aligned.
        if( strLen <= max ) {
            List<String> lst = new ArrayList<String>();
            lst.add(textAlign(isUnicode, str1, len, align));
            return lst;
        }
        
        int start = 0;
        switch (wrap) {
        case 2: {// chop on words
            // The '#' pattern means that a single char too wide for the column turns the whole
            // cell into hashes.
            if (len > 0)
                return cutOnWords(str1, max, '#');
            else {// no positive width, so no wrapping
                List<String> lst = new ArrayList<String>();
                lst.add(textAlign(isUnicode, str1.substring(start), len, 0));
                return lst;
            }
        }
        case 3: {// no wrapping
            List<String> lst = new ArrayList<String>();
            // Truncates the text to the widest prefix that fits within max and drops the rest.
            lst.add(str1.substring(0, maxChunk(str1.toCharArray(), 0, max)));
            return lst;
        }
        case 4: {// hashes only
            List<String> lst = new ArrayList<String>();
            // Note that wrap mode 4 is reached only when the text is too wide for the column.
            if (max >= 0)
                lst.add(generateString(max, '#'));
            else// negative width, so no wrapping
                lst.add(textAlign(isUnicode, str1, len, 0));
            return lst;
        }
        default: {
            if (len > 0)
                return cut(str1, max, '#');
            else {// no positive width, so no wrapping
                List<String> lst = new ArrayList<String>();
                lst.add(textAlign(isUnicode, str1.substring(start), len, 0));
                return lst;
            }
        }
        }
    }
    
    /**
     * find last index of whitespace
     * 
     * @param str1 string to search
     * @return -1 or pozition
     */
    public static final int findLastSpace(String str1) {
        // Returns -1 both for null and for a string with no whitespace.
        if (str1 == null)
            return -1;
        
        int i = str1.length() - 1;
        for (; i >= 0; --i)
            if (Character.isWhitespace(str1.charAt(i)))
                return i;
        
        return -1;
    }
    
    /**
     * find first index of non-whitespace
     * 
     * @param str1 string to search
     * @return -1 or pozition
     */
    public static final int findFirstNonSpace(String str1) {
        // Returns -1 both for null and for an all-whitespace or empty string.
        if (str1 == null)
            return -1;
        
        int i = (0);
        for (; i < str1.length(); ++i)
            if (!Character.isWhitespace(str1.charAt(i)))
                return i;
        
        return -1;
    }

    public static void setFormatterFont(FormatterFonts formatterFonts) {
        FormatterUtils.formatterFonts = formatterFonts;
    }
}
