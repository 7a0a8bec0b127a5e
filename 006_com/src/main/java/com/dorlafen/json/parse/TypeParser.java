package com.dorlafen.json.parse;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * The entry point of the JSON parser, for a variable declared with a JSON text as its value
 * (GrammarActions): the text run through a JsonParser, any failure given as a syntax error
 * (270336), as the sibling releases parse such a text (010 JsonParser.parse). Whether objects
 * become maps and names ignore case is the grammar actions' to apply; the JSON grammar tables of
 * this release are empty, so every text is refused.
 */
public class TypeParser {
	private TypeParser() {
	}

	public static Object parseType(String json, boolean useMap, boolean caseInsensitive) throws SQLException {
		JsonParser parser = new JsonParser();
		parser.setInput(json);
		try {
			return parser.parse().value;
		} catch (Throwable e) {
			throw ErrorFactory.create(e.getMessage(), 270336);
		}
	}
}
