package com.valsalia.c;

/**
 * The collation sequence of a CDX tag as its header names it at offset 494: a collation code (the
 * tag's valueType) and its name. Written from DBFIndex, which writes the name of a tag's code.
 */
public final class CollationName {
	/** The names by code; code 0 has no name. */
	static final String[] NAMES = {"", "MACHINE", "PINYIN", "DUTCH", "GENERAL", "GERMAN", "ICELAND",
			"NORDAN", "SPANISH", "SWEFIN", "UNIQWT", "RUSSIAN", "CZECH"};

	private CollationName() {
	}

	/** The name of the collation code in ASCII bytes; an unknown code has no name (no bytes). */
	public static byte[] encode(short code) {
		return code > 0 && code < NAMES.length ? NAMES[code].getBytes(java.nio.charset.StandardCharsets.US_ASCII)
				: new byte[0];
	}
}
