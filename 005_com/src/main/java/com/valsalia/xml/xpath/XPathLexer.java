package com.valsalia.xml.xpath;

import com.dorlafen.parser.ParseNode;
import com.valsalia.concurrent.CharArrayStream;

/**
 * Stand-in for the XPath lexer, which is not in this part (the XPath parse tables are empty
 * strings in the first commit as well). It keeps the expression text and hands the parser a single
 * end-of-input token, so XPath expressions stop at the parser.
 */
class XPathLexer {
	private CharArrayStream input;

	void setInput(CharArrayStream input) {
		this.input = input;
	}

	ParseNode next() {
		return new ParseNode(0);
	}
}
