package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.parse.CharArrayScanner;

/**
 * The lexer of the SQL parser: it would number the SQL text's tokens by the grammar tables of this
 * driver release (SelectParser's keyword, operator and literal tables). Those tables are empty
 * strings in this release, so no token can be numbered and the parse stops before the first one.
 */
class SqlTokenizer {
	/** What the text is parsed as: 1 for statements. */
	int mode;
	/** How deep selects may nest: 5 for driver type 10. */
	int maxDepth;
	private CharArrayScanner input;

	void setInput(CharArrayScanner input) {
		this.input = input;
	}

	/** The number of tokens of the text; none can be numbered without grammar tables. */
	int tokenize() throws SQLException {
		throw unreadable();
	}

	ParseNode tokenAt(int index) throws SQLException {
		throw unreadable();
	}

	private SQLException unreadable() {
		return ErrorFactory.create("the SQL grammar tables of this driver release are empty, so \""
				+ (input == null ? "" : input.toString()) + "\" can't be read", 270336);
	}
}
