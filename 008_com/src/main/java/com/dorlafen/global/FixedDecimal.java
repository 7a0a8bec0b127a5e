package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Fixed-point number stored in raw as the value times 10000, so raw 12345 means 1.2345. Only raw
 * is serialized, as one long.
 */
public final class FixedDecimal extends Number implements Comparable
{
    private transient long raw;
    static final char[] DIGITS = {
	'0', '1', '2', '3', '4', '5',
	'6', '7', '8', '9', 'a', 'b',
	'c', 'd', 'e', 'f', 'g', 'h',
	'i', 'j', 'k', 'l', 'm', 'n',
	'o', 'p', 'q', 'r', 's', 't',
	'u', 'v', 'w', 'x', 'y', 'z'
    };

    private static final long BINARY_RADIX = 2;
    
    public FixedDecimal(long val)
    {
        raw = val;
    }

    public long getRaw()
    {
        return raw;
    }

    @Override
    public final String toString()
    {
        // Always prints four decimals: 12345 gives "1.2345", 15000 gives "1.5000", 5 gives
        // "0.0005", -12345 gives "-1.2345", and 0 gives "0".
        return formatFixed(raw, 10, 4);
    }

    // Formats val in the given radix with ndec digits after the decimal point
    private static final String formatFixed(long val, int radix, int ndec)
    {
	long i = val;
	int neg = i<0?1:0;

	// Positive values are negated so the digit loop runs on negatives, where Long.MIN_VALUE does
	// not overflow.
	if(neg == 0)
	{
	    i = -i;
	}
	    
	// 66 chars hold 64 binary digits plus a sign and a point.
	final char[]  buf = new char[66];
	int charPos = 65;
	long negradix = -radix;
	int decpt = charPos-ndec;

	while (i <= negradix) 
	{
	    buf[charPos--] = DIGITS[(int)(-(i % radix))];
	    i = i/radix;

	    if(charPos == decpt)
		buf[charPos--] = '.';
        }
	buf[charPos] = DIGITS[(int) (-i)];

	// A value below 1 is padded with zeros up to the point and gets a leading "0". Zero skips this
	// and prints "0".
	if(charPos > decpt && val != 0)
	{
	    for(--charPos; charPos > decpt;)
		buf[charPos--] = '0';

	    buf[charPos--] = '.';
	    buf[charPos] = '0';
	}
	if (neg != 0)
	    buf[--charPos] = '-';

	int ep = 66;
	// Trailing zeros are trimmed here, and the check below pads the result back to ndec decimals.
	if(charPos < decpt) 
	{
	    for(--ep; ep > decpt && buf[ep] == '0'; ep--)
		;
		
	    if(ep != decpt)
		ep++;
	}

	if(ep-decpt <= ndec)
	    ep = decpt + ndec + 1;

	return new String(buf, charPos, ep-charPos);
    }

	/**
     * Returns the value of the specified number as a <code>byte</code>.
     *
     * @return  the numeric value represented by this object after conversion
     *		to type <code>byte</code>.
     */
    @Override
    public byte byteValue()
    {
        // The narrowing methods divide by 10000, truncating toward zero (-15000 gives -1), and
        // then cast, so byte and short wrap.
        return ((byte) (raw/10000));
    }

    /**
     * Returns the value of the specified number as a <code>double</code>.
     *
     * @return  the numeric value represented by this object after conversion
     *		to type <code>double</code>.
     */
    @Override
    public double doubleValue()
    {
        return ((raw/10000.0));
    }

    /**
     * Returns the value of the specified number as a <code>float</code>.
     *
     * @return  the numeric value represented by this object after conversion
     *		to type <code>float</code>.
     */
    @Override
    public float floatValue()
    {
        return (float)doubleValue();
    }

    /**
     * Returns the value of the specified number as a <code>int</code>.
     *
     * @return  the numeric value represented by this object after conversion
     *		to type <code>int</code>.
     */
    @Override
    public int intValue()
    {
        return ((int) (raw/10000));
    }

    /**
     * Returns the value of the specified number as a <code>long</code>.
     *
     * @return  the numeric value represented by this object after conversion
     *		to type <code>long</code>.
     */
    @Override
    public long longValue()
    {
        return (raw/10000);
    }

    /**
     * Returns the value of the specified number as a <code>short</code>.
     *
     * @return  the numeric value represented by this object after conversion
     *		to type <code>short</code>.
     */
    @Override
    public short shortValue()
    {
        return ((short) (raw/10000));
    }

    @Override
    public int compareTo(Object obj)
    {
	if(obj instanceof FixedDecimal)
	    return compareRaw((FixedDecimal)obj);

	// Other numbers are compared as doubles, and an argument that is not a Number throws
	// ClassCastException.
	double dd = doubleValue() - ((Number)obj).doubleValue();
	if(dd < 0)
	    return -1;
	if(dd == 0)
	    return 0;
	return 1;
    }

    private int compareRaw(FixedDecimal that)
    {
	return raw < that.raw ? -1 : (raw == that.raw ? 0 : 1);
    }

    private void writeObject(ObjectOutputStream oos)
	throws IOException
    {
	oos.writeLong(raw);
    }

    private void readObject(java.io.ObjectInputStream ois)
	throws java.io.IOException
    {
	raw = ois.readLong();
    }
}
