package com.valsalia.sql.dbf;

import com.valsalia.global.ByteConverter;
import com.valsalia.global.TextCodec;
import com.valsalia.sql.ColumnDescriptor;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A field of a DBF record as DbfTable reads its descriptor: name, type letter, place and width in
 * the record, decimals and flags. DBFIndex asks whether a key's column keeps its value in binary
 * form (isBinary: the I, + and @ fields) and whether its text is compared as binary (the field's
 * flag 4: collation.enabled); the expression binder hands it the values of a loaded record.
 */
public class BinaryColumnInfo extends ColumnDescriptor
{
	/** Whether the field's text is compared as bytes, with no code page. */
	public static final class Collation
	{
		public final boolean enabled;

		Collation(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	public final Collation collation;
	final char fieldType;
	final int offset;

	BinaryColumnInfo(String name, char fieldType, int offset, int length, int decimals, int flags,
			String encoding)
	{
		this.name = name;
		this.fieldType = fieldType;
		this.offset = offset;
		this.length = length;
		this.encoding = encoding;
		collation = new Collation((flags & 4) != 0);
		setPrecision(length);
		setScale(decimals);
		switch (fieldType)
		{
		case 'C': setType(Types.VARCHAR); break;
		case 'N': setType(Types.NUMERIC); break;
		case 'F': setType(Types.DOUBLE); break;
		case 'D': setType(Types.DATE); break;
		case 'L': setType(Types.BIT); break;
		case 'I': case '+': setType(Types.INTEGER); break;
		case '@': case 'T': setType(Types.TIMESTAMP); break;
		case 'M': setType(Types.LONGVARCHAR); break;
		default: setType(Types.BINARY); break;
		}
	}

	/** A copy, whose values one record buffer sets. */
	public BinaryColumnInfo copy()
	{
		return new BinaryColumnInfo(name, fieldType, offset, length, getScale(), collation.enabled ? 4 : 0, encoding);
	}

	/** The field keeps its value as binary numbers, not as text. */
	public boolean isBinary()
	{
		return fieldType == 'I' || fieldType == '+' || fieldType == '@';
	}

	/** The field's value in a record starting at start: text, number, date or logical; blank is null. */
	public Object decode(byte[] record, int start)
	{
		int at = start + offset;
		if (fieldType == 'I' || fieldType == '+')
			return Integer.valueOf(ByteConverter.readIntLE(record, at, 4));
		if (fieldType != 'C' && fieldType != 'N' && fieldType != 'F' && fieldType != 'D' && fieldType != 'L')
			return java.util.Arrays.copyOfRange(record, at, at + length);
		String text = TextCodec.decode(record, at, length, collation.enabled ? "ISO-8859-1" : encoding);
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == ' ')
			end--;
		text = text.substring(0, end);
		if (fieldType == 'C')
			return text;
		text = text.trim();
		if (text.length() == 0)
			return null;
		switch (fieldType)
		{
		case 'L':
			return "TtYy".indexOf(text.charAt(0)) >= 0 ? Boolean.TRUE : "FfNn".indexOf(text.charAt(0)) >= 0 ? Boolean.FALSE : null;
		case 'D':
			return java.sql.Date.valueOf(text.substring(0, 4) + '-' + text.substring(4, 6) + '-' + text.substring(6, 8));
		default:
			return new BigDecimal(text);
		}
	}
}
