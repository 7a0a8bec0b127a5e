package com.valsalia.json.parse;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.json.JsonArray;
import com.valsalia.json.JsonMap;
import com.valsalia.json.JsonObject;
import com.valsalia.json.JsonPair;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Reads a JSON text into the values the engine keeps JSON in, as a DECLARE's initial value is
 * given: an object as a JsonObject of its pairs in order (or, asMap, a JsonMap whose keys match
 * with or without regard to case), an array as a JsonArray, a string, a number (Long or BigDecimal),
 * a Boolean or null as themselves.
 */
public class JsonParser {
	private final String text;
	private final boolean asMap;
	private final boolean ignoreCase;
	private int pos;

	private JsonParser(String text, boolean asMap, boolean ignoreCase) {
		this.text = text;
		this.asMap = asMap;
		this.ignoreCase = ignoreCase;
	}

	public static Object parseValue(String text, boolean asMap, boolean ignoreCase) throws SQLException {
		JsonParser p = new JsonParser(text, asMap, ignoreCase);
		Object value = p.value();
		if (p.skip() >= 0)
			throw p.error();
		return value;
	}

	private int skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
		return pos < text.length() ? text.charAt(pos) : -1;
	}

	private SQLException error() {
		return ErrorFactory.create("Invalid JSON text at " + pos + ": " + text, 0x42000);
	}

	private Object value() throws SQLException {
		int c = skip();
		if (c == '{') {
			pos++;
			ObjectArrayList pairs = new ObjectArrayList();
			ObjectHashtable map = new ObjectHashtable(16, ignoreCase);
			if (skip() == '}')
				pos++;
			else
				do {
					if (skip() != '"')
						throw error();
					String key = string();
					if (skip() != ':')
						throw error();
					pos++;
					Object v = value();
					if (asMap)
						map.put(key, v);
					else
						pairs.add(new JsonPair(key, v));
				} while (next('}'));
			return asMap ? (Object) new JsonMap(map) : new JsonObject(pairs);
		}
		if (c == '[') {
			pos++;
			ObjectArrayList items = new ObjectArrayList();
			if (skip() == ']')
				pos++;
			else
				do
					items.add(value());
				while (next(']'));
			return new JsonArray(items);
		}
		if (c == '"')
			return string();
		if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		try {
			BigDecimal n = new BigDecimal(text.substring(start, pos));
			return n.scale() <= 0 && n.toBigInteger().bitLength() < 64 ? (Object) Long.valueOf(n.longValue()) : n;
		} catch (RuntimeException e) {
			pos = start;
			throw error();
		}
	}

	/** After an item: true where a comma brings another, false at the closing character. */
	private boolean next(char close) throws SQLException {
		int c = skip();
		pos++;
		if (c == ',')
			return true;
		if (c == close)
			return false;
		throw error();
	}

	private String string() throws SQLException {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c == '\\' && pos < text.length()) {
				c = text.charAt(pos++);
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u':
					if (pos + 4 > text.length())
						throw error();
					try {
						c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
					} catch (NumberFormatException e) {
						throw error();
					}
					pos += 4;
					break;
				}
			}
			sb.append(c);
		}
		throw error();
	}
}
