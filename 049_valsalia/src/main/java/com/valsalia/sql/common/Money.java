/*
 * Holds a fixed-point amount as a long scaled by 10000, so 12345 stands for 1.2345. toString
 * prints the amount in base 10 with four decimal places. The Number conversions divide by 10000
 * and truncate toward zero, and compareTo orders amounts by the scaled long. Serialization writes
 * and reads only that long.
 */
package com.valsalia.sql.common;

import java.io.IOException;

public final class Money extends Number implements Comparable  {
	private static final long SERIAL_VERSION = 2L;
	private long value;// scaled by 10000
	
	/**
	 * The argument is taken as already scaled, so new Money(15000) is 1.5.
	 */
	public Money(long unscaledValue) {
        value = unscaledValue;
    }
	
	public long getValue(){
		return value;
	}

    public final String toString() {
        return format(value,10,4);
    }
    
    
    /**
     * format looks up characters here by digit value, so a radix can be at most 36.
     */
    final static char[] DIGITS = {
        '0' , '1' , '2' , '3' , '4' , '5' ,
        '6' , '7' , '8' , '9' , 'a' , 'b' ,
        'c' , 'd' , 'e' , 'f' , 'g' , 'h' ,
        'i' , 'j' , 'k' , 'l' , 'm' , 'n' ,
        'o' , 'p' , 'q' , 'r' , 's' , 't' ,
        'u' , 'v' , 'w' , 'x' , 'y' , 'z'
    };

    /**
     * Works on the negative of the value, so Long.MIN_VALUE needs no overflowing negation. Digits
     * are filled from the right end of buf, and '.' is inserted after scale fraction digits.
     */
    private final static String format(long value,int radix,int scale )
    {
        // 66 chars leaves room for 19 digits, the point, a leading "0." and a sign.
        int size = 65+1;
        long i = value;

        final boolean negative = (i<0);
        if ( !negative )
        	i = -i;

        char[] buf = new char[size];
        
        int charPos = size - 1;
        final int pointPos = charPos - scale;
        while ( i <= -radix ) {
        	// Because i is never positive here, -(i % radix) is the lowest digit, from 0 to
        	// radix-1.
        	buf[charPos--] = DIGITS[(int)(-(i % radix))];
        	if(charPos == pointPos) buf[charPos--] = '.';
            i /= radix;
        }
        // Writes the most significant digit. For 12345 the loop wrote 5, 4, 3, '.', 2, and this
        // line writes 1.
        buf[charPos] = DIGITS[(int)(-i)];
        
        if(charPos > pointPos && value != 0){// no integer digits: pad with zeros and prefix "0."
        	for(charPos--;charPos > pointPos;) buf[charPos--] = '0';
        	buf[charPos--] = '.';
        	buf[charPos] = '0';
        }
        
        if ( negative )
        	buf[--charPos] = '-';
        
        // Trims trailing fraction zeros, and the width check below restores four places. For
        // example, 10000 first trims to "1." and then prints as "1.0000".
        if(charPos < pointPos){
        	int newCharPos = size - 1;
        	while(newCharPos > pointPos && buf[newCharPos] == '0') newCharPos--;
        	if(newCharPos != pointPos) newCharPos++;
        	size = newCharPos;
        }

        if(size - pointPos < 5) size = pointPos + 5;//保留4位小数
        
        // Zero skips the padding and trimming and comes out as "0". Other examples: -12345 gives
        // "-1.2345" and 5 gives "0.0005".
        return new String(buf, charPos, size - charPos);
    }
    
    public byte byteValue() {
        // Integer division truncates toward zero, so -15000 gives -1, and the narrowing cast then
        // keeps the low bits.
        return (byte)(value / 10000);
    }

    public double doubleValue() {
        return (double)value / 10000;
    }

    public float floatValue() {
        return (float)doubleValue();
    }

    public int intValue() {
        return (int)(value / 10000);
    }

    public long longValue() {
        return value / 10000;
    }

    public short shortValue() {
        return (short)(value / 10000);
    }
	
	
	/**
	 * Throws ClassCastException when the argument is not a Money.
	 */
	public int compareTo(Object o) {
        return compareWith((Money)o);
    }

    /**
     * Compares this {@code Money} object to another one.
     *
     * @param   that  the {@code Money} to be compared.
     * @return  {@code 0} if both values are equal, {@code -1} if this
     *          value is less and {@code 1} if it is greater.
     */
    private int compareWith(Money that) {
        return (value < that.value
                    ? -1
                    : (value == that.value ? 0 : 1));
    }

    /**
     * Serializable method.
     */
    private void writeObject(java.io.ObjectOutputStream s) throws IOException
    {
        s.writeLong(value);
    }

    /**
     * Serializable method.
     */
    private void readObject(java.io.ObjectInputStream s) throws IOException 
    {
        value = s.readLong(); 
    }
}
