package com.valsalia.data;

import com.dorlafen.global.ByteFormatter;

import java.sql.Types;

/**
 * The collation sequence a compound index's tag sorts its keys by, as its header names it at 0x1ee (IndexTag), and the
 * bytes its keys are padded with. Only MACHINE, the bytes' own order, is known here: the weight tables of the other
 * sequences are data in no file, so a tag of another sequence is read as MACHINE.
 */
public final class TypeCodec {

	private static final String[] NAMES = { "MACHINE" };

	private TypeCodec() {
	}

	/** The sequence the header names at the offset (up to eight bytes, ended by a zero byte). */
	public static short readType(byte[] header, int off, String encoding) {
		int end = off;
		while (end < off + 8 && header[end] != 0)
			end++;
		String name = ByteFormatter.decode(header, off, end - off, encoding).trim();
		for (short i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(name))
				return i;
		return 0;
	}

	/** The name of the sequence as a header holds it. */
	public static byte[] typeBytes(short type) {
		return ByteFormatter.toBytes(NAMES[type], null);
	}

	/** The sequence's weight table; null for MACHINE, whose keys are their bytes. */
	public static Object typeValue(short type) {
		return null;
	}

	/** The byte a key of the SQL type is padded with, before (start) or after its value: a blank for text, else zero. */
	public static byte typeByte(short type, int sqlType, boolean start) {
		return (byte) (sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR ? 0x20 : 0);
	}
}
