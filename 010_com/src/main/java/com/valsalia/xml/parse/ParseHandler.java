package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parsing.LrParser;
import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.xml.Document;
import com.valsalia.xml.XQueryException;

/**
 * The actions of the XML grammar's productions, building the document. The grammar tables of
 * this release are empty, so no production is ever reduced.
 */
class ParseHandler {
	XmlParser parser;

	Document document;

	ParseSymbol reduce(int production, LrParser parent, ObjectStack stack, int top) throws XQueryException {
		throw new XQueryException(2, "3", "the XML grammar tables of this release are empty: there is no production " + production);
	}
}
