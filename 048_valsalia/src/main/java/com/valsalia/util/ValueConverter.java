/*
 * Converts loosely typed column values into the Java and JDBC types a caller asks for, and packs
 * or unpacks them in fixed-width byte slots. The get methods test the runtime type in a fixed
 * order and return a value already of the wanted type as it is. They map null to null, false or
 * zero, fall back to text through getString or toStringValue, and otherwise raise
 * SQLState.transferValueException. packValue and decodeValue mirror each other: packing encodes
 * numbers and dates so their bytes compare in value order, then complements key slots, and
 * decoding undoes the complement, then the encoding, before unpackValue rebuilds the object.
 */
package com.valsalia.util;

import com.valsalia.global.SQLState;
import com.valsalia.sql.ByteBlob;

import javax.sql.rowset.serial.SerialClob;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class ValueConverter
{
	private ValueConverter ()
	{
	}

	/**
	 * Returns byte[] input and null unchanged, reads an InputStream to its end, and copies a
	 * Blob's whole content. Anything else is encoded as text through getString with the enc
	 * charset name, so a getString failure propagates for types it does not cover.
	 */
	public static final byte[] getBytes (final Object x, final String enc) throws SQLException
	{
		if ((x instanceof byte[]) || x == null)
		{
			return (byte[]) x;
		}

		if (x instanceof char[])
		{
			return ByteCodec.charsToBytes ((char[]) x);
		}

		if (x instanceof InputStream)
		{
			try
			{
				// read all bytes in this InputStream.
				final ByteArrayOutputStream baos = new ByteArrayOutputStream (1024);
				final BufferedInputStream in = new BufferedInputStream ((InputStream) x);
				final byte[] buf = new byte[1024];
				int u;
				// read returns -1 only at end of stream, so the loop drains the stream fully; the
				// stream is consumed and is not closed here.
				while ((u = in.read (buf, 0, buf.length)) != -1)
				{
					baos.write (buf, 0, u);
				}
				return baos.toByteArray ();
			}
			catch (IOException e)
			{
				// The method declares only SQLException, so a read failure is reported as a
				// transfer exception instead of the IOException.
				throw SQLState.transferValueException (x, "a byte[] object");
			}
		}

		if (x instanceof Blob)
		{
			final Blob bl = (Blob) x;
			// JDBC Blob positions start at 1, and the length is cast to int, so the whole content
			// is read into one array.
			return bl.getBytes (1, (int) bl.length ());
		}

		return CharArrays.stringToBytes (getString (x, enc), enc);
	}

	/**
	 * Accepts Boolean, null (false), a one-byte array holding '1', '0' or NUL, a trimmed string
	 * equal to true or false in any case or to 1 or 0, and any Number. Every other value,
	 * including a longer byte array or a string such as "yes", ends in the transfer exception at
	 * the bottom.
	 */
	public static final boolean getBoolean (final Object x) throws SQLException
	{
		if (x instanceof Boolean)
		{
			return ((Boolean) x).booleanValue ();
		}

		if (x == null)
		{
			return false;
		}
		String str;
		int i;
		if (x instanceof byte[])
		{
			final byte[] b = (byte[]) x;
			if (b.length == 1)
			{
				if (b[0] == '1')
				{
					return true;
				}
				else if (b[0] == '0' || b[0] == '\0')
				{
					return false;
				}
			}
		}
		else if (x instanceof String)
		{
			str = x.toString ().trim ();
			if ("true".equalsIgnoreCase (str) || "1".equals (str))
			{
				return true;
			}
			else if ("false".equalsIgnoreCase (str) || "0".equals (str))
			{
				return false;
			}
		}
		else if (x instanceof Number)
		{
			str = x.toString ();
			// A number is true when its text contains any digit from 1 to 9: 0 and 0.0 give false,
			// while 0.5 and -3 give true.
			for (i = 0; i < str.length (); ++i)
			{
				final char ch = str.charAt (i);
				if (ch >= '1' && ch <= '9')
				{
					return true;
				}
			}
			return false;
		}
		throw SQLState.transferValueException (x, "a boolean value");
	}

	public static final Character getCharacter (final Object x) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof Character)
		{
			return (Character) x;
		}
		return new Character (getChar (x));
	}

	/**
	 * Converts null to the zero char. A String, StringBuffer or char[] converts only when it holds
	 * exactly one character; an empty or longer one throws.
	 */
	public static final char getChar (final Object x) throws SQLException
	{
		if (x == null)
		{
			return 0;
		}
		else if (x instanceof Character)
		{
			return ((Character) x).charValue ();
		}
		else if (x instanceof String || x instanceof StringBuffer)
		{
			final String str = x.toString ();
			if (str.length () == 1)
			{
				return str.charAt (0);
			}
		}
		else if (x instanceof char[])
		{
			final char[] s = (char[]) x;
			if (s.length == 1)
			{
				return s[0];
			}
		}
		else if (x instanceof Number)
		{
			// A Number is taken as an int truncated to 16 bits, so 65 gives 'A' and 65601 also
			// gives 'A'.
			return (char) ((Number) x).intValue ();
		}
		throw SQLState.transferValueException (x, "a char value");
	}

	public static final Date getDate (final Object x) throws SQLException
	{
		return getDate (x, null);
	}

	/**
	 * Passes null and java.sql.Date through and turns a Timestamp or Number into a Date from epoch
	 * milliseconds. Any other value is parsed from its toString, and the Calendar, when given, is
	 * handed to DateConverter for that parse only.
	 */
	public static final Date getDate (final Object x, final Calendar tz) throws SQLException
	{
		if (x == null || x instanceof Date)
		{
			return (Date) x;
		}
		else if (x instanceof Timestamp)
		{
			// Timestamp is a java.util.Date but not a java.sql.Date, so it needs this copy instead
			// of the cast above.
			return new Date (((Timestamp) x).getTime ());
		}
		else if (x instanceof Number)
		{
			return new Date (((Number) x).longValue ());
		}
		if (tz == null)
		{
			return DateConverter.parseSqlDateDefault (x.toString ());
		}
		return DateConverter.parseSqlDate (x.toString (), tz);
	}

	public static final Time getTime (final Object x) throws SQLException
	{
		return getTime (x, null);
	}

	/**
	 * Follows the same order as getDate, except that any java.util.Date, including java.sql.Date
	 * and Timestamp, is copied into a Time by its millisecond value.
	 */
	public static final Time getTime (final Object x, final Calendar tz) throws SQLException
	{
		if (x == null || x instanceof Time)
		{
			return (Time) x;
		}
		else if (x instanceof java.util.Date)
		{
			return new Time (((java.util.Date) x).getTime ());
		}
		else if (x instanceof Number)
		{
			return new Time (((Number) x).longValue ());
		}
		if (tz == null)
		{
			return DateConverter.parseSqlTimeDefault (x.toString ());
		}
		return DateConverter.parseSqlTime (x.toString (), tz);
	}

	public static final Timestamp getTimestamp (final Object x) throws SQLException
	{
		return getTimestamp (x, null);
	}

	/**
	 * Mirrors getTime: a Timestamp passes through, any other java.util.Date or a Number is read as
	 * epoch milliseconds, and text is parsed with or without the Calendar.
	 */
	public static final Timestamp getTimestamp (final Object x, final Calendar tz) throws SQLException
	{
		if (x == null || x instanceof Timestamp)
		{
			return (Timestamp) x;
		}
		else if (x instanceof java.util.Date)
		{
			return new Timestamp (((java.util.Date) x).getTime ());
		}
		else if (x instanceof Number)
		{
			return new Timestamp (((Number) x).longValue ());
		}
		if (tz == null)
		{
			return DateConverter.parseSqlTimestampDefault (x.toString ());
		}
		return DateConverter.parseSqlTimestamp (x.toString (), tz);
	}

	/**
	 * Returns any date object as it is and wraps a Number as a Timestamp of that many
	 * milliseconds. Other values are parsed from getString, so an unsupported type fails inside
	 * getString.
	 */
	public static final java.util.Date getUtilDate (final Object x, final String enc) throws SQLException
	{
		if (x == null || x instanceof java.sql.Date || x instanceof Time || x instanceof Timestamp
				|| x instanceof java.util.Date)
		{
			return (java.util.Date) x;
		}
		else if (x instanceof Number)
		{
			return new Timestamp (((Number) x).longValue ());
		}
		return DateConverter.parseDate (getString (x, enc));
	}

	public static final BigDecimal getBigDecimal (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}

		if (x instanceof BigDecimal)
		{
			return (BigDecimal) x;
		}
		else if (x instanceof BigInteger)
		{
			return new BigDecimal ((BigInteger) x);
		}
		// Values other than BigDecimal and BigInteger go through toStringValue, so true becomes 1
		// and a date becomes its epoch milliseconds before ByteCodec.parseDecimal reads the text.
		final BigDecimal d = ByteCodec.parseDecimal (toStringValue (x, enc));
		return d == null ? null : d;
	}

	/**
	 * Expects a non-null value, because the last branch trims getString's result and getString
	 * returns null for null. Every caller here tests for null first.
	 */
	private static final String toStringValue (final Object x, final String enc) throws SQLException
	{
		final String s;
		if (x instanceof Number)
		{
			s = x.toString ();
		}
		else if (x instanceof Boolean)
		{
			s = ((Boolean) x).booleanValue () ? "1" : "0";
		}
		else if (x instanceof java.util.Date)
		{
			// A date becomes its epoch milliseconds as decimal text, so the numeric getters read a
			// date as a millisecond count.
			s = ((java.util.Date) x).getTime () + "";
		}
		else
		{
			s = getString (x, enc).trim ();
		}
		return s;
	}

	/**
	 * Rounds half-even to the requested scale: 2.345 at scale 2 gives 2.34 and 2.355 gives 2.36. A
	 * BigDecimal already at that scale is returned unchanged.
	 */
	public static final BigDecimal getScaledBigDecimal (final Object x, final int scale, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}

		if (x instanceof BigDecimal)
		{
			final BigDecimal d = (BigDecimal) x;
			return scale == d.scale () ? d : d.setScale (scale, BigDecimal.ROUND_HALF_EVEN);
		}
		else if (x instanceof BigInteger)
		{
			return new BigDecimal ((BigInteger) x).setScale (scale, BigDecimal.ROUND_HALF_EVEN);
		}

		final BigDecimal d = ByteCodec.parseDecimal (toStringValue (x, enc));
		return d == null ? null : d.setScale (scale, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Number and null are handled before any text work. Text that trims to empty gives 0, and text
	 * that Double.parseDouble rejects ends in the transfer exception.
	 */
	public static final double getDouble (final Object x, final String enc) throws SQLException
	{
		if (x instanceof Number)
		{
			return ((Number) x).doubleValue ();
		}
		if (x == null)
		{
			return 0;
		}
		final String s = toStringValue (x, enc);
		if (s.length () == 0)
		{
			return 0;
		}
		try
		{
			return Double.parseDouble (s);
		}
		catch (NumberFormatException e)
		{
		}
		throw SQLState.transferValueException (x, "a double value");
	}

	public static final float getFloat (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return 0;
		}
		if (x instanceof Number)
		{
			return ((Number) x).floatValue ();
		}
		
		final String s = toStringValue (x, enc);
		if (s.length () == 0)
		{
			return 0;
		}
		
		try
		{
			return Float.parseFloat (s);
		}
		catch (NumberFormatException e)
		{
		}
		throw SQLState.transferValueException (x, "a float value");
	}

	/**
	 * Decides whether text needs a floating-point parse: 12 stays on the integer parser, while
	 * 12.5, 1e3 and 1E3 go through getDouble.
	 */
	private static final boolean hasDecimalPoint (final String s)
	{
		return s.indexOf (".") >= 0 || s.indexOf ("e") >= 0 || s.indexOf ("E") >= 0;
	}

	/**
	 * A Long outside the int range falls through to the transfer exception. Other Number types are
	 * narrowed by intValue without a range check, so a Double 3.9 gives 3.
	 */
	public static final int getInt (final Object x, final String enc) throws SQLException
	{
		if (x instanceof Number)
		{
			if (x instanceof Long)
			{
				final long v = ((Number) x).longValue ();
				if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE)
				{
					return (int) v;
				}
			}
			else
			{
				return ((Number) x).intValue ();
			}
		}
		else if (x == null)
		{
			return 0;
		}
		else
		{
			try
			{
				final String s = toStringValue (x, enc);
				if (s.length () == 0)
				{
					return 0;
				}

				// Integer text, already trimmed by toStringValue, is parsed exactly. A
				// NumberFormatException for text such as 99999999999 or abc is caught below and
				// becomes the transfer exception.
				if (!hasDecimalPoint (s))
				{
					return Integer.parseInt (s);
				}

				// Decimal text is parsed as a double, range checked, then truncated toward zero:
				// 12.7 gives 12 and -12.7 gives -12, while 3e9 is out of range and throws.
				final double u = getDouble (s, enc);
				if (u >= Integer.MIN_VALUE && u <= Integer.MAX_VALUE)
				{
					return (int) u;
				}
			}
			catch (final NumberFormatException e)
			{
			}
		}

		throw SQLState.transferValueException (x, "an int value");
	}

	/**
	 * Uses the same text rules as getInt with the long range. Any Number is narrowed by longValue
	 * without a check.
	 */
	public static final long getLong (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return 0;
		}

		if (x instanceof Number)
		{
			return ((Number) x).longValue ();
		}

		try
		{
			final String s = toStringValue (x, enc);
			if (s.length () == 0)
			{
				return 0;
			}

			if (!hasDecimalPoint (s))
			{
				return Long.parseLong (s);
			}

			final double u = getDouble (s, enc);
			if (u >= Long.MIN_VALUE && u <= Long.MAX_VALUE)
			{
				return (long) u;
			}
		}
		catch (final NumberFormatException e)
		{
		}
		throw SQLState.transferValueException (x, "a long value");
	}

	/**
	 * A Number is narrowed to int first and then range checked, so 40000 throws while 12.9 gives
	 * 12. Integer text that parseShort rejects, such as 40000, also throws.
	 */
	public static final short getShort (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return 0;
		}

		if (x instanceof Number)
		{
			final int i = ((Number) x).intValue ();
			if (i >= Short.MIN_VALUE && i <= Short.MAX_VALUE)
			{
				return (short) i;
			}
		}
		else
		{
			final String s = toStringValue (x, enc);
			if (s.length () == 0)
			{
				return 0;
			}

			if (!hasDecimalPoint (s))
			{
				try
				{
					return Short.parseShort (s);
				}
				catch (NumberFormatException e)
				{
				}
			}
			else
			{
				final double u = getDouble (s, enc);
				if (u >= Short.MIN_VALUE && u <= Short.MAX_VALUE)
				{
					return (short) u;
				}
			}
		}
		throw SQLState.transferValueException (x, "a short value");
	}

	/**
	 * Uses the same rules as getShort with the range -128 to 127; a Byte is returned directly.
	 */
	public static final byte getByte (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return 0;
		}

		if (x instanceof Byte)
		{
			return ((Byte) x).byteValue ();
		}

		if (x instanceof Number)
		{
			final int i = ((Number) x).intValue ();
			if (i >= Byte.MIN_VALUE && i <= Byte.MAX_VALUE)
			{
				return (byte) i;
			}
		}
		else
		{
			final String s = toStringValue (x, enc);
			if (s.length () == 0)
			{
				return 0;
			}

			if (!hasDecimalPoint (s))
			{
				try
				{
					return Byte.parseByte (s);
				}
				catch (NumberFormatException e)
				{
				}
			}
			else
			{
				final double u = getDouble (s, enc);
				if (u >= Byte.MIN_VALUE && u <= Byte.MAX_VALUE)
				{
					return (byte) u;
				}
			}
		}
		throw SQLState.transferValueException (x, "a byte value");
	}

	/**
	 * A byte[] is decoded with the enc charset name. Other values that are not char[] go through
	 * getString, so its type rules apply.
	 */
	public static final char[] getCharArray (final Object x, final String enc) throws SQLException
	{
		if (x == null || x instanceof char[])
		{
			return (char[]) x;
		}
		if (x instanceof byte[])
		{
			return CharArrays.bytesToChars ((byte[]) x, enc);
		}
		return getString (x, enc).toCharArray ();
	}

	/**
	 * Wraps the text form in a StringInputStream, and replaces a getString failure with a transfer
	 * exception naming an input stream.
	 */
	public static final InputStream getInputStream (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof InputStream)
		{
			return (InputStream) x;
		}
		try
		{
			return new StringInputStream (getString (x, enc));
		}
		catch (SQLException e)
		{
			throw SQLState.transferValueException (x, "an input stream");
		}
	}

	/**
	 * Supports String, char[], byte[] decoded with enc, the whole text of a Clob, and a Blob's
	 * bytes decoded with enc. StringBuffer, Boolean, Number and java.util.Date give their
	 * toString, and any other type throws.
	 */
	public static final String getString (final Object x, final String enc) throws SQLException
	{
		if (x == null || x instanceof String)
		{
			return (String) x;
		}
		else if (x instanceof char[])
		{
			final char[] c = (char[]) x;
			return new String (c);
		}
		else if (x instanceof byte[])
		{
			return CharArrays.bytesToString ((byte[]) x, enc);
		}
		else if (x instanceof Clob)
		{
			final Clob c = (Clob) x;
			// Clob positions start at 1, and the length is cast to int before the read.
			return c.getSubString (1, (int) c.length ());
		}
		else if (x instanceof Blob)
		{
			final Blob bl = (Blob) x;
			return CharArrays.bytesToString (bl.getBytes (1, (int) bl.length ()), enc);
		}
		else if (x instanceof StringBuffer || x instanceof Blob || x instanceof Clob || x instanceof Boolean
				|| x instanceof Number || x instanceof java.util.Date)
		{
			return x.toString ();
		}
		throw SQLState.transferValueException (x, "a string value");
	}

	/**
	 * Writes obj with Java serialization into a byte array. size is only the initial buffer
	 * capacity, and the buffer grows past it as needed.
	 */
	public static final byte[] serialize (final java.io.Serializable obj, final int size) throws SQLException
	{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;

		try
		{
			baos = new ByteArrayOutputStream (size);
			oos = new ObjectOutputStream (baos);
			oos.writeObject (obj);
			oos.flush ();
			baos.flush ();
			return baos.toByteArray ();
		}
		catch (IOException e)
		{
			throw SQLState.transferValueException (obj, "a byte[] object");
		}
		finally
		{
			// Close errors are swallowed, so they never replace the returned array or the transfer
			// exception.
			try
			{
				if (oos != null)
				{
					oos.close ();
				}
			}
			catch (IOException e1)
			{
			}

			try
			{
				if (baos != null)
				{
					baos.close ();
				}
			}
			catch (IOException e1)
			{
			}

		}
	}

	/**
	 * Reads back a Java-serialized object. The result is either that object or, when the bytes
	 * cannot be read as a serialization stream, the same byte array passed in, so callers must
	 * handle both.
	 */
	public static final Object deserialize (final byte[] b) throws SQLException
	{
		if (b == null)
		{
			return null;
		}

		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;

		try
		{
			bais = new ByteArrayInputStream (b);
			ois = new ObjectInputStream (bais);
			return ois.readObject ();
		}
		catch (ClassNotFoundException e)
		{
			// A stream that names a class which cannot be loaded is a hard error here, unlike
			// malformed bytes.
			throw SQLState.SQLException (
					"Class not found: " + e.toString () + " while reading serialized object",
					393216);
		}
		catch (IOException e)
		{
			// not a serialized object: hand back the raw bytes
			return b;
		}
		finally
		{
			try
			{
				if (ois != null)
				{
					ois.close ();
				}
			}
			catch (IOException e1)
			{
			}

			try
			{
				if (bais != null)
				{
					bais.close ();
				}
			}
			catch (IOException e1)
			{
			}

		}
	}

	/**
	 * An InputStream is returned as it is. Anything else is first turned into a byte array by
	 * getBytes, and a failure there becomes a transfer exception.
	 */
	public static final InputStream getByteArrayInputStream (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof InputStream)
		{
			return (InputStream) x;
		}
		try
		{
			return new ByteArrayInputStream (getBytes (x, enc));
		}
		catch (SQLException e)
		{
			throw SQLState.transferValueException (x, "an input stream");
		}
	}

	public static final InputStream getBinaryStream (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof InputStream)
		{
			return (InputStream) x;
		}
		try
		{
			// Text goes into a StringByteInputStream instead of through getBytes; all other values
			// take the getBytes path.
			if (x instanceof String || x instanceof StringBuffer)
			{
				return new StringByteInputStream (getString (x, enc));
			}
			return new ByteArrayInputStream (getBytes (x, enc));
		}
		catch (SQLException e)
		{
			throw SQLState.transferValueException (x, "an input stream");
		}
	}

	/**
	 * A Reader passes through and a char[] is read in place. Other values are read from their
	 * getString text.
	 */
	public static final Reader getReader (final Object x, String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof Reader)
		{
			return (Reader) x;
		}
		if (x instanceof char[])
		{
			return new CharArrayReader ((char[]) x);
		}
		try
		{
			return new StringReader (getString (x, enc));
		}
		catch (SQLException e)
		{
			throw SQLState.transferValueException (x, "a characterStream");
		}
	}

	public static final URL getURL (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof URL)
		{
			return (URL) x;
		}
		try
		{
			// Only a malformed URL is remapped; a getString failure for an unsupported type
			// propagates as it is.
			return new URL (getString (x, enc));
		}
		catch (MalformedURLException e)
		{
			throw SQLState.transferValueException (x, "a java.net.URL object");
		}
	}

	public static final Blob getBlob (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof Blob)
		{
			return (Blob) x;
		}
		try
		{
			// Values that are not a Blob are handed to ByteBlob with the enc name, and any
			// SQLException it raises is replaced by a transfer exception.
			return new ByteBlob (x, enc);
		}
		catch (SQLException e)
		{
			throw SQLState.transferValueException (x, "a java.sql.Blob object");
		}
	}

	public static final Clob getClob (final Object x, final String enc) throws SQLException
	{
		if (x == null)
		{
			return null;
		}
		if (x instanceof Clob)
		{
			return (Clob) x;
		}
		try
		{
			// The Clob is built from getCharArray, so byte arrays are decoded with enc first.
			return new SerialClob (getCharArray (x, enc));
		}
		catch (SQLException e)
		{
			throw SQLState.transferValueException (x, "a java.sql.Clob object");
		}
	}

	/**
	 * Decodes the slot b[off, off+length) in place. For a key slot each byte is first complemented
	 * (255 - b equals ~b for the unsigned byte), undoing packValue's last step, and then
	 * decodeByType reverses the type encoding. The buffer is changed, so a slot must be decoded
	 * only once.
	 */
	public static final Object decodeValue (final int type, final boolean key, final byte[] b, final int off, final int length, final String enc)
		throws SQLException
	{
		if (key)
		{
			for (int i = 0; i < length; ++i)
			{
				// Example: 0x00 becomes 0xFF, 0x80 becomes 0x7F and 0xFF becomes 0x00.
				b[off + i] = (byte) (255 - b[off + i]);
			}
		}
		return decodeByType (type, b, off, length, enc);
	}

	private static final Object decodeByType (final int type, final byte[] b, final int off, final int length, final String enc)
		throws SQLException
	{
		// undo the sign-bit encoding applied by packByType
		switch (type)
		{
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIME:
				// Integers and dates had their top bit toggled when packed, so toggling it again
				// restores the two's-complement value: 0x80000005 gives 5 and 0x7FFFFFFF gives -1.
				if ((b[off] & 0x80) != 0)
				{
					b[off] &= 0x07f;
				}
				else
				{
					b[off] |= 0x80;
				}
				break;

			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case 1112:
				// A set top bit marks a value that was non-negative when packed, so clearing it
				// restores the bits. A clear top bit marks a negative value whose whole slot was
				// complemented, so complementing again restores it, as 0x400FFFFFFFFFFFFF gives
				// back the bits of -1.0.
				if ((b[off] & 0x80) != 0)
				{
					b[off] &= 0x07f;
				}
				else
				{
					for (int i = 0; i < length; ++i)
					{
						b[off + i] ^= 0x0FF;
					}
				}
				break;

			default:
				break;
		}
		return unpackValue (type, b, off, length, enc);
	}

	/**
	 * Rebuilds an object from the raw layout without the order encoding. It reads what
	 * packValueNoFlip writes and what decodeByType leaves after undoing the packByType encoding.
	 */
	public static final Object unpackValue (final int type, final byte[] buf, final int pos, final int length, final String enc) throws SQLException
	{
		switch (type)
		{
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			{
				// trailing zero bytes are padding
				int n;
				for (n = length - 1; n >= 0; --n)
				{
					if (buf[pos + n] != 0)
					{
						break;
					}
				}
				// A slot of only zero bytes gives null instead of an empty string; for example
				// 'a','b',0,0 stops at n = 1 and decodes two bytes.
				return n < 0 ? null : CharArrays.bytesToString (buf, pos, n + 1, enc);
			}

			case Types.TIMESTAMP:
			case Types.TIME:
			case Types.DATE:
			case Types.BIGINT:
			{
				final long x = ByteCodec.readLongBE (buf, pos, length);
				switch (type)
				{
					case Types.DATE:
					{
						// Long.MIN_VALUE is what the pack methods store for a null date, time or
						// timestamp, so it reads back as null; BIGINT has no such marker and
						// returns it as a number.
						return x == Long.MIN_VALUE ? null : new Date (x);
					}
					case Types.TIME:
					{
						return x == Long.MIN_VALUE ? null : new Time (x);
					}
					case Types.TIMESTAMP:
					{
						return x == Long.MIN_VALUE ? null : new Timestamp (x);
					}
					case Types.BIGINT:
					{
						return new Long (x);
					}
					default:
					{
						break;
					}
				}
				break;
			}

			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			{
				return new Integer (ByteCodec.readIntBE (buf, pos, length));
			}

			case Types.BIT:
			{
				// A zero byte is null, '1' is TRUE and any other byte is FALSE, matching the 0,
				// '1' and '0' that the pack methods write.
				return (buf[pos] == 0) ? null : ((buf[pos] == '1') ? Boolean.TRUE : Boolean.FALSE);
			}

			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case 1112:
			{
				// The big-endian bits are read as an IEEE 754 double, so NUMERIC and DECIMAL come
				// back as Double rather than BigDecimal.
				return new Double (Double.longBitsToDouble (ByteCodec.readLongBE (buf, pos, length)));
			}

			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BINARY:
			{
				return ByteCodec.bytesUntil (buf, pos, length, (byte) 0);
			}

			default:
			{
				break;
			}
		}

		throw SQLState.SQLException (
				"Failed to transfer byte[] to object because data type is " + type + ".",
				139264);
	}

	/**
	 * Encodes v into b[off, off+length) with packByType, then complements every byte for a key
	 * slot so key slots compare in reverse order. decodeValue undoes these steps in the opposite
	 * order.
	 */
	public static final void packValue (final int type, final boolean key, final Object v, final byte[] b, final int off, final int length, final String enc)
		throws SQLException
	{
		packByType (type, v, b, off, length, enc);
		if (key)
		{
			for (int i = 0; i < length; ++i)
			{
				b[off + i] = (byte) (255 - b[off + i]);
			}
		}
	}

	private static final void packByType (final int type, final Object v, final byte[] b, final int off, final int length, final String enc)
		throws SQLException
	{
		switch (type)
		{
			case Types.BIT:
			{
				// null is stored as a zero byte so unpackValue can tell it apart from '0' (false).
				b[off] = v == null ? 0 : (getBoolean (v) ? (byte) '1' : (byte) '0');
				return;
			}
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			{
				// getInt maps null to 0, so a null integer is stored the same way as 0.
				int i = getInt (v, enc);
				// flip the sign bit so that the bytes compare in numeric order
				i = i >= 0 ? (i | 0x80000000) : (i & 0x07fffffff);
				// Example: 5 becomes 0x80000005, 0 becomes 0x80000000, -1 becomes 0x7FFFFFFF and
				// Integer.MIN_VALUE becomes 0, so unsigned byte comparison ranks them MIN < -1 < 0
				// < 5.
				copyPadded (ByteCodec.intToBytesBE (i), b, off, length);
				return;
			}
			case Types.BIGINT:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			{
				long j = 0;
				switch (type)
				{
					case Types.BIGINT:
					{
						j = getLong (v, enc);
						break;
					}
					case Types.DATE:
					case Types.TIMESTAMP:
					case Types.TIME:
					{
						// A null date is stored as Long.MIN_VALUE, which the flip below turns into
						// all zero bytes, the lowest possible encoding.
						j = v == null ? Long.MIN_VALUE : getUtilDate (v, enc).getTime ();
						break;
					}
					default:
					{
						break;
					}
				}
				// Example: 0 becomes 0x8000000000000000, -1 becomes 0x7FFFFFFFFFFFFFFF and
				// Long.MIN_VALUE becomes 0.
				j = j >= 0 ? (j | 0x8000000000000000L) : (j & 0x7fffffffffffffffL);
				copyPadded (ByteCodec.longToBytesBE (j), b, off, length);
				return;
			}
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.REAL:
			case 1112:
			{
				final double d = getDouble (v, enc);
				final long x = Double.doubleToLongBits (d);
				// Example: 1.0 has bits 0x3FF0000000000000 and becomes 0xBFF0000000000000. -1.0
				// has bits 0xBFF0000000000000 and becomes 0x400FFFFFFFFFFFFF, and -2.0 becomes
				// 0x3FFFFFFFFFFFFFFF. The unsigned bytes therefore order -2.0 < -1.0 < 1.0.
				ByteCodec.writeLongBE (x, b, off, length);
				// positive values get the sign bit set, negative values are complemented
				if ((b[off] & 0x80) == 0)
				{
					b[off] |= 0x80;
				}
				else
				{
					for (int i = 0; i < length; ++i)
					{
						b[off + i] ^= 0x0FF;
					}
				}
				return;
			}
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			{
				// Text is encoded with enc, then cut or zero-padded to the slot. With a
				// one-byte-per-character charset, "abc" in five bytes gives its three bytes and
				// two zeros, and in two bytes gives only the first two.
				copyPadded (getBytes (v, enc), b, off, length);
				return;
			}
			default:
			{
			}
		}
		// Type codes without a case above, such as Types.CHAR, end in this error.
		throw SQLState.SQLException (
				"Failed to transfer class " + v.getClass ().getName () + ": "
						+ v.toString ()
						+ " to byte[] because data type is "
						+ type
						+ ".",
				139264);
	}

	/**
	 * Writes the same slot layout as packByType but without the sign encoding or key complement:
	 * plain big-endian two's-complement integers and IEEE 754 doubles, which unpackValue reads
	 * directly. These bytes do not compare in value order, since -1 is 0xFFFFFFFF and sorts after
	 * 5.
	 */
	public static final void packValueNoFlip (final int type, final Object v, final byte[] b, final int off, final int length, final String enc)
			throws SQLException
	{
		switch (type)
		{
			case Types.BIT:
			{
				b[off] = v == null ? 0 : (getBoolean (v) ? (byte) '1' : (byte) '0');
				return;
			}
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			{
				copyPadded (ByteCodec.intToBytesBE (getInt (v, enc)), b, off, length);
				return;
			}
			case Types.BIGINT:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			{
				long j = 0;
				switch (type)
				{
					case Types.BIGINT:
					{
						j = getLong (v, enc);
						break;
					}
					case Types.DATE:
					case Types.TIMESTAMP:
					case Types.TIME:
					{
						// A null date is still stored as Long.MIN_VALUE, which unpackValue maps
						// back to null.
						j = v == null ? Long.MIN_VALUE : getUtilDate (v, enc).getTime ();
						break;
					}
					default:
					{
						break;
					}
				}
				copyPadded (ByteCodec.longToBytesBE (j), b, off, length);
				return;
			}
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.REAL:
			case 1112:
			{
				final double d = getDouble (v, enc);
				final long x = Double.doubleToLongBits (d);
				ByteCodec.writeLongBE (x, b, off, length);
				return;
			}
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			{
				copyPadded (getBytes (v, enc), b, off, length);
				return;
			}
			default:
			{
			}
		}
		throw SQLState.SQLException (
				"Failed to transfer class " + v.getClass ().getName () + ": "
						+ v.toString ()
						+ " to byte[] because data type is "
						+ type
						+ ".",
				139264);
	}

	/**
	 * Copies at most length bytes of src to desc at descOffset and zero-fills the rest of the
	 * slot. A null src, as getBytes returns for null, leaves the whole slot zeroed, which
	 * unpackValue reads as null for text types.
	 */
	private static final void copyPadded (final byte[] src, final byte[] desc, final int descOffset, final int length)
	{
		int j = 0;
		if (src != null)
		{
			j = src.length >= length ? length : src.length;
			System.arraycopy (src, 0, desc, descOffset, j);
		}

		for (int i = j; i < length; ++i)
		{
			desc[descOffset + i] = 0;
		}
	}
}
