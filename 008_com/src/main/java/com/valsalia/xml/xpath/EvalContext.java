package com.valsalia.xml.xpath;

/**
 * The context an XPath expression is evaluated in: whether names compare case-sensitively.
 */
public class EvalContext {
    public boolean caseSensitive;
}
