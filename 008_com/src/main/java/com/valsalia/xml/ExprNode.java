package com.valsalia.xml;

import com.valsalia.xml.xpath.EvalContext;

/**
 * A node of a compiled XPath expression, worked out against the current node.
 */
public interface ExprNode {

	/** The node's value at the current node under the evaluation context. */
	public Object evaluate(Object current, EvalContext ctx);
}
