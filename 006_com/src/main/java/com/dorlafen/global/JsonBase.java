package com.dorlafen.global;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Base of the JSON nodes: each writes itself as JSON text and its body in binary form, and is
 * marked changed when a mutator reports a change.
 */
public abstract class JsonBase implements BinaryValue, Cloneable, Serializable {
	private transient boolean changed;

	protected abstract void writeJson(StringBuffer out) throws SQLException;

	public abstract Object deepCopy();

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Called by each mutator after it changed the node; source is the changed child, or null for
	 * the node itself.
	 */
	protected void notifyChanged(Object source) {
		changed = true;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		StringBuffer out = new StringBuffer();
		try {
			writeJson(out);
		} catch (SQLException e) {
			return super.toString();
		}
		return out.toString();
	}

	/**
	 * Appends s as a JSON string literal, in quotes, with quotes, backslashes and control
	 * characters escaped.
	 */
	public static void appendQuoted(StringBuffer out, String s) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\b':
				out.append("\\b");
				break;
			case '\f':
				out.append("\\f");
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
			default:
				if (c < 0x20) {
					String hex = Integer.toHexString(c);
					out.append("\\u");
					for (int j = hex.length(); j < 4; j++) {
						out.append('0');
					}
					out.append(hex);
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}
}
