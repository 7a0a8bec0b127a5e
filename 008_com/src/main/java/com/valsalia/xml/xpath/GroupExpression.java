package com.valsalia.xml.xpath;

import com.valsalia.xml.ExprNode;

/** Steps taken one after another, each from what the one before selected: a path. */
public class GroupExpression implements ExprNode {
	public Object content;

	public GroupExpression(ExprNode[] steps) {
		this.content = steps;
	}

	@Override
	public Object evaluate(Object current, EvalContext ctx) {
		if (!(content instanceof ExprNode[]))
			return content;
		Object result = current;
		for (ExprNode step : (ExprNode[]) content) {
			if (result == null)
				break;
			result = step.evaluate(result, ctx);
		}
		return result;
	}
}
