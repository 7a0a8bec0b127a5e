package com.valsalia.sql.cobol;

import com.valsalia.global.ByteBuilder;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * One symbol of a PICTURE string and how many times it repeats, e.g. 9(5) is kind 10 of length 5;
 * the elements of a picture are chained through next. The picture tells a DISPLAY item's size,
 * SQL type and scale, formats numbers into its characters and reads them back.
 */
class PictureElement {
  static final int ALPHABETIC = 2, POINT = 3, SCALING = 4, SIGN = 5, ZERO_SUPPRESS = 6, ALPHANUMERIC = 7,
      ASTERISK = 8, ZERO = 9, DIGIT = 10, BLANK = 11, SLASH = 12, PLUS = 13, MINUS = 14, CREDIT = 15, DEBIT = 16,
      EXPONENT = 17, NATIONAL = 18, DBCS = 19, CURRENCY = 20, COMMA = 21, BOOLEAN = 22, PERIOD = 23;

  private static final String[] SYMBOLS = { "", "", "A", "V", "P", "S", "Z", "X", "*", "0", "9", "B", "/", "+",
      "-", "CR", "DB", "E", "N", "G", "$", ",", "1", "." };

  int kind;
  int length;
  PictureElement next;

  PictureElement(int kind, int length) {
    this.kind = kind;
    this.length = length;
  }

  /** Chains another element (and those after it) at the end of this picture. */
  void append(PictureElement element) {
    PictureElement last = this;
    while (last.next != null)
      last = last.next;
    last.next = element;
  }

  private boolean has(int k) {
    for (PictureElement e = this; e != null; e = e.next)
      if (e.kind == k)
        return true;
    return false;
  }

  private boolean isText() {
    return has(ALPHANUMERIC) || has(ALPHABETIC) || has(NATIONAL) || has(DBCS) || has(BOOLEAN);
  }

  /** Digit positions, those before the point and the fraction ones. */
  private int digits(boolean fractionOnly) {
    int n = 0;
    boolean afterPoint = false;
    for (PictureElement e = this; e != null; e = e.next) {
      if (e.kind == POINT || e.kind == PERIOD)
        afterPoint = true;
      else if ((e.kind == DIGIT || e.kind == ZERO_SUPPRESS || e.kind == ASTERISK) && (afterPoint || !fractionOnly))
        n += e.length;
      else if ((e.kind == PLUS || e.kind == MINUS || e.kind == CURRENCY) && e.length > 1
          && (afterPoint || !fractionOnly))
        n += e.length - 1;
    }
    return n;
  }

  /** The characters the item takes as DISPLAY. */
  int sumLength(CobolField field) {
    int n = 0;
    for (PictureElement e = this; e != null; e = e.next) {
      switch (e.kind) {
      case POINT:
      case SCALING:
        break;
      case SIGN:
        if ((field.signFlags & 4) != 0)
          n++;
        break;
      case CREDIT:
      case DEBIT:
      case NATIONAL:
      case DBCS:
        n += 2 * e.length;
        break;
      default:
        n += e.length;
      }
    }
    return n;
  }

  private static int binaryBytes(int digits) {
    return digits <= 4 ? 2 : digits <= 9 ? 4 : 8;
  }

  /** The bytes of the smallest unsigned binary that holds every value of the digits. */
  private static int minimalBytes(int digits) {
    BigDecimal max = BigDecimal.TEN.pow(digits);
    int n = 1;
    while (BigDecimal.valueOf(256).pow(n).compareTo(max) < 0)
      n++;
    return n;
  }

  /** The bytes the item takes in its usage. */
  int storageSize(CobolField field) {
    int d = digits(false);
    switch (field.usage) {
    case 5:
    case 15:
      if ((field.signFlags & 4) != 0)
        return (d + 1) / 2 + 1;
      if (kind == SIGN || (field.flags & 4) != 0)
        return (d + 2) / 2;
      return (d + 1) / 2;
    case 22:
      return d + (kind == SIGN ? 1 : 0);
    case 23:
      return (d + 1) / 2;
    case 17:
    case 21:
      return minimalBytes(d);
    case 1:
    case 2:
    case 6:
    case 7:
    case 8:
      return binaryBytes(d);
    default:
      return sumLength(field);
    }
  }

  /** The SQL type of the item's values. */
  int resolveType(CobolField field) {
    if (isText() || digits(false) == 0)
      return Types.VARCHAR;
    if (digits(true) > 0 || has(SCALING) || has(EXPONENT))
      return Types.DECIMAL;
    return digits(false) <= 9 ? Types.INTEGER : digits(false) <= 18 ? Types.BIGINT : Types.DECIMAL;
  }

  /** The digits after the point; P positions before the first digit add to them. */
  int sumFractionLength(CobolField field) {
    int scaling = 0;
    for (PictureElement e = this; e != null && e.kind != DIGIT; e = e.next)
      if (e.kind == SCALING)
        scaling += e.length;
    return digits(true) + (scaling > 0 ? digits(false) + scaling : 0);
  }

  /** Writes the empty value of the item: zero for a number, blanks for text. */
  void fillBytes(byte[] buf, int off, CobolField field, String encoding) throws SQLException {
    int size = field.getByteLength() / field.occursTimes;
    ByteBuilder text = new ByteBuilder(size);
    if (isText() || digits(false) == 0) {
      text.insert(0, (byte) ' ', size);
    } else {
      text.write(new byte[] { '0' });
      formatOutput(field, text, 0, false);
    }
    for (int i = 0; i < size && i < text.length(); i++) {
      byte b = text.byteAt(i);
      buf[off + i] = "EBCDIC".equals(encoding) ? CobolSyntax.ASCII_TO_EBCDIC[b & 0xFF] : b;
    }
  }

  /** The number text (digits, optional point) as an exponent form of the given length. */
  static Object formatExponent(CharBuilder buf, int length, int scale, String text) {
    String s = String.format(java.util.Locale.ROOT, "%." + Math.max(scale, 0) + "E", new BigDecimal(text));
    s = "+" + s;
    if (s.length() > length)
      s = s.substring(0, length);
    buf.setLength(0);
    buf.append(s);
    while (buf.length() < length)
      buf.append(' ');
    return buf.toString();
  }

  /** The digit that an overpunched or plain digit character carries, or -1. */
  static int overpunchDigit(char c) {
    if (c >= '0' && c <= '9')
      return c - '0';
    if (c == '{' || c == '}')
      return 0;
    if (c >= 'A' && c <= 'I')
      return c - 'A' + 1;
    if (c >= 'J' && c <= 'R')
      return c - 'J' + 1;
    if (c >= 'p' && c <= 'y')
      return c - 'p';
    return -1;
  }

  private static boolean overpunchNegative(char c) {
    return c == '}' || (c >= 'J' && c <= 'R') || (c >= 'p' && c <= 'y');
  }

  /** A digit with a negative sign punched in: IBM style ({}J-R) with flags bit 4, else p to y. */
  private static byte negativeDigit(int digit, CobolField field) {
    if ((field.flags & 4) != 0)
      return (byte) (digit == 0 ? '}' : 'J' + digit - 1);
    return (byte) ('p' + digit);
  }

  /**
   * Formats the number text in buf (the magnitude: digits and an optional point) into the
   * item's characters, in place from offset.
   */
  void formatOutput(CobolField field, ByteBuilder buf, int offset, boolean isNegative) throws SQLException {
    String text = new String(buf.getBytes(), offset, buf.length() - offset, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
    buf.setLength(offset);
    if (has(EXPONENT)) {
      String s = (isNegative ? "-" : "+") + (text.startsWith("+") ? text.substring(1) : text);
      int n = sumLength(field);
      for (int i = 0; i < n; i++)
        buf.write(new byte[] { (byte) (i < s.length() ? s.charAt(i) : ' ') });
      return;
    }
    int point = text.indexOf('.');
    String intPart = point < 0 ? text : text.substring(0, point);
    String fracPart = point < 0 ? "" : text.substring(point + 1);
    int intDigits = digits(false) - digits(true);
    int fracDigits = digits(true);
    if (intPart.replaceFirst("^0+", "").length() > intDigits)
      throw SQLState.SQLException(text + " can't format to " + this, 139264);
    StringBuilder ints = new StringBuilder(intPart);
    while (ints.length() < intDigits)
      ints.insert(0, '0');
    String digitsText = ints.substring(ints.length() - intDigits) + (fracPart + repeat('0', fracDigits)).substring(0, fracDigits);
    boolean edited = has(ZERO_SUPPRESS) || has(ASTERISK) || has(PERIOD) || has(COMMA) || has(PLUS) || has(MINUS)
        || has(CREDIT) || has(DEBIT) || has(CURRENCY) || has(BLANK) || has(ZERO) || has(SLASH);
    if (!edited) {
      byte[] out = digitsText.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
      boolean separate = (field.signFlags & 4) != 0;
      boolean leading = (field.signFlags & 1) != 0;
      if (kind == SIGN && !separate && isNegative && out.length > 0) {
        int at = leading ? 0 : out.length - 1;
        out[at] = negativeDigit(out[at] - '0', field);
      }
      if (kind == SIGN && separate && leading)
        buf.write(new byte[] { (byte) (isNegative ? '-' : '+') });
      buf.write(out);
      if (kind == SIGN && separate && !leading)
        buf.write(new byte[] { (byte) (isNegative ? '-' : '+') });
      return;
    }
    buf.write(edit(digitsText, isNegative).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
  }

  private static String repeat(char c, int n) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++)
      sb.append(c);
    return sb.toString();
  }

  /** Edits the digits (integer then fraction positions) by the picture's editing symbols. */
  private String edit(String digitsText, boolean isNegative) {
    StringBuilder out = new StringBuilder();
    int d = 0;
    boolean significant = false;
    boolean signWritten = false;
    boolean afterPoint = false;
    for (PictureElement e = this; e != null; e = e.next) {
      boolean floating = (e.kind == PLUS || e.kind == MINUS || e.kind == CURRENCY) && e.length > 1;
      for (int i = 0; i < e.length; i++) {
        switch (e.kind) {
        case DIGIT:
          significant = true;
          out.append(digitsText.charAt(d++));
          break;
        case ZERO_SUPPRESS:
        case ASTERISK: {
          char c = digitsText.charAt(d++);
          if (c != '0' || afterPoint)
            significant = true;
          out.append(significant ? c : e.kind == ASTERISK ? '*' : ' ');
          break;
        }
        case PLUS:
        case MINUS:
        case CURRENCY: {
          char symbol = e.kind == CURRENCY ? '$' : isNegative ? '-' : e.kind == PLUS ? '+' : ' ';
          if (!floating || i == 0 && digitsText.length() == d) {
            out.append(symbol);
            break;
          }
          if (i == 0) {
            out.append(' ');
            break;
          }
          char c = digitsText.charAt(d++);
          if (!significant && c != '0') {
            significant = true;
            out.setCharAt(out.length() - 1, symbol);
            signWritten = true;
          }
          out.append(significant ? c : ' ');
          break;
        }
        case PERIOD:
          afterPoint = true;
          out.append('.');
          break;
        case POINT:
          afterPoint = true;
          break;
        case COMMA:
          out.append(significant ? ',' : ' ');
          break;
        case BLANK:
          out.append(' ');
          break;
        case ZERO:
          out.append('0');
          break;
        case SLASH:
          out.append('/');
          break;
        case CREDIT:
          out.append(isNegative ? "CR" : "  ");
          break;
        case DEBIT:
          out.append(isNegative ? "DB" : "  ");
          break;
        default:
          break;
        }
      }
      if (floating && !signWritten && !significant) {
        int at = out.length() - 1;
        out.setCharAt(at, e.kind == CURRENCY ? '$' : isNegative ? '-' : e.kind == PLUS ? '+' : ' ');
      }
    }
    return out.toString();
  }

  /**
   * Reads the item's characters in buf from offset back into number text: digits, a point where
   * the picture has one, and a leading minus. Text items are left as they are.
   */
  void validateInput(CobolField field, CharBuilder buf, int offset) throws SQLException {
    if (isText() || digits(false) == 0 || has(EXPONENT))
      return;
    String chars = new String(buf.getChars(), offset, buf.length() - offset);
    StringBuilder number = new StringBuilder();
    boolean negative = false;
    int pos = 0;
    boolean separate = (field.signFlags & 4) != 0;
    boolean leading = (field.signFlags & 1) != 0;
    if (kind == SIGN && separate && leading && chars.length() > 0)
      negative = chars.charAt(pos++) == '-';
    for (PictureElement e = this; e != null; e = e.next) {
      boolean floating = (e.kind == PLUS || e.kind == MINUS || e.kind == CURRENCY) && e.length > 1;
      for (int i = 0; i < e.length && pos <= chars.length(); i++) {
        char c = pos < chars.length() ? chars.charAt(pos) : ' ';
        switch (e.kind) {
        case DIGIT:
        case ZERO_SUPPRESS:
        case ASTERISK: {
          int digit = overpunchDigit(c);
          if (digit < 0 && c != ' ' && c != '*')
            throw SQLState.SQLException("\"" + chars + "\" isn't a number of PIC " + this, 139264);
          if (overpunchNegative(c))
            negative = true;
          number.append((char) ('0' + Math.max(digit, 0)));
          pos++;
          break;
        }
        case PLUS:
        case MINUS:
        case CURRENCY:
          if (c == '-')
            negative = true;
          if (floating && i > 0)
            number.append(c >= '0' && c <= '9' ? c : '0');
          pos++;
          break;
        case PERIOD:
        case POINT:
          number.append('.');
          if (e.kind == PERIOD)
            pos++;
          break;
        case CREDIT:
        case DEBIT:
          if (c == 'C' || c == 'D')
            negative = true;
          pos += 2;
          break;
        case SIGN:
        case SCALING:
          break;
        default:
          pos++;
          break;
        }
      }
    }
    if (kind == SIGN && separate && !leading && pos < chars.length())
      negative = chars.charAt(pos) == '-';
    buf.setLength(offset);
    if (negative)
      buf.append('-');
    buf.append(number.toString());
  }

  /** Whether the bytes of a numeric item look like ASCII or EBCDIC digits; null if neither. */
  String detectCharset(byte[] buf, int off, CobolField field) {
    int n = Math.min(field.getByteLength(), buf.length - off);
    boolean ascii = n > 0, ebcdic = n > 0;
    for (int i = 0; i < n; i++) {
      int b = buf[off + i] & 0xFF;
      ascii &= b >= '0' && b <= '9' || b == ' ';
      ebcdic &= b >= 0xF0 && b <= 0xF9 || b == 0x40;
    }
    return ascii ? "ISO8859_1" : ebcdic ? "EBCDIC" : null;
  }

  /** Writes the picture string, e.g. S9(5)V99. */
  void writePicture(CharBuilder buf) {
    for (PictureElement e = this; e != null; e = e.next) {
      buf.append(SYMBOLS[e.kind]);
      if (e.length > 1)
        buf.append("(" + e.length + ")");
    }
  }

  public String toString() {
    CharBuilder buf = new CharBuilder();
    writePicture(buf);
    return buf.toString();
  }
}
