/*
 * A fixed-point number stored as a long holding the value times 10000, that is, with four decimal
 * places. The Number conversions divide that long back down, and toString formats it through
 * formatDigits in base 10 with a point before the last four digits.
 */
package com.valsalia.expression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ScaledDecimal extends Number implements Comparable {
    private long scaled;
    static final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
                                 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
                                 'u', 'v', 'w', 'x', 'y', 'z'
    };

    public ScaledDecimal(long scaledValue) {
        scaled = scaledValue;
    }

    public byte byteValue() {
        // Integer conversions divide by 10000 and truncate toward zero, so 12345 gives 1 and
        // -15000 gives -1, then narrow to the target type.
        return (byte)(scaled / 10000L);
    }

    private int compareScaled(ScaledDecimal other) {
        return this.scaled < other.scaled ? -1 : (this.scaled == other.scaled ? 0 : 1);
    }

    public int compareTo(Object other) {
        // Compares by the scaled long; an argument that is not a ScaledDecimal throws
        // ClassCastException.
        return compareScaled((ScaledDecimal)other);
    }

    public double doubleValue() {
        return ((double)scaled) / 10000;
    }

    public float floatValue() {
        return (float)doubleValue();
    }

    public long getScaled() {
        return scaled;
    }

    public int intValue() {
        return (int)(scaled / 10000L);
    }

    public long longValue() {
        return (scaled / 10000L);
    }

    private void readScaled(ObjectInputStream in) throws IOException {
        scaled = in.readLong();
    }

    public short shortValue() {
        return (short)(scaled / 10000L);
    }

    public final String toString() {
        return formatDigits(scaled, 10, 4);
    }

    private static final String formatDigits(long i, int radix, int scale) {
        // Leaves room for every digit of a long plus a sign and a point; digits fill the buffer
        // from its right end.
        int charPos = 64 + 2;
        int negative = i >= 0 ? 0 : 1;
        if (negative == 0) {
            i = -i;
        }
        char[] buf = new char[charPos];
        charPos--;
        // decPos is where the point goes, four places in from the right. The loop therefore always
        // emits the four fractional digits and a leading digit, so 5 becomes 0.0005 and -5 becomes
        // -0.0005.
        int decPos = charPos - scale;
        // digits are produced from a non-positive value, so the minimum long is handled too
        while (i <= -radix || charPos >= decPos) {
            buf[charPos--] = digits[(int)(-(i % radix))];
            i = i / radix;
            if (charPos == decPos) {
                buf[charPos--] = '.';
            }
        }
        // Trace for 12345: the loop writes 5, 4, 3, 2 and the point, leaving -1, which this line
        // writes as 1, giving 1.2345.
        buf[charPos] = digits[(int)(-i)];
        if (negative != 0) {
            buf[--charPos] = '-';
        }
        if (charPos < decPos) {
            // Trailing zeros of the fraction are trimmed, and if all four are zero the point is
            // dropped too, so 10000 prints 1 and 15000 prints 1.5.
            int last = buf.length - 1;
            for (; last > decPos && buf[last] == '0'; last = last - 1) {
            }
            if (last != decPos) {
                last = last + 1;
            }
            return new String(buf, charPos, last - charPos);
        } else {
            return new String(buf, charPos, buf.length - charPos);
        }
    }

    private void writeScaled(ObjectOutputStream out) throws IOException {
        out.writeLong(scaled);
    }
}
