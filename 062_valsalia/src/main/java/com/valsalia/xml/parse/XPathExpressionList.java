package com.valsalia.xml.parse;

import com.valsalia.global.ObjectArrayList;

/**
 * The comma-separated expressions of one XPath text, each a NodeList (a location path) or a
 * value.
 */
public class XPathExpressionList extends ObjectArrayList {
}
