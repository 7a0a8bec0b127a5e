package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Text gathered before it is written out as bytes in a charset; reset empties it for reuse.
 */
public class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public TextBuffer append(String s) {
		text.append(s);
		return this;
	}

	public TextBuffer append(char c) {
		text.append(c);
		return this;
	}

	public int length() {
		return text.length();
	}

	public void setLength(int length) {
		text.setLength(length);
	}

	public void reset() {
		text.setLength(0);
	}

	/** The text as bytes in charset (ISO-8859-1 when none is given). */
	public byte[] toBytes(String charset) throws SQLException {
		return Equality.toBytes(text.toString(), charset);
	}

	public String toString() {
		return text.toString();
	}
}
