package com.valsalia.sql.xml;

import com.valsalia.global.ArrayUtil;

/**
 * Describes the character encoding settings of a table file.
 */
class CharsetDescriptor {
	protected static final String XML_INDEX_NAME = "XMLINDEX";

	protected static final String CSI_MARKER = "CSI";

	protected static final byte SEPARATOR_BYTE = ',';

	protected static final boolean DEFAULT_FLAG = false;

	/**
	 * Streamed values shorter than this are stored inline in a row. A length byte equal to it
	 * marks a memo reference.
	 */
	protected static final int MAX_SHORT_LENGTH = 20;

	/**
	 * These codes index BOM_TABLE and getEncodingName, so their order must match the table.
	 */
	protected static final int ENC_UTF8 = 0;

	protected static final int ENC_UTF32BE = 1;

	protected static final int ENC_UTF32LE = 2;

	protected static final int ENC_UTF16BE = 3;

	protected static final int ENC_UTF16LE = 4;

	/**
	 * Returns null for an unknown type.
	 */
	protected static final String getEncodingName(int type) {
		String retval = null;
		switch (type) {
		case ENC_UTF8:
			retval = "UTF-8";
			break;
		case ENC_UTF32BE:
			retval = "UTF-32BE";
			break;
		case ENC_UTF32LE:
			retval = "UTF-32LE";
			break;
		case ENC_UTF16BE:
			retval = "UTF-16BE";
			break;
		case ENC_UTF16LE:
			retval = "UTF-16LE";
			break;
		}
		return retval;
	}

	private static final byte[][] BOM_TABLE = {
			// UTF-8
			// In UTF-8, the BOM does not specify endianness
			// or even guarantee that the text is valid UTF-8 text.
			{ (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },

			// UTF-32BE
			{ (byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF },

			// UTF-32LE
			{ (byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00 },

			// UTF-16BE
			{ (byte) 0xFE, (byte) 0xFF },

			// UTF-16LE
			{ (byte) 0xFF, (byte) 0xFE } };

	/**
	 * Return null (invalid type) or a byte[] array
	 * 
	 */
	protected static final byte[] getBom(int encodingType) {
		return (encodingType >= 0 && encodingType < BOM_TABLE.length) ? BOM_TABLE[encodingType] : null;
	}

	/**
	 * Search byte array for a valid BOM code.
	 * 
	 * @param bytes
	 *            byte array
	 * @return 0 if UTF-8; 1 if UTF-32BE; 2 if UTF-32LE; 3 if UTF-16BE; 4 if
	 *         UTF-16LE; -1 returned if none detected.
	 */
	protected static final int detectBom(byte[] bytes) {
		// The 4-byte UTF-32LE mark is tried before the UTF-16LE mark, which is its prefix. An
		// array shorter than a mark never matches it.
		for (int i = 0; i < BOM_TABLE.length; i++) {
			if (bytes.length >= BOM_TABLE[i].length) {
				if (ArrayUtil.compare(bytes, 0, BOM_TABLE[i].length, BOM_TABLE[i]) == 0) {
					return i;
				}
			}
		}

		return -1;
	}

	protected boolean isBomByte(byte z) {
		return containsByte(this.bomBytes, z);
	}

	/**
	 * Does equal to z exist in bytes array
	 * 
	 * @return true if equal to z exist in bytes array, otherwise false
	 */
	protected static boolean containsByte(byte[] bytes, byte z) {
		// Lengths 1 and 2 are checked directly. An empty array returns false.
		switch (bytes.length) {
		case 1:
			return z == bytes[0];
		case 2:
			return z == bytes[0] || z == bytes[1];
		default:
			break;
		}

		for (int i = 0; i < bytes.length; i++) {
			if (z == bytes[i]) {
				return true;
			}
		}
		return false;
	}

	byte encodingId;

	byte[] bomBytes;

	Byte encodingTag;

	String encodingName;

	int byteCount;

	boolean hasIndex;

	int headerLength = 25;

	boolean bigEndian;

	boolean isUnicode;

	int flags;

	boolean skipHeader;

	boolean checkBom;

	boolean isEnabled = true;

	/**
	 * headerLength keeps its default of 25.
	 */
	protected CharsetDescriptor(byte encodingId, Byte encodingTag, byte[] bomBytes, String encodingName,
			int byteCount, boolean hasIndex, boolean bigEndian, boolean isUnicode, int flags, boolean skipHeader,
			boolean checkBom) {
		this.encodingId = encodingId;
		this.encodingTag = encodingTag;
		this.bomBytes = bomBytes;
		this.encodingName = encodingName;
		this.byteCount = byteCount;

		this.hasIndex = hasIndex;
		this.bigEndian = bigEndian;
		this.isUnicode = isUnicode;
		this.flags = flags;
		this.skipHeader = skipHeader;
		this.checkBom = checkBom;
	}

	/**
	 * Copies every setting except isEnabled, which starts true. The BOM array is shared, not
	 * copied.
	 */
	protected CharsetDescriptor(CharsetDescriptor des) {
		this.encodingId = des.encodingId;
		this.encodingTag = des.encodingTag;
		this.bomBytes = des.bomBytes;
		this.encodingName = des.encodingName;
		this.byteCount = des.byteCount;

		this.hasIndex = des.hasIndex;
		this.headerLength = des.headerLength;

		this.bigEndian = des.bigEndian;
		this.isUnicode = des.isUnicode;
		this.flags = des.flags;
		this.skipHeader = des.skipHeader;
		this.checkBom = des.checkBom;
	}
}
