package com.valsalia.xml.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.xml.Expression;
import org.junit.jupiter.api.Test;

class NaryExprTest {
    /** A sum folded into an n-ary sum, on either side, keeps the new operand. */
    @Test
    void anOperandFoldedIntoAnNaryNodeIsKept() {
        Expression left = BinaryExpr.create(1, new NaryExpr(1, new Object[] {new ValueNode(1), new ValueNode(2)}), new ValueNode(4));
        Expression right = BinaryExpr.create(1, new ValueNode(8), new NaryExpr(1, new Object[] {new ValueNode(1), new ValueNode(2)}));
        assertEquals("7 11", XPathUtils.evaluateWithFlags(null, left, 0) + " " + XPathUtils.evaluateWithFlags(null, right, 0));
    }
}
