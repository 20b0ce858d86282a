/*
 * Formats SQL timestamps by a pattern that setFormatString splits into FormatElement tokens and
 * literal separator strings. These are kept in the inherited format list, along with their total
 * display length. mkTimeStampString loads the timestamp into the inherited calendar and walks that
 * list, appending each token or literal into a reused buffer. Each call therefore overwrites the
 * buffer contents of the previous one, and both format methods return null for null input.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimestampFormatter extends DateFormatter {

  /**
   * A parse failure of the default pattern is only printed; the constructor does not throw.
   */
  public TimestampFormatter(boolean fullWidth) {
    super(fullWidth);
    try {
      // set default format
      setFormatString("YYYY-MM-DD HH:MI:SS.FF3");
    } catch (SyntaxError e) {
      e.printStackTrace();
    }
  }

  @Override
  public String format(Object value) {
    if (value != null) {
      if (value instanceof Timestamp) {
        return mkTimeStampString((Timestamp) value);
      }
      throw new IllegalArgumentException(I18nHandler.i18n.tr("Not a Timestamp value"));
    }
    return null;
  }

  @Override
  public String format(ResultSet rs, int column) throws SQLException {
    Timestamp ts = rs.getTimestamp(column);
    // Both the null from getTimestamp and wasNull are checked, so SQL NULL yields null.
    if ((ts != null) && !rs.wasNull()) {
      return mkTimeStampString(ts);
    }
    return null;
  }

  protected String mkTimeStampString(Timestamp ts) {
    tmpCal.setTimeInMillis(ts.getTime());
    // The buffer is reused across calls, so it is emptied before building.
    tmp.setLength(0);
    for (int i = 0; i < format.size(); i++) {
      Object obj = format.elementAt(i);
      if (obj instanceof FormatElement) {
        appendCell(ts, (FormatElement) obj);
      } else if (obj instanceof String) {
        tmp.append(obj);
      }
    }
    return tmp.toString();
  }

  @Override
  public void setFormatString(String formatString) throws SyntaxError {
    // Alternatives are tried left to right, so longer specifiers come before their prefixes.
    // "YYYY" is not read as two "YY", and "HH24" not as "HH" plus "24". FF only matches with a
    // digit, as in FF3.
    Pattern regex =
        Pattern
            .compile("(YYYY|YY|Q|MONTH|MON|MM|DDD|DD|DY|DAY|D|ID|IW|WW|MI|SS|HH24|HH|FF(\\d))",
                     Pattern.CASE_INSENSITIVE);
    // Text between specifiers may consist only of . : , ; - _ / \ and whitespace.
    Pattern illegal = Pattern.compile("^([\\.:,;\\-_/\\\\\\s])*$");
    int startAt = 0, end = 0;
    Matcher m;
    String illegal_;
    // Previous elements are dropped before validation, so a failing string leaves a partial or
    // empty format.
    clearFormat();
    if ((formatString == null) || (formatString.length() == 0)) throw new SyntaxError(
                                                                                      "Empty format string");
    length = 0;
    // Example "YYYY-MM-DD": YYYY matches at 0, then each gap "-" is stored as a literal before MM
    // and DD, adding 1 to the length each time on top of the elements' own lengths.
    do {
      m = regex.matcher(formatString);
      boolean match = m.find(startAt);
      if (match) {
        if (m.start(1) > startAt) {
          illegal_ = formatString.substring(startAt, m.start(1));
          if (!illegal.matcher(illegal_).matches()) throw new SyntaxError(
                                                                                               I18nHandler.i18n.tr("Illegal characters in format string: {0}",
                                                                                                               illegal_));
          appendFormat(illegal_);
          length += illegal_.length();
        }
        String formatWord = m.group(1);
        try {
          FormatElement fe = FormatElement.valueOf(normalize(formatWord));
          appendFormat(fe);
          // Each element's width is taken for the current language.
          length += fe.getLength(language);
        } catch (Exception e) {
          // Any failure to map the word, whether from normalize or valueOf, becomes a SyntaxError.
          throw new SyntaxError(I18nHandler.i18n.tr("Unsupported format specifier: {0}", formatWord));
        }
        startAt = m.end(1);
      }
      end = startAt;
    } while ((end < formatString.length()) && (m != null) && m.find(startAt));
    // Text after the last specifier is validated too. A string with no specifier at all, such as
    // "--", arrives here whole and becomes a single literal.
    if (end < formatString.length()) {
      illegal_ = formatString.substring(end);
      if (!illegal.matcher(illegal_).matches()) throw new SyntaxError(
                                                                                           I18nHandler.i18n.tr("Illegal characters in format string: {0}",
                                                                                                           illegal_));
      appendFormat(illegal_);
      length += illegal_.length();
    }
  }

  protected void appendCell(Timestamp ts, FormatElement fe) {
    fe.appendTo(tmp, language, tmpCal, ts);
  }

  /**
   * Reports false regardless of the fullWidth value passed to the constructor.
   */
  @Override
  public boolean isFullWidth() {
    return false;
  }

}
