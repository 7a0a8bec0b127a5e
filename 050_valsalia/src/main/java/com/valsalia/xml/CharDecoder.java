package com.valsalia.xml;

/**
 * Decodes a byte range into a char range. In AsciiDecoder, done[0] gets the bytes consumed and
 * done[1] the chars written, and only decodeStrict throws XmlException.
 */
public interface CharDecoder {
	public int getMaxBytesPerChar();
	public int getMaxCharsPerByte();
	public void decodeLenient(byte[] src, int offset, int len, char[] dst,
	                          int offset2, int len2, int[] done);

	public void decodeStrict(byte[] src, int offset, int len, char[] dst,
	                         int offset2, int len2, int[] done) throws XmlException;
}
