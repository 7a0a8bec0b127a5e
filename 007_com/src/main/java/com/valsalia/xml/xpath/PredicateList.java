/*
 * Keeps an ordered list of predicates applied together to one input. append extends an existing
 * list or starts one from a base expression. evaluate checks the items in order through
 * XPathUtils.matchesPredicate.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.TreeNode;
import com.valsalia.xml.Expression;

public class PredicateList implements Expression {
    private ExprList items = new ExprList();

    protected int size() {
        return this.items.size();
    }

    protected Expression get(int i) {
        return (Expression)this.items.get(i);
    }

    protected Object[] toArray() {
        Object[] a = new Object[this.items.size()];
        this.items.copyInto(a);
        return a;
    }

    public PredicateList(Expression p) {
        this.items.add(p);
    }

    protected void add(Expression p) {
        this.items.add(p);
    }

    public static PredicateList append(Expression baseExp, Expression p) {
        // An existing PredicateList is changed in place and returned, so earlier holders of it see
        // the new predicate.
        PredicateList list = baseExp instanceof PredicateList ? (PredicateList)baseExp : new PredicateList(baseExp);
        list.add(p);
        return list;
    }

    @Override
    public String toString() {
        return this.toExpressionString(false);
    }

    @Override
    public String toExpressionString(boolean format) {
        return XPathUtils.toStringValue(this.items, format);
    }

    /**
     * Returns FALSE at the first failing predicate and TRUE when all of them pass. An Integer item
     * ends evaluation at once with the selected element, so predicates after it are never checked.
     */
    public Object evaluate(Object input, XPathOptions ctx) {
        int i = 0;
        while (i < this.items.size()) {
            Object p = this.items.get(i);
            // a numeric predicate selects the element at that 1-based position
            if (p instanceof Integer) {
                Object d = input;
                Object r = null;
                if (d instanceof TreeNode) {
                    TreeNode arr = (TreeNode)d;
                    // Position 1 maps to index 0. A miss gives null, and so does an input that is
                    // not a TreeNode.
                    int n = ((Number)p).intValue() - 1;
                    if ((r = arr.getChild(n)) == Sentinels.NOT_FOUND) {
                        r = null;
                    }
                }
                return r;
            }
            if (!XPathUtils.matchesPredicate(input, p, ctx)) {
                return Boolean.FALSE;
            }
            ++i;
        }
        return Boolean.TRUE;
    }
}
