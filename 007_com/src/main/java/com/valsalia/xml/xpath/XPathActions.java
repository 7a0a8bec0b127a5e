package com.valsalia.xml.xpath;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ParseStack;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;

import java.sql.SQLException;

/**
 * Stand-in for the XPath parser's actions, which are in no part of this release. Their rules are
 * those of XPathStatement's tables, which are empty here, so the parser stops before any action;
 * an action asked for all the same is refused.
 */
class XPathActions {
    XPathStatement parser;

    ParseItem doAction(int actionId, ParseState parser, ParseStack stack, int top) throws SQLException {
        throw ExceptionFactory.create("XPath rule " + actionId + " has no action in this release", 787202);
    }
}
