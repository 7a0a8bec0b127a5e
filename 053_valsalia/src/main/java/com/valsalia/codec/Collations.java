package com.valsalia.codec;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * The collation sequences of CDX tags as DbfColumn reads them: the code of the name at offset 494
 * of a tag header (the codes of c.CollationName, which DBFIndex writes them by), the translation table
 * of a code and the byte that pads its keys. This release holds no weight table of any collation
 * but MACHINE, whose keys are the bytes themselves; a tag of another collation is refused, as its
 * keys can't be made or compared here.
 */
public final class Collations {

	private static final String[] NAMES = {"", "MACHINE", "PINYIN", "DUTCH", "GENERAL", "GERMAN",
			"ICELAND", "NORDAN", "SPANISH", "SWEFIN", "UNIQWT", "RUSSIAN", "CZECH"};

	/** MACHINE's code. */
	public static final short MACHINE = 1;

	private Collations() {
	}

	/**
	 * The code of the collation named at offset; no name (two zero bytes) is MACHINE. A name of
	 * another collation, or one unknown, is refused.
	 */
	public static short readCollation(byte[] header, int offset, String encoding) throws SQLException {
		if (header[offset] == 0 && header[offset + 1] == 0) return MACHINE;
		for (short code = MACHINE; code < NAMES.length; code++) {
			byte[] name = NAMES[code].getBytes(StandardCharsets.US_ASCII);
			if (ArrayUtil.compareRange(header, offset, name.length, name) == 0
					&& (offset + name.length == header.length || header[offset + name.length] == 0)) {
				if (code == MACHINE) return code;
				break;
			}
		}
		throw SQLState.SQLException("DBF driver doesn't know the collation sequence "
				+ TextCodec.decode(ArrayUtil.copyUntil(header, offset, 8, (byte) 0), encoding).trim() + ".", 786688);
	}

	/** The translation table of a collation's keys: none (null) for MACHINE. */
	public static Object getTable(short code) {
		return null;
	}

	/** The byte that pads a key (padding) or stands for an empty one: a space in MACHINE order. */
	public static byte getPadByte(short code, int sqlType, boolean padding) {
		return 32;
	}
}
