package com.valsalia.xml.xpath;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.json.Finder;
import com.valsalia.xml.ExprNode;

/**
 * A step with predicates: the step (its operand) selects, and each predicate then keeps the match at its position
 * (a number, counted from 1) or the matches it holds true for.
 */
public class NameNode implements ExprNode {
	private ExprNode operand;

	private final ObjectArrayList predicates;

	public NameNode(ExprNode operand, ObjectArrayList predicates) {
		this.operand = operand;
		this.predicates = predicates;
	}

	public ExprNode getOperand() {
		return operand;
	}

	public void setOperand(ExprNode operand) {
		this.operand = operand;
	}

	/** The step the predicates apply to. */
	public ExprNode getNode() {
		return operand;
	}

	public ExprNode getBaseStep() {
		return operand;
	}

	public ObjectArrayList getPredicates() {
		return predicates;
	}

	public boolean isAttribute() {
		return XPathUtils.isTrue(operand);
	}

	/** Whether the predicates need all the step's matches at once, as a position among them does. */
	public boolean isContextDependent() {
		return predicates != null && predicates.size() > 0;
	}

	@Override
	public Object evaluate(Object current, EvalContext ctx) {
		Object result = operand.evaluate(current, ctx);
		for (int i = 0; result != null && predicates != null && i < predicates.size(); i++) {
			Object test = XPathUtils.evaluateWithContext(result, (ExprNode) predicates.get(i), ctx);
			if (test instanceof Number) {
				result = Finder.getItem(result, ((Number) test).intValue() - 1);
				if (result == JdbcTypes.LOCK)
					result = null;
			} else if (test == null || Boolean.FALSE.equals(test))
				result = null;
		}
		return result;
	}
}
