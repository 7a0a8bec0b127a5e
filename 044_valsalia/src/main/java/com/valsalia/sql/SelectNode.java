/*
 * Record node with type code 62 for a select. The first constructor stores columns, tables, limit
 * and other parts as given. It turns the condition, the second n3s entry and the ordering into
 * lists through ExprUtil.toList with 58. The second constructor wraps only an IndexedValues.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ObjectList;

class SelectNode extends RecordBase {

	protected ObjectList source;
	protected Object key;
	protected Object value;
	protected ObjectList target;
	protected ObjectList left;
	protected Object extra;
	protected ObjectList extraRight;
	protected ObjectList limit;
	protected ObjectList orderBy;
	protected ObjectList groupBy;
	protected IndexedValues child;
	protected boolean distinct;
	protected boolean forUpdate;

	protected SelectNode(ObjectList src, Object cols, Object tbls,
			ObjectList xstn, Object cond, Object[] n3s, ObjectList lmt,
			Object ord) {

		typeCode = 62;
		source = src;
		key = cols;
		value = tbls;
		target = xstn;
		left = ExprUtil.toList(cond, 58);
		// Only n3s[0] and n3s[1] are read; a null n3s leaves extra and extraRight null.
		if (n3s != null) {
			extra = n3s[0];
			extraRight = ExprUtil.toList(n3s[1], 58);
		}
		limit = lmt;
		orderBy = ExprUtil.toList(ord, 58);

	}

	protected SelectNode(IndexedValues qr) {
		typeCode = 62;
		child = qr;
	}

}
