package com.valsalia.global;

/**
 * Growable character buffer for building strings. It is not synchronized.
 */
public final class CharArrayBuilder
{
	//~ Instance fields --------------------------------------------------------

	private char[]           chars;
	private int              count;

	//~ Constructors -----------------------------------------------------------

	/**
	 * Constructs a string builder with no characters in it and an
	 * initial capacity of 16 characters.
	 */
	public CharArrayBuilder()
	{
		this(16);
	}

	/**
	 * Constructs a string builder with no characters in it and an
	 * initial capacity specified by the <code>length</code> argument.
	 *
	 * @param length  the initial capacity.
	 *
	 * @exception NegativeArraySizeException  if the <code>length</code>
	 *               argument is less than <tt>0</tt>.
	 */
	public CharArrayBuilder(int length)
	{
		chars = new char[length];
	}

	/**
	 * Constructs a string builder so it contains the same characters
	 * as the <code>String</code> argument plus enough more to have
	 * an initial capacity specified by the following argument.
	 *
	 * @param str   the <code>String</code> to copy.
	 */
	public CharArrayBuilder(String str)
	{
		this(str.length() + 16);
		append(str);
	}

	//~ Methods ----------------------------------------------------------------

	/**
	 * Returns the length (character count) of this string builder.
	 *
	 * @return  the length of the sequence of characters in this string
	 *          builder.
	 */
	public int length()
	{
		return count;
	}

	/**
	 * The capacity and length are used in concert to provide
	 * quick access and updates for string building.
	 *
	 * @param minumumCapacity the minimum desired capacity.
	 */
	private void ensureCapacity(int minumumCapacity)
	{
		// Grows to twice the old capacity plus 2, or to the requested size if that is larger; e.g.
		// 16 grows to 34. An int overflow is capped at Integer.MAX_VALUE. This always reallocates,
		// so callers invoke it only when the array is too small.
		int newCapacity = (chars.length + 1) * 2;

		if (newCapacity < 0)
		{
			newCapacity = Integer.MAX_VALUE;
		}
		else if (minumumCapacity > newCapacity)
		{
			newCapacity = minumumCapacity;
		}
		char[] oldChars = chars;
		chars = new char[newCapacity];
		System.arraycopy(oldChars, 0, chars, 0, count);
	}

	/**
	 * Sets the length of the character sequence. The sequence is
	 * changed to a new character sequence whose length is specified by
	 * the argument. For every nonnegative index <i>k</i> less than
	 * <code>newLength</code>, the character at index <i>k</i> in the new
	 * character sequence is the same as the character at index <i>k</i> in
	 * the old sequence if <i>k</i> is less than the length of the old
	 * character sequence; otherwise, it is the null character.
	 *
	 * @param   newLength   the new length.
	 * @exception StringIndexOutOfBoundsException  if the
	 *               <code>newLength</code> argument is negative.
	 */
	public void setLength(int newLength)
	{
		if (newLength < 0)
		{
			throw new StringIndexOutOfBoundsException(newLength);
		}

		if (newLength > chars.length)
		{
			ensureCapacity(newLength);
		}

		if (count < newLength)
		{
			for (; count < newLength; count++)
			{
				chars[count] = '\0';
			}
		}
		else
		{
			// Shrinking only lowers count; the dropped chars stay in the array until overwritten.
			count = newLength;
		}
	}

	/**
	 * Appends the characters of the <code>String</code> argument to
	 * the sequence. A <code>null</code> argument is appended as
	 * <code>String.valueOf(s)</code>.
	 *
	 * @param   s   a <code>String</code>.
	 */
	public void append(String s)
	{
		// A null string is appended as the four characters "null".
		if (s == null) { s = String.valueOf(s); }
		int s_count = s.length();

		int newcount = count + s_count;
		if (newcount > chars.length)
		{
			ensureCapacity(newcount);
		}
		s.getChars(0, s_count, chars, count);
		count = newcount;
	}

	public void append(char[] s)
	{
		// A null array throws NullPointerException here.
		int s_count = s.length;

		int newcount = count + s_count;
		if (newcount > chars.length)
		{
			ensureCapacity(newcount);
		}

		System.arraycopy(s, 0, chars, count, s_count);
		count = newcount;
	}

	/**
	 * append
	 *
	 * @param s char[]
	 * @param offset int
	 * @param s_count int
	 */
	public void appendRange(char[] s, int offset, int s_count)
	{
		// A count of 0 or less appends nothing and never touches offset.
		if (s_count > 0)
		{
			int newcount = count + s_count;
			if (newcount > chars.length)
			{
				ensureCapacity(newcount);
			}
			System.arraycopy(s, offset, chars, count, s_count);
			count = newcount;
		}
	}

	/**
	 * Appends the string representation of the <code>char</code>
	 * argument to this sequence.
	 * <p>
	 * The argument is appended to the contents of this sequence.
	 * The length of this sequence increases by 1.
	 *
	 * @param   c   a <code>char</code>.
	 */
	public void appendChar(char c)
	{
		int newcount = count + 1;
		if (newcount > chars.length)
		{
			ensureCapacity(newcount);
		}
		chars[count++] = c;
	}

	/**
	 * Inserts the second argument into this string builder.
	 *
	 * @param   offset   the offset to put the argument into.
	 * @param   s        a string.
	 * @exception StringIndexOutOfBoundsException  if the
	 *               specified offset is invalid.
	 */
	public void insert(int offset, String s)
	{
		if (offset < 0 || offset > count)
			throw new StringIndexOutOfBoundsException();
		if (s == null)
		{
			s = String.valueOf(s);
		}
		int s_count = s.length();

		int newcount = count + s_count;
		if (newcount > chars.length)
		{
			ensureCapacity(newcount);
		}
		// arraycopy handles the overlapping shift, moving the tail right by s_count before the
		// string is written into the gap.
		System.arraycopy(chars, offset, chars, offset + s_count,
						 count - offset);
		s.getChars(0, s_count, chars, offset);
		count = newcount;
	}

	/**
	 *  @param offset int
	 *  @param c char
	 */
	public void insertChar(int offset, char c)
	{
		// offset must lie in 0..count; a value outside that range makes the arraycopy below throw.
		int newcount = count + 1;
		if (newcount > chars.length)
		{
			ensureCapacity(newcount);
		}
		System.arraycopy(chars, offset, chars, offset + 1, count - offset);
		chars[offset] = c;
		count = newcount;
	}

	/**
	 * clear
	 */
	public void clear()
	{
		// Capacity and old contents are kept; only the length is reset.
		count = 0;
	}

	/**
	 * Causes this character sequence to be replaced by the reverse of
	 * the sequence, char by char.
	 *
	 * Let <i>n</i> be the length of this character sequence just prior
	 * to execution of the <code>reverse</code> method. Then the
	 * character at index <i>k</i> in the new character sequence is
	 * equal to the character at index <i>n-k-1</i> in the old
	 * character sequence.
	 *
	 */
	public void reverse()
	{
		int n = count - 1;
		// Swaps pairs from the middle outward. With 0 or 1 chars the loop does not run, and with
		// an odd count the middle char stays put.
		for (int j = (n - 1) >> 1; j >= 0; --j)
		{
			char temp = chars[j];
			chars[j] = chars[n - j];
			chars[n - j] = temp;
		}
	}

	/**
	 * Converts to a string representing the data in this string builder.
	 */
	public String toString()
	{
		return new String(chars, 0, count);
	}

	/**
	 * hashCode
	 *
	 * @return int
	 */
	public int hashCode()
	{
		return ValueConverter.hashRange(chars, 0, count);
	}

	/**
	 * toCharArray
	 *
	 * @return char[]
	 */
	public char[] toCharArray()
	{
		return ArrayUtil.copyRange(chars, 0, count);
	}
}
