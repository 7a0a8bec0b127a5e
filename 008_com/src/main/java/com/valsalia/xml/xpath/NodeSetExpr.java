package com.valsalia.xml.xpath;

import com.valsalia.xml.ExprNode;

/** The step '*': every child of the current node, which it selects as it is. */
public class NodeSetExpr implements ExprNode {
	@Override
	public Object evaluate(Object current, EvalContext ctx) {
		return current;
	}
}
