package com.valsalia.sql;

import com.dorlafen.parser.ParseNode;
import com.valsalia.concurrent.CharArrayStream;

/**
 * Stand-in for the token list of the SQL lexer, which is not in this part. It keeps the statement
 * text and hands the parser a single end-of-input token, so SQL stops at the parser.
 */
class NodeList {
	int state;
	int limit;
	private CharArrayStream input;

	void setInput(CharArrayStream input) {
		this.input = input;
	}

	int size() {
		return 1;
	}

	ParseNode get(int index) {
		return new ParseNode(0);
	}
}
