package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.xml.XQueryException;

/**
 * The scanner of the XML parser: it reads the entities pushed on it, the innermost first, and
 * would number their tokens by the grammar tables of this release. Those tables are empty
 * strings in this release, so no token can be numbered and the parse stops at the first one.
 */
class EntityScanner {
	private final XmlParser parser;
	private final ObjectStack entities = new ObjectStack();
	private InputReader reader;

	EntityScanner(XmlParser parser) {
		this.parser = parser;
	}

	/** Opens ENTITY and reads it next. */
	void pushEntity(InputSource entity) throws XQueryException {
		entity.open();
		entities.push(entity);
		reader = entity.getReader();
	}

	/** Reads R next. */
	void pushReader(InputReader r) {
		entities.push(r);
		reader = r;
	}

	ParseSymbol nextToken() throws XQueryException {
		int c = reader == null ? -1 : reader.read();
		String at = c < 0 ? "the end of the input" : "'" + (char) c + "'";
		throw new XQueryException(2, "3", "the XML grammar tables of this release are empty, so the document can't be read from " + at);
	}

	/**
	 * VALUE with its character references and the references to the predefined entities
	 * replaced by their characters.
	 */
	String expandValue(String value) throws XQueryException {
		if (value.indexOf('&') < 0) {
			return value;
		}
		StringBuffer sb = new StringBuffer(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			int semi;
			if (c != '&' || (semi = value.indexOf(';', i)) < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String ref = value.substring(i + 1, semi);
			if (ref.startsWith("#x") || ref.startsWith("#X")) {
				sb.appendCodePoint(codeOf(ref.substring(2), 16, ref));
			} else if (ref.startsWith("#")) {
				sb.appendCodePoint(codeOf(ref.substring(1), 10, ref));
			} else if (ref.equals("lt")) {
				sb.append('<');
			} else if (ref.equals("gt")) {
				sb.append('>');
			} else if (ref.equals("amp")) {
				sb.append('&');
			} else if (ref.equals("quot")) {
				sb.append('"');
			} else if (ref.equals("apos")) {
				sb.append('\'');
			} else {
				throw new XQueryException(2, "3", "Undeclared entity '" + ref + "'");
			}
			i = semi + 1;
		}
		return sb.toString();
	}

	private static int codeOf(String digits, int radix, String ref) throws XQueryException {
		try {
			int code = Integer.parseInt(digits, radix);
			if (!Character.isValidCodePoint(code)) {
				throw new NumberFormatException(digits);
			}
			return code;
		} catch (NumberFormatException e) {
			throw new XQueryException(2, "3", "Invalid character reference '&" + ref + ";'");
		}
	}
}
