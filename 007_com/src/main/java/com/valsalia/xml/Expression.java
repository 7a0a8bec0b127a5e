package com.valsalia.xml;

import com.valsalia.xml.xpath.XPathOptions;

/** A node of a compiled XPath expression: it evaluates against a node and writes itself back as text. */
public interface Expression {
    Object evaluate(Object target, XPathOptions context);

    String toExpressionString(boolean xpath);
}
