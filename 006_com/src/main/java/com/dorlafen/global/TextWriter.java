package com.dorlafen.global;

/**
 * Text going to a store in a charset, up to a number of bytes.
 */
public class TextWriter {
	private final String charset;
	private int remaining;
	private int written;

	public TextWriter(String charset, int limit) {
		this.charset = charset;
		this.remaining = limit;
	}

	/**
	 * The bytes that may still be written.
	 */
	public int remaining() {
		return remaining;
	}

	/**
	 * The text's bytes in the charset; they are counted once flushed.
	 */
	public byte[] encode(String text) {
		byte[] bytes = TextCodec.encode(text, charset);
		written = bytes.length;
		return bytes;
	}

	public void flush() {
		remaining -= written;
		written = 0;
	}
}
