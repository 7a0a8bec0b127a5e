package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Currency value held as a long scaled by 10000.
 */
public final class Money
    extends Number
    implements Comparable {

  private long value;

  public Money(long value) {
    this.value = value;
  }

  public long getValue() {
    return this.value;
  }

  /**
   * Always renders four decimal places, e.g. 12345 prints as "1.2345" and 5 prints as "0.0005".
   */
  public final String toString() {
    return formatValue(value, 10, 4);
  }

  static final char[] DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
      'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
      'u', 'v', 'w', 'x', 'y', 'z'
  };

  /**
   * Formats a value scaled by radix^scale as a decimal string.
   */
  private static final String formatValue(long value, int radix, int scale) {
    int end = 66;
    long i = value;
    boolean negative = i < 0;

    // Digits are taken from the negative side, so Long.MIN_VALUE needs no negation that would
    // overflow.
    if (!negative) {
      i = -i;
    }

    char buf[] = new char[end];
    int charPos = end - 1;
    int bound = charPos - scale;

    while (i <= (-radix)) {
      buf[charPos--] = DIGITS[ (int) (-(i % radix))];
      if (charPos == bound) {
        buf[charPos--] = '.';
      }
      i = i / radix;
    }

    buf[charPos] = DIGITS[ -(int) i];

    // Handles values smaller than one unit by padding zeros up to the decimal point and adding a
    // leading "0". Zero skips this and prints as "0".
    if (charPos > bound && value != 0) {
      charPos--;
      while (charPos > bound) {
        buf[charPos--] = '0';
      }
      buf[charPos--] = '.';
      buf[charPos] = '0';
    }

    if (negative) {
      buf[--charPos] = '-';
    }

    if (charPos < bound) {
      end--;

      while (end > bound && buf[end] == '0') {
        end--;
      }

      if (end != bound) {
        end++;
      }
    }

    // Extends the result back to the dot plus four digits. For example, 12340 is trimmed to
    // "1.234" and then restored to "1.2340".
    if ( (end - bound) < 5) {
      end = bound + 5;
    }
    return new String(buf, charPos, (end - charPos));
  }

  /**
   * Integer conversions divide by 10000 and truncate toward zero, e.g. -15000 gives -1. The
   * narrowing casts wrap for large values.
   */
  public byte byteValue() {
    return (byte) (value / 10000);
  }

  public double doubleValue() {
    return value / 10000.0;
  }

  public float floatValue() {
    return (float) doubleValue();
  }

  public int intValue() {
    return (int) (value / 10000);
  }

  public long longValue() {
    return (value / 10000);
  }

  public short shortValue() {
    return (short) (value / 10000);
  }

  public int compareTo(Object arg) {
    return compareMoney( (Money) arg);
  }

  private int compareMoney(Money arg) {
    return (this.value < arg.value ? -1 : (this.value == arg.value ? 0 : 1));
  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    s.writeLong(value);
  }

  private void readObject(ObjectInputStream s) throws IOException {
    this.value = s.readLong();
  }

}
