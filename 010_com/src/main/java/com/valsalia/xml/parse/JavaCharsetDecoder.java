package com.valsalia.xml.parse;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

import com.valsalia.xml.XQueryException;

/**
 * Decoder of any other encoding, through the Java charset of that name.
 */
class JavaCharsetDecoder implements Decoder {
	private final Charset charset;
	private final java.nio.charset.CharsetDecoder decoder;

	JavaCharsetDecoder(String encoding) throws XQueryException {
		Charset cs;
		try {
			cs = Charset.forName(XmlReader.toJavaEncoding(encoding));
		} catch (RuntimeException e) {
			throw new XQueryException(2, "", "Unsupported encoding: " + encoding);
		}
		this.charset = cs;
		this.decoder = cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	@Override
	public int maxBytesPerChar() {
		return (int) Math.ceil(1 / charset.newDecoder().averageCharsPerByte()) + 3;
	}

	@Override
	public int minBytesPerChar() {
		return 1;
	}

	@Override
	public void decode(byte[] bytes, int off, int len, char[] chars, int offset, int maxLen, int[] result) throws XQueryException {
		ByteBuffer in = ByteBuffer.wrap(bytes, off, len);
		CharBuffer out = CharBuffer.wrap(chars, offset, maxLen);
		decoder.reset();
		CoderResult r = decoder.decode(in, out, false);
		if (r.isError()) {
			throw new XQueryException(2, "", "Invalid " + charset.name() + " data at byte " + (in.position() - off));
		}
		result[0] = in.position() - off;
		result[1] = out.position() - offset;
	}

	@Override
	public void decodeToTagEnd(byte[] bytes, int off, int len, char[] chars, int offset, int maxLen, int[] result) {
		int read = 0;
		int written = 0;
		int[] one = new int[2];
		while (read < len && written < maxLen) {
			try {
				decode(bytes, off + read, Math.min(len - read, 8), chars, offset + written, 1, one);
			} catch (XQueryException e) {
				break;
			}
			if (one[1] == 0) {
				break;
			}
			read += one[0];
			written += one[1];
			if (chars[offset + written - 1] == '>') {
				break;
			}
		}
		result[0] = read;
		result[1] = written;
	}
}
