package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.ParseNode;

import java.sql.SQLException;

/**
 * Stand-in for the XML parser's scanner, which is in no file: it takes the document's text and normalizes attribute
 * values, but gives no tokens, as their numbers belong to the XML grammar, whose tables are empty in this release
 * (DocumentParser's parse stops on them before it asks for a token).
 */
class XmlScanner {
	final DocumentParser parser;

	CharStream input;

	XmlScanner(DocumentParser parser) {
		this.parser = parser;
	}

	/** Opens the source for reading and reads its text. */
	void setSource(ResultSource source) throws SQLException {
		if (!source.isOpened())
			source.open(true, parser.connection);
		setInput(source.getBuffer());
	}

	void setInput(CharStream input) {
		this.input = input;
	}

	ParseNode nextToken() throws SQLException {
		throw SqlErrors.create("3 the XML grammar's tokens are in its parse tables, which are empty", 787202);
	}

	/** An attribute value as XML normalizes it: each tab, carriage return and line feed becomes a space. */
	String normalizeValue(String value) {
		return value.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}
}
