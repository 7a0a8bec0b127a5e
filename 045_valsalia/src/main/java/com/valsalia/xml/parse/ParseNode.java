package com.valsalia.xml.parse;

/** A node of an XML document, as an XQuery gives its result (QueryTask.result); no member is called. */
public class ParseNode {
}
