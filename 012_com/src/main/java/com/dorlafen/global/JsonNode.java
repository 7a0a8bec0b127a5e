package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value of a JSON document (object, array or plain value): copies itself, writes its JSON text
 * and its binary form (Node).
 */
public abstract class JsonNode implements Node, ValueHolder {
	/**
	 * A shallow copy; subclasses copy their contents.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Called after the node's content changed. Nodes keep no listeners of their own; a node that
	 * tracks changes overrides this.
	 */
	protected void fireChanged(Object change) {
	}

	/**
	 * Appends the node's JSON text.
	 */
	protected abstract void appendTo(StringBuffer buffer) throws SQLException;

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		try {
			appendTo(buffer);
		} catch (SQLException e) {
			appendMessage(buffer, e.getMessage());
		}
		return buffer.toString();
	}

	/**
	 * Appends the text as a JSON string: quoted, with quotes, backslashes and control characters
	 * escaped.
	 */
	public static void appendString(StringBuffer out, String text) {
		out.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			case '\b':
				out.append("\\b");
				break;
			case '\f':
				out.append("\\f");
				break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}

	/**
	 * Appends an error message in place of a value whose text could not be written.
	 */
	public static void appendMessage(StringBuffer out, String message) {
		out.append("<error: ").append(message).append('>');
	}
}
