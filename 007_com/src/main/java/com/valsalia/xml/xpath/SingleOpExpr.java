/*
 * Represents a unary node: an operator code applied to one operand. create folds away op 1 and a
 * doubled op 2, and fromArgs turns a parser argument list into one node or a ValueNode. For step
 * ops 31, 32 and 76, evaluate turns the operand into a LocationStep once, caches it in this
 * instance and walks the input through evaluateStep. Op 101 returns the input, and other ops just
 * evaluate the operand.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.TreeNode;
import com.valsalia.xml.Expression;

public class SingleOpExpr implements Expression {
    public int op;
    public Expression operand;
    /**
     * resolved makes step resolution run at most once per instance, even when it yields no
     * LocationStep and cached stays null.
     */
    private boolean resolved;
    private Object cached;

    @Override
    public String toString() {
        return this.toExpressionString(false);
    }

    @Override
    public String toExpressionString(boolean format) {
        StringBuffer sb = new StringBuffer();
        // Ops 101, 31 and 32 render as the bare operand, and every other op is prefixed with its
        // operator name.
        switch (this.op) {
            case 101:
                break;
            case 31:
            case 32:
                break;
            default: {
                sb.append(XPathUtils.operatorName(this.op));
                break;
            }
        }
        XPathUtils.appendValue(sb, this.operand, format);
        return sb.toString();
    }

    public static Expression create(int op, Expression operand) {
        // Op 2 over an op 2 node returns the inner operand, so create(2, create(2, x)) gives x. Op
        // 1 returns the operand unwrapped.
        switch (op) {
            case 2: {
                if (!(operand instanceof SingleOpExpr)) break;
                SingleOpExpr sexp = (SingleOpExpr)operand;
                if (sexp.op != 2) break;
                return sexp.operand;
            }
            case 1: {
                return operand;
            }
        }
        return new SingleOpExpr(op, operand);
    }

    public static Expression fromArgs(ExprList args) {
        // Expects an optional leading Expression, or a lone op code, followed by op and operand
        // pairs, giving (size + 1) / 2 nodes. For example, [e, 31, a, 32, b] yields e, a 31 node
        // and a 32 node inside a ValueNode, while [76] yields a 76 node with no operand.
        Expression[] nodes = new Expression[(args.size() + 1) / 2];
        int count = 0;
        int ai = 0;
        Object expr = args.get(0);
        if (expr instanceof Expression) {
            nodes[count] = (Expression)expr;
            ++count;
            ++ai;
        } else if (args.size() == 1) {
            nodes[count] = new SingleOpExpr(((Number)expr).intValue(), null);
            ++count;
            ++ai;
        }
        // remaining entries come in pairs: operator code, operand
        while (count < nodes.length) {
            int op = ((Number)args.get(ai)).intValue();
            Expression a = (Expression)args.get(ai + 1);
            // A FilterExpression keeps its place and gets the op wrapped around its inner
            // expression. An XPathFunction is added as it is, and the op code is dropped.
            if (a instanceof FilterExpression) {
                FilterExpression pe = (FilterExpression)a;
                pe.setExpr(new SingleOpExpr(op, pe.getExpr()));
                nodes[count] = pe;
            } else if (a instanceof XPathFunction) {
                nodes[count] = a;
            } else {
                nodes[count] = new SingleOpExpr(op, a);
            }
            ++count;
            ai += 2;
        }
        // A single node is returned bare rather than wrapped in a ValueNode.
        if (nodes.length == 1) {
            return nodes[0];
        }
        return new ValueNode(nodes);
    }

    protected SingleOpExpr(int op, Expression operand) {
        this.op = op;
        this.operand = operand;
        // For op 76 a non-attribute LocationStep operand is marked through setAttributeCache, so
        // the constructor changes the operand.
        switch (op) {
            case 76: {
                if (!(operand instanceof LocationStep)) break;
                LocationStep step = (LocationStep)operand;
                if (step.isAttribute()) break;
                step.setAttributeCache(Boolean.TRUE);
            }
        }
    }

    public Object evaluate(Object input, XPathOptions ctx) {
        switch (this.op) {
            case 31: 
            case 32: 
            case 76: {
                // A 31, 32 or 76 node with no operand, as fromArgs makes from a lone op code,
                // passes the input through.
                if (this.operand == null) {
                    return input;
                }
                if (!(this.cached instanceof LocationStep)) {
                    if (!this.resolved) {
                        this.resolved = true;
                        // A LocationStep operand is used directly, and a NamedItem gives a step
                        // built from its name. Anything else is unwrapped and is used only if it
                        // yields a String.
                        if (this.operand instanceof LocationStep) {
                            this.cached = (LocationStep)this.operand;
                        } else if (this.operand instanceof com.dorlafen.global.NamedItem) {
                            com.dorlafen.global.NamedItem container = (com.dorlafen.global.NamedItem)this.operand;
                            this.cached = new LocationStep(container.getName());
                        } else {
                            Object name = XPathUtils.unwrapValue(this.operand, ctx);
                            if (name instanceof String) {
                                this.cached = new LocationStep((String)name);
                            }
                        }
                    }
                }
                // When no step was resolved, the operand is evaluated against the input instead.
                if (!(this.cached instanceof LocationStep)) {
                    if (!(this.operand instanceof Expression)) return null;
                    return this.operand.evaluate(input, ctx);
                }
                Object value = SingleOpExpr.evaluateStep(input, (LocationStep)this.cached, ctx);
                if (value == null) return null;
                return value;
            }
            case 101: {
                return input;
            }
        }
        // Every other op evaluates the operand through XPathUtils without applying the op code
        // here.
        return XPathUtils.evaluateExpression(input, this.operand, ctx);
    }

    /**
     * Checks run in order. A null step, an empty name or "*" returns the input. Next comes an
     * attribute lookup on JSON nodes, then a self match by name. Special names come after that.
     * Anything other than a TreeNode yields null.
     */
    public static Object evaluateStep(Object input, LocationStep step, XPathOptions ctx) {
        if (step == null) {
            return input;
        }
        String name = step.getName(0);
        if (name.length() == 0) return input;
        if ("*".equals(name)) {
            return input;
        }
        if (step.isAttribute() && input instanceof com.dorlafen.json.JsonNode) {
            return ((com.dorlafen.json.JsonNode)input).select(step.getName(0), step, ctx.ignoreCase);
        }
        if (input instanceof com.valsalia.xml.XmlNode) {
            boolean isNode = true;
            // Only an element (type -94) may match itself by name.
            if (input instanceof TreeNode) {
                switch (((TreeNode)input).getType()) {
                    case -94: {
                        break;
                    }
                    default: {
                        isNode = false;
                        break;
                    }
                }
            }
            if (isNode && com.dorlafen.json.JsonUtils.matchesNode((com.valsalia.xml.XmlNode)input, name, ctx.ignoreCase)) {
                return input;
            }
        }
        int nameCode = TableContext.specialNameCode(name);
        // Names coded above 100001, other than 100002, are resolved by TableContext before the
        // node type is checked.
        if (nameCode > 100001 && nameCode != 100002) {
            return TableContext.resolveSpecial(input, nameCode, ctx.ignoreCase);
        }
        if (!(input instanceof TreeNode)) {
            return null;
        }
        // Types -93, -92, 31, 32, 34 and 35 select children by name directly, and type 33 repeats
        // that for each of its elements.
        switch (((TreeNode)input).getType()) {
            case -93:
            case -92:
            case 31:
            case 32:
            case 34:
            case 35: {
                return XPathUtils.selectByName(input, name, step, true);
            }
            case 33: {
                // collect the matches found in every element
                ExprList result = null;
                Object child;
                // Elements are read by index until the NOT_FOUND sentinel, and elements with no
                // match are skipped.
                for (int idx = 0; (child = com.dorlafen.json.JsonUtils.elementAt(input, idx)) != Sentinels.NOT_FOUND; idx++) {
                    Object elm = XPathUtils.selectByName(child, name, step, true);
                    if (elm == null) continue;
                    if (result == null) {
                        result = new ExprList();
                        result.setType((byte)33);
                    }
                    result.add(elm);
                }
                if (result == null) return null;
                // No matches give null, and one match is returned unwrapped. Two or more come back
                // as a list of type 33.
                if (result.size() != 1) return result;
                return result.get(0);
            }
        }
        return null;
    }

    /**
     * Op 76 is true. Ops 31 and 32 ask a SingleOpExpr operand recursively, so a 31 node over a 76
     * node is true. Op 101 and every other case are false.
     */
    public boolean isAttributeAxis() {
        switch (this.op) {
            case 76: {
                return true;
            }
            case 31: 
            case 32: 
            case 101: {
                if ((this.op != 31 && this.op != 32 || !(this.operand instanceof SingleOpExpr))) break;
                return ((SingleOpExpr)this.operand).isAttributeAxis();
            }
        }
        return false;
    }
}
