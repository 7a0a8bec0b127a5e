package com.valsalia.xml.xpath;

import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.parse.CharArrayParser;

/**
 * The scanner of the XPath compiler: it would number the tokens of a path by the grammar tables
 * of this release. Those tables are empty strings in this release, so no token can be numbered
 * and the parse stops at the first one.
 */
class XPathParser {
	private CharArrayParser input;

	void setInput(CharArrayParser input) {
		this.input = input;
	}

	ParseSymbol parseExpression() throws XQueryException {
		throw new XQueryException(2, "", "the XPath grammar tables of this release are empty, so \""
				+ (input == null ? "" : input.toString()) + "\" can't be read");
	}
}
