package com.valsalia.xml.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.xml.ExpressionEvaluator;
import org.junit.jupiter.api.Test;

class NaryExprTest {
	/** A sum folded into an n-ary sum, on either side, keeps the new operand. */
	@Test
	void anOperandFoldedIntoAnNaryNodeIsKept() {
		ExpressionEvaluator left = BinaryExpr.create(1, new NaryExpr(1, new Object[] {new ConstantNode(1), new ConstantNode(2)}), new ConstantNode(4));
		ExpressionEvaluator right = BinaryExpr.create(1, new ConstantNode(8), new NaryExpr(1, new Object[] {new ConstantNode(1), new ConstantNode(2)}));
		assertEquals("1 + 2 + 4 = 7, 8 + 1 + 2 = 11", left.toText(false) + " = " + XPathUtils.evaluateWithFlags(null, left, 0)
				+ ", " + right.toText(false) + " = " + XPathUtils.evaluateWithFlags(null, right, 0));
	}
}
