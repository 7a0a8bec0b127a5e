/*
 * Holds the format settings of a delimited text table (separator, quote byte, charset name and id,
 * header and value-handling flags, BOM length and read-mode flags), together with static helpers
 * keyed by the ENC_ ids. getCharsetName maps an id to a Java charset name, getBom returns that
 * id's mark from bomTable, and detectBom goes the other way, from the leading bytes of a buffer to
 * an id.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ArrayUtils;

class CharsetInfo {
	protected static final String indexSignature = "CSVINDEX";
	protected static final String csiSignature = "CSI";
	protected static final byte separatorByte = (byte) ',';
	protected static final Byte quoteByte = new Byte((byte) '\"');
	protected static final boolean skipHeader = false;
	protected static final int bufferSize = 20;

	protected static final int ENC_UTF8 = 0;
	protected static final int ENC_UTF32BE = 1;
	protected static final int ENC_UTF32LE = 2;
	protected static final int ENC_UTF16BE = 3;
	protected static final int ENC_UTF16LE = 4;

	// byte order marks, indexed by the ENC_ constants
	private static final byte[][] bomTable = new byte[][] {
			new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
			new byte[] { 0x00, 0x00, (byte) 0xFE, (byte) 0xFF },
			new byte[] { (byte) 0xFF, (byte) 0xFE, 0x00, 0x00 },
			new byte[] { (byte) 0xFE, (byte) 0xFF },
			new byte[] { (byte) 0xFF, (byte) 0xFE } };

	/**
	 * Ids outside 0..4 fall through to the empty default and return null; for example, ENC_UTF16LE
	 * (4) gives "UTF-16LE".
	 */
	protected static final String getCharsetName(int charsetId) {
		String csName = null;
		switch (charsetId) {
		case ENC_UTF8:
			csName = "UTF-8";
			break;
		case ENC_UTF32BE:
			csName = "UTF-32BE";
			break;
		case ENC_UTF32LE:
			csName = "UTF-32LE";
			break;
		case ENC_UTF16BE:
			csName = "UTF-16BE";
			break;
		case ENC_UTF16LE:
			csName = "UTF-16LE";
			break;
		default:
		}

		return csName;
	}

	protected static final byte[] getBom(int csEnc) {

		// The range check makes an unknown id, including the -1 that detectBom returns, give null
		// instead of throwing.
		return (csEnc >= 0) && (csEnc < bomTable.length) ? bomTable[csEnc]
				: null;
	}

	protected static final int detectBom(byte[] buf) {

		// Entries are tried in table order and the first match wins, so the order matters when one
		// mark is a prefix of another, as entry 4 is of entry 2. The length test keeps a buffer
		// shorter than a mark from being compared with it.
		for (int i = 0; i < bomTable.length; i++) {
			if (buf.length >= bomTable[i].length
					&& ArrayUtils.compare(buf, 0, bomTable[i]) == 0) {
				return i;
			}

		}
		// -1 means no listed mark starts the buffer.
		return -1;
	}

	// Instance variables
	byte separator;
	Byte quote;
	String charsetName;
	int charsetId;
	boolean hasHeader;
	boolean trimValues;
	boolean nullAsEmpty;

	int bomLength;
	boolean quoted;
	boolean skipEmpty;
	boolean useBom = true;
	/** A table of this format is read by the text table, never by the memory-mapped reader (TextCursorFactory). */
	boolean forceRead;
	/** An indexed table's rows are read column by column through its CSV store (TextTable). */
	boolean parseColumns;

	/**
	 * forceRead and parseColumns are left false and useBom stays true; callers set them afterwards
	 * if needed.
	 */
	protected CharsetInfo(byte separator, Byte quote, String charsetName,
			int charsetId, boolean hasHeader, boolean trimValues,
			boolean nullAsEmpty, int bomLength, boolean quoted,
			boolean skipEmpty) {
		this.separator = separator;
		this.quote = quote;
		this.charsetName = charsetName;
		this.charsetId = charsetId;
		this.hasHeader = hasHeader;
		this.trimValues = trimValues;
		this.nullAsEmpty = nullAsEmpty;
		this.bomLength = bomLength;
		this.quoted = quoted;
		this.skipEmpty = skipEmpty;
	}

	/**
	 * useBom is not copied, so a copy always starts with useBom true whatever the source held.
	 */
	protected CharsetInfo(CharsetInfo ci) {
		this.separator = ci.separator;
		this.quote = ci.quote;
		this.charsetName = ci.charsetName;
		this.charsetId = ci.charsetId;
		this.hasHeader = ci.hasHeader;
		this.trimValues = ci.trimValues;
		this.nullAsEmpty = ci.nullAsEmpty;
		this.bomLength = ci.bomLength;
		this.quoted = ci.quoted;
		this.skipEmpty = ci.skipEmpty;
		this.forceRead = ci.forceRead;
		this.parseColumns = ci.parseColumns;
	}
}
