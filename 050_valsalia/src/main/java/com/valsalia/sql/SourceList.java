package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A nested query of a statement, as ParserActions collects them while it parses (the subqueries
 * met at one depth become the enclosing command's parts) and ExpressionBinder2 plans them: the
 * query and the nested queries inside it.
 */
class SourceList {
	protected ExtraParams query;
	protected SourceList[] children;

	protected SourceList(ExtraParams query) {
		this.query = query;
	}

	/** The nested queries a depth collected, in order; null for none. */
	protected static SourceList[] fromList(ObjectList list) {
		if (list == null || list.size() == 0)
			return null;
		SourceList[] parts = new SourceList[list.size()];
		list.copyInto(parts);
		return parts;
	}

	/**
	 * The nested queries in list followed by parts, in the order SubqueryResult.appendBuffer puts
	 * their bindings, so each part keeps the index of its binding.
	 */
	protected static SourceList[] appendList(SourceList[] parts, ObjectList list) {
		if (list == null || list.size() == 0)
			return parts;
		if (parts == null)
			return fromList(list);
		SourceList[] all = new SourceList[list.size() + parts.length];
		list.copyInto(all);
		System.arraycopy(parts, 0, all, list.size(), parts.length);
		return all;
	}
}
