package com.valsalia.xml.xpath;

import com.valsalia.xml.SchemaException;
import com.valsalia.xml.parse.XPathExpressionList;

/**
 * Stands where the XPath parser goes. The parser is table driven and its tables are empty in the
 * first commit (they are not rebuilt), so every expression is refused: XML column paths and
 * XPath evaluation stop here.
 */
public class XPathParser {
    public XPathExpressionList parse(String expression) throws SchemaException {
        throw new SchemaException(2, "1", "The XPath parser's tables are not available: " + expression);
    }

    public Object compile(String expression) throws SchemaException {
        return this.parse(expression);
    }
}
