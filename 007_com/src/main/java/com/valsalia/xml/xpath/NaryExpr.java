/*
 * Keeps one operator code with a flat array of operands, built up by BinaryExpr.create through
 * tryMerge. flatten unfolds any nested unary, binary or n-ary node with the same operator, so
 * same-op nesting is not stored. evaluate folds the operands left to right through
 * XPathUtils.evaluateOperator and handles null results according to the operator.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ExprList;
import com.valsalia.xml.Expression;

public class NaryExpr implements Expression {
    protected int op;
    protected Expression[] operands = null;

    public NaryExpr(int op, Object[] olist) {
        this.op = op;
        // Arrays.copyOf with Expression[].class throws ArrayStoreException if any element of olist
        // is not an Expression.
        this.operands = java.util.Arrays.copyOf(olist, olist.length, Expression[].class);
    }

    /**
     * Returns false and changes nothing when op differs. On a match the flattened operand goes
     * before the current operands when prepend is true and after them otherwise, and the operands
     * array is replaced.
     */
    protected boolean tryMerge(int op, Object operand, boolean prepend) {
        if (op == this.op) {
            ExprList plist = new ExprList();
            NaryExpr.flatten(plist, op, operand);
            if (prepend) {
                plist.addAll(this.operands);
            } else {
                plist.insertAll(0, this.operands, 0, this.operands.length);
            }
            this.operands = java.util.Arrays.copyOf(plist.toArray(), plist.size(), Expression[].class);
            return true;
        }
        return false;
    }

    /**
     * Recursively expands same-op nodes and adds any other value whole, so for op X, flattening (a
     * X (b X c)) yields a, b, c. A same-op SingleOpExpr contributes only its operand.
     */
    private static void flatten(ExprList plist, int op, Object operand) {
        if (operand instanceof SingleOpExpr) {
            SingleOpExpr sexp = (SingleOpExpr)operand;
            if (sexp.op == op) {
                NaryExpr.flatten(plist, op, sexp.operand);
            } else {
                plist.add(operand);
            }
        } else if (operand instanceof BinaryExpr) {
            BinaryExpr sexp = (BinaryExpr)operand;
            if (sexp.op == op) {
                NaryExpr.flatten(plist, op, sexp.left);
                NaryExpr.flatten(plist, op, sexp.right);
            } else {
                plist.add(operand);
            }
        } else if (operand instanceof NaryExpr) {
            NaryExpr sexp = (NaryExpr)operand;
            if (sexp.op == op) {
                int i = 0;
                while (i < sexp.operands.length) {
                    NaryExpr.flatten(plist, op, sexp.operands[i]);
                    ++i;
                }
            } else {
                plist.add(operand);
            }
        } else {
            plist.add(operand);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        return this.toExpressionString(false);
    }

    @Override
    public String toExpressionString(boolean format) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // Operator names sit only between operands, so operands a, b, c with name X render as "a X
        // b X c".
        while (i < this.operands.length) {
            if (i > 0) {
                sb.append(' ');
                sb.append(XPathUtils.operatorName(this.op));
                sb.append(' ');
            }
            XPathUtils.appendValue(sb, this.operands[i], format);
            ++i;
        }
        return sb.toString();
    }

    public Object evaluate(Object input, XPathOptions ctx) {
        // The first operand seeds the fold, so at least one operand is required. For ops 12 and 21
        // a null first value is still kept as the seed.
        Object p = XPathUtils.evaluateExpression(input, this.operands[0], ctx);
        if (p == null) {
            switch (this.op) {
                case 11:
                case 22: {
                    return null;
                }
            }
        }
        for (int i = 1; i < this.operands.length; ++i) {
            Object r = XPathUtils.evaluateExpression(input, this.operands[i], ctx);
            if (r == null) {
                switch (this.op) {
                    case 11:
                    case 22: {
                        return null;
                    }
                    case 12: 
                    case 21: {
                        // a missing operand is skipped
                        continue;
                    }
                    // Any other op hands the null result to evaluateOperator along with the
                    // running value.
                    default: {
                        break;
                    }
                }
            }
            p = XPathUtils.evaluateOperator(this.op, p, r, ctx);
        }
        return p;
    }
}
