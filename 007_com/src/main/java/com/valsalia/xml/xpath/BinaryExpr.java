/*
 * Holds one operator code and two operand expressions. The static create method can fold the new
 * pair into an existing NaryExpr with the same operator, or chain it onto an earlier op 83 node,
 * and only otherwise allocates a BinaryExpr. evaluate computes both sides through XPathUtils and
 * hands the pair to XPathUtils.evaluateOperator. For ops 11 and 22 it returns null as soon as
 * either side is null.
 */
package com.valsalia.xml.xpath;

import com.valsalia.xml.Expression;

public class BinaryExpr implements Expression {
    protected int op;
    protected Expression left;
    protected Expression right;

    @Override
    public String toString() {
        return this.toExpressionString(false);
    }

    @Override
    public String toExpressionString(boolean format) {
        StringBuffer sb = new StringBuffer();
        XPathUtils.appendValue(sb, this.left, format);
        // Ops 11, 12, 21 and 22 get the operator name padded with spaces. Ops 83 and 84 print no
        // name but wrap the right side as " ( right)* ". Any other op is written with no spaces
        // around its name.
        switch (this.op) {
            case 11:
            case 12:
            case 21:
            case 22: {
                sb.append(' ');
                sb.append(XPathUtils.operatorName(this.op));
                sb.append(' ');
                break;
            }
            case 84:
            case 83: {
                sb.append(" ( ");
                break;
            }
            default: {
                sb.append(XPathUtils.operatorName(this.op));
            }
        }
        XPathUtils.appendValue(sb, this.right, format);
        switch (this.op) {
            case 84:
            case 83: {
                sb.append(")* ");
            }
        }
        return sb.toString();
    }

    public static Expression create(int op, Expression left, Expression right) {
        switch (op) {
            case 1: 
            case 3: 
            case 11: 
            case 12: 
            case 21: 
            case 22: 
            case 84: {
                // If left is an NaryExpr that refuses the merge, the right side is not tried. An
                // NaryExpr on the right takes left in front of its operands.
                if (left instanceof NaryExpr) {
                    NaryExpr nary = (NaryExpr)left;
                    if (nary.tryMerge(op, right, false)) {
                        return nary;
                    }
                    break;
                }
                if (!(right instanceof NaryExpr)) break;
                NaryExpr nary = (NaryExpr)right;
                if (!nary.tryMerge(op, left, true)) break;
                return nary;
            }
            case 83: {
                if (left instanceof BinaryExpr) {
                    BinaryExpr sexp = (BinaryExpr)left;
                    if (sexp.op == 83) {
                        // Chains by changing the earlier node: (a 83 b) 83 c becomes a 83 (b 84
                        // c), and the same left object is returned.
                        sexp.right = BinaryExpr.create(84, sexp.right, right);
                        return sexp;
                    }
                }
                break;
            }
        }
        return new BinaryExpr(op, left, right);
    }

    public BinaryExpr(int op, Expression left, Expression right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public Object evaluate(Object input, XPathOptions ctx) {
        Object lss = XPathUtils.evaluateExpression(input, this.left, ctx);
        // For ops 11 and 22 a null left side stops here, so the right side is never evaluated.
        // Other ops pass null on to evaluateOperator.
        if (lss == null) {
            switch (this.op) {
                case 11:
                case 22: {
                    return null;
                }
            }
        }
        Object rss = XPathUtils.evaluateExpression(input, this.right, ctx);
        if (rss == null) {
            switch (this.op) {
                case 11:
                case 22: {
                    return null;
                }
            }
        }
        return XPathUtils.evaluateOperator(this.op, lss, rss, ctx);
    }
}
