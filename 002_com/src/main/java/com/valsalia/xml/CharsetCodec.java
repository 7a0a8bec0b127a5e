package com.valsalia.xml;

/**
 * <p>
 * A set of methods for encoding and decoding XML documents according to an
 * encoding scheme.
 * </p>
 * 
 */
public interface CharsetCodec {
	int getMaxCharLength();

	int getMaxByteLength();

	void decode(byte[] b, int boff, int blen, char[] c, int coff, int clen, int[] bch);

	/**
	 * Unlike decode, encoding can fail with an XmlException.
	 */
	void encode(byte[] b, int boff, int blen, char[] c, int coff, int clen, int[] bch) throws XmlException;
}
