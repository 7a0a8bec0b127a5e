package com.valsalia.sql;

import java_cup.runtime.Symbol;

/**
 * Plain stand-in for the SQL parser's lexer, which no file of this release holds: its token ids
 * belong to the grammar tables, which are empty in this release and are not rebuilt. It keeps the
 * text and gives only the end of input (QueryExecutor.EOF_sym), so a statement stops at the parser.
 */
class TokenBuffer {
	/** The start term QueryExecutor.queryValue asks for. */
	int term;

	private String text;

	void tokenize(String query) {
		text = query;
	}

	int getTokenCount() {
		return 0;
	}

	Symbol getToken(int index) {
		return new Symbol(0);
	}
}
