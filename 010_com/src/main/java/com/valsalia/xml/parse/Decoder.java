package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * Decodes the bytes of an XML document into characters. RESULT[0] receives the number of bytes
 * read and RESULT[1] the number of characters written; a character cut off at the end of the
 * bytes is left for the next call.
 */
interface Decoder {
	int maxBytesPerChar();

	int minBytesPerChar();

	void decode(byte[] bytes, int off, int len, char[] chars, int offset, int maxLen, int[] result) throws XQueryException;

	/** Decodes up to and including the first '>', stopping early at a character that isn't allowed. */
	void decodeToTagEnd(byte[] bytes, int off, int len, char[] chars, int offset, int maxLen, int[] result);
}
