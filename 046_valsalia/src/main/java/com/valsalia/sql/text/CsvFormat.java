/*
 * Describes how a delimited text file is split: delimiter and quote bytes, comment prefix, header,
 * trimming and size options. Static helpers detect a file's encoding from its leading byte-order
 * mark, and detectEncoding yields an index that encodingName and bomFor turn into a charset name
 * and the mark's bytes.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ByteArrays;

class CsvFormat {

	protected static final String CSV_INDEX_PROP = "CSVINDEX";

	protected static final String CSI_PROP = "CSI";

	protected static final Byte COMMA_BYTE = new Byte((byte) ',');

	protected static final boolean FLAG_OFF = false;

	protected static final int DEFAULT_SIZE = 20;

	protected static final int ENCODING_UTF8 = 0;

	protected static final int ENCODING_UTF32BE = 1;

	protected static final int ENCODING_UTF32LE = 2;

	protected static final int ENCODING_UTF16BE = 3;

	protected static final int ENCODING_UTF16LE = 4;

	/**
	 * detectEncoding returns an index into this table and bomFor reads it by the same index;
	 * entries are tried in this order and the first match wins, so order decides between marks
	 * that share leading bytes.
	 */
	private static final byte BOMS[][] = { { -17, -69, -65 }, { 0, 0, -2, -1 },
			{ -1, -2, 0, 0 }, { -2, -1 }, { -1, -2 }, };

	/**
	 * Returns null for any index outside the five constants, including the -1 that detectEncoding
	 * gives when no mark matches.
	 */
	protected static final String encodingName(int index) {
		String enc = null;
		switch (index) {
		case ENCODING_UTF8:
			enc = "UTF-8";
			break;
		case ENCODING_UTF32BE:
			enc = "UTF-32BE";
			break;
		case ENCODING_UTF32LE:
			enc = "UTF-32LE";
			break;
		case ENCODING_UTF16BE:
			enc = "UTF-16BE";
			break;
		case ENCODING_UTF16LE:
			enc = "UTF-16LE";
			break;
		default:
			break;
		}
		return enc;
	}

	/**
	 * Returns the table's own row, so a caller that writes into the returned array changes it for
	 * every later call.
	 */
	protected static final byte[] bomFor(int index) {
		if ((index < 0) || (index >= BOMS.length)) {
			return null;
		}
		return BOMS[index];
	}

	/**
	 * The length check keeps the comparison inside the buffer; a buffer shorter than every mark,
	 * or one matching none, yields -1.
	 */
	protected static final int detectEncoding(byte[] buffer) {
		int len = BOMS.length;
		for (int i = 0; i < len; i++) {
			if (buffer.length >= BOMS[i].length
					&& 0 == ByteArrays.compare(buffer, 0,
							BOMS[i].length, BOMS[i])) {
				return i;
			}
		}
		return -1;
	}

	Byte delimiterByte;

	Byte quoteByte;

	byte[] delimiters;

	String commentPrefix;

	int bufferSize;

	int maxLength;

	boolean hasHeader;

	boolean stuffed;

	boolean trimmed;

	boolean skipEmpty;

	boolean lastFlag;

	int scanRows;

	int width;

	boolean useBom;

	/** Whether rows are plain lines, so that a read-only memory-mapped table can serve them. */
	boolean simpleLayout;

	/** Character set the format fixes for its files; null leaves it to the file. */
	String encoding;

	/** A filter the rows pass through; null for none. */
	Object filter;

	/** Whether a table's definition under this format may be handed to later opens. */
	boolean reusable;

	protected boolean isDelimiter(byte byteValue) {
		return containsByte(delimiters, byteValue);
	}

	/**
	 * Cases 3 and 2 fall through so each element is tested; for example {',', ';'} with ';'
	 * matches at case 2 and still runs case 1, while an empty array takes the loop and returns
	 * false.
	 */
	protected static boolean containsByte(byte[] array, byte value) {
		boolean doesContain = false;
		switch (array.length) {
		case 3:
			doesContain |= (value == array[2]);
		case 2:
			doesContain |= (value == array[1]);
		case 1:
			doesContain |= (value == array[0]);
			break;
		default:
			for (int i = 0; i < array.length; i++) {
				if (value == array[i]) {
					doesContain = true;
					break;
				}
			}
			break;
		}
		return doesContain;
	}

	/**
	 * The delimiters array is shared by reference rather than cloned, useBom is not copied and
	 * stays true, and the early bufferSize of 25 is replaced by the other format's value.
	 */
	protected CsvFormat(CsvFormat other) {
		this.bufferSize = 25;
		this.useBom = true;

		this.delimiterByte = other.delimiterByte;
		this.quoteByte = other.quoteByte;
		this.delimiters = other.delimiters;
		this.commentPrefix = other.commentPrefix;
		this.maxLength = other.maxLength;
		this.hasHeader = other.hasHeader;
		this.bufferSize = other.bufferSize;
		this.stuffed = other.stuffed;
		this.skipEmpty = other.skipEmpty;
		this.scanRows = other.scanRows;
		this.width = other.width;
		this.trimmed = other.trimmed;
		this.lastFlag = other.lastFlag;
		this.simpleLayout = other.simpleLayout;
		this.encoding = other.encoding;
		this.filter = other.filter;
		this.reusable = other.reusable;
	}

	/**
	 * simpleLayout, encoding, filter and reusable keep their defaults of false or null here.
	 */
	protected CsvFormat(Byte delimiterByte, Byte quoteByte,
			byte[] delimiters, String commentPrefix, int maxLength,
			boolean hasHeader, boolean stuffed, boolean skipEmpty,
			int scanRows, int width, boolean trimmed,
			boolean lastFlag) {
		this.bufferSize = 25;
		this.useBom = true;

		this.delimiterByte = delimiterByte;
		this.quoteByte = quoteByte;
		this.delimiters = delimiters;
		this.commentPrefix = commentPrefix;
		this.maxLength = maxLength;
		this.hasHeader = hasHeader;
		this.stuffed = stuffed;
		this.skipEmpty = skipEmpty;
		this.scanRows = scanRows;
		this.width = width;
		this.trimmed = trimmed;
		this.lastFlag = lastFlag;
	}
}
