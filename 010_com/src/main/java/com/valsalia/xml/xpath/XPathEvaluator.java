package com.valsalia.xml.xpath;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.BaseParser;
import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.xml.XQueryException;

/**
 * The actions of the XPath grammar's productions, building the steps of a path. The grammar
 * tables of this release are empty, so no production is ever reduced.
 */
class XPathEvaluator {
	XPathCompiler compiler;

	ParseSymbol performAction(int production, BaseParser parser, ObjectStack stack, int top) throws XQueryException {
		throw new XQueryException(2, "", "the XPath grammar tables of this release are empty: there is no production " + production);
	}
}
