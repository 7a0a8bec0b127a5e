/*
 * Holds an ordered list of predicates that must all hold for the current value. append grows the
 * left operand in place when it is already a PredicateList, and otherwise starts a new list.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectList;
import com.valsalia.xml.ExprNode;

public class PredicateList implements ExprNode {

	protected int size() {
		return items.size();
	}

	protected ExprNode itemAt(int index) {
		return (ExprNode) items.get(index);
	}

	protected Object[] toArray() {
		Object objs[] = new Object[items.size()];
		items.fillArray(objs);
		return objs;
	}

	public PredicateList(ExprNode predicate) {
		items = new ObjectArrayList();
		items.append(predicate);
	}

	protected void add(ExprNode expr) {
		items.append(expr);
	}

	public static PredicateList append(ExprNode left, ExprNode right) {
		PredicateList list = null;
		if (left instanceof PredicateList)
			list = (PredicateList) left;
		else
			list = new PredicateList(left);
		list.add(right);
		return list;
	}

	public String toString() {
		return toString(false);
	}

	public String toString(boolean abbr) {
		return XPathUtils.toText(items, abbr);
	}

	/**
	 * The first Integer item ends evaluation and returns the entry at that 1-based position.
	 * Example: [3] on a list reads get2(2). The result is null for a non-list value or when get2
	 * returns the LOCK sentinel. Before an Integer item is reached, the first predicate that fails
	 * returns FALSE.
	 */
	public Object evaluate(Object current, EvalContext ctx) {
		for (int n = 0; n < items.size(); n++) {
			Object item = items.get(n);
			// A numeric predicate selects the item at that 1-based position
			if (item instanceof Integer) {
				Object result = null;
				if (current instanceof ObjectList) {
					ObjectList vec = (ObjectList) current;
					result = vec.get2(((Number) item).intValue() - 1);
					if (result == JdbcTypes.LOCK)
						result = null;
				}
				return result;
			}
			boolean flag = XPathUtils.matchesPredicate(current, item, ctx);
			if (!flag)
				return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	private ObjectArrayList items;
}
