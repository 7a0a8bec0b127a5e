package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A subquery as the parser collects it at its nesting level: the query, and the subqueries
 * collected inside it.
 */
class SubqueryRef {
	SelectSource query;
	SubqueryRef[] source;

	SubqueryRef(SelectSource query) {
		this.query = query;
	}

	/** The subqueries of a level's list; null for an empty one. */
	static SubqueryRef[] parse(ObjectList list) {
		if (list == null || list.size() == 0) return null;
		SubqueryRef[] refs = new SubqueryRef[list.size()];
		list.toArray(refs);
		return refs;
	}

	/** Those held before, followed by those of a level's list. */
	static SubqueryRef[] merge(SubqueryRef[] held, ObjectList list) {
		SubqueryRef[] added = parse(list);
		if (held == null) return added;
		if (added == null) return held;
		SubqueryRef[] all = new SubqueryRef[held.length + added.length];
		System.arraycopy(held, 0, all, 0, held.length);
		System.arraycopy(added, 0, all, held.length, added.length);
		return all;
	}
}
