/*
 * Maps an encoding name to a new Decoder. The fourteen aliases in encodingIds resolve to one of
 * five built-in decoders, and any other name falls back to a StringCodec code-page decoder or else
 * a Java charset decoder.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.StringCodec;
import com.valsalia.xml.XQueryException;

/**
 * factory class to create decoder.
 */
public class EncodingFactory {
	/**
	 * These ids are only keys shared by the alias table and the switch in createDecoder, so each
	 * must stay distinct.
	 */
	private static final int ENC_UTF8 = 1;

	private static final int ENC_ASCII = 2;

	private static final int ENC_LATIN1 = 3;

	private static final int ENC_UTF16LE = 4;

	private static final int ENC_UTF16BE = 5;

	/**
	 * map from encoding name to integer decoder id.
	 */
	private static ObjectIntHashMap encodingIds = new ObjectIntHashMap(30, true);

	static {
		encodingIds.put("UTF-8", ENC_UTF8);
		encodingIds.put("UTF8", ENC_UTF8);
		encodingIds.put("US-ASCII", ENC_ASCII);
		encodingIds.put("ASCII", ENC_ASCII);
		encodingIds.put("ISO-8859-1", ENC_LATIN1);
		encodingIds.put("ISO8859_1", ENC_LATIN1);
		encodingIds.put("UnicodeLittle", ENC_UTF16LE);
		encodingIds.put("UnicodeLittleUnmarked", ENC_UTF16LE);
		encodingIds.put("UTF-16LE", ENC_UTF16LE);
		// Plain UTF-16 and UTF16 select the big-endian decoder, as do the UnicodeBig names.
		encodingIds.put("UTF-16", ENC_UTF16BE);
		encodingIds.put("UnicodeBig", ENC_UTF16BE);
		encodingIds.put("UnicodeBigUnmarked", ENC_UTF16BE);
		encodingIds.put("UTF-16BE", ENC_UTF16BE);
		encodingIds.put("UTF16", ENC_UTF16BE);
	}

	/**
	 * create a decoder for the given encoding.
	 */
	static Decoder createDecoder(String encoding) throws XQueryException {
		switch (encodingIds.get(encoding)) {
		case ENC_UTF8:
			return new Utf8Decoder();
		case ENC_ASCII:
			return new AsciiDecoder();
		case ENC_LATIN1:
			return new Latin1Decoder();
		case ENC_UTF16BE:
			return new Utf16BeDecoder();
		case ENC_UTF16LE:
			return new Utf16LeDecoder();
		default:
			// Reached by any name whose looked-up id is none of the five. A non-negative code page
			// selects CharsetDecoder; otherwise JavaCharsetDecoder gets the name unchanged.
			int codePage = StringCodec.findCodePage(encoding);
			if (codePage >= 0) {
				return new CharsetDecoder(codePage);
			} else {
				return new JavaCharsetDecoder(encoding);
			}
		}
	}
}
