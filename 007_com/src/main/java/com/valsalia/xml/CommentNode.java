/*
 * Renders a text node as an XML comment by wrapping its text in comment delimiters.
 */
package com.valsalia.xml;

import java.sql.SQLException;

public class CommentNode extends TextNode implements com.dorlafen.global.XmlWritable {
	public CommentNode(String text) {
		super(text);
	}

	/**
	 * Writes into a fresh buffer with a null sink; any SQLException is rethrown as an Error that
	 * keeps only its message.
	 */
	public String toString() {
		com.dorlafen.global.TextBuffer builder = new com.dorlafen.global.TextBuffer();

		try {
			this.write((com.dorlafen.global.CharSink)null, builder, (String)null);
		} catch (SQLException e) {
			throw new Error(e.getMessage());
		}

		return builder.toString();
	}

	/**
	 * A null text yields the two delimiters with nothing between them.
	 */
	public void write(com.dorlafen.global.CharSink sink, com.dorlafen.global.TextBuffer builder, String encoding) throws SQLException {
		builder.append("<!--");
		if (this.text != null) {
			builder.append(this.text);
		}

		builder.append("-->");
		com.dorlafen.global.TextBuffer.emit(sink, builder, encoding);
	}
}
