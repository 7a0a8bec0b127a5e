package com.valsalia.xml.xpath;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

/**
 * Stand-in for the XPath parser, whose grammar and tables are in no file: it parses no expression (an empty one
 * XPathUtils.compile takes as the document itself without it).
 */
class XPathParser {
	PredicateList parse(String query) throws SQLException {
		throw SqlErrors.create("the grammar tables of the XPath parser are empty: can't parse " + query, 270337);
	}
}
