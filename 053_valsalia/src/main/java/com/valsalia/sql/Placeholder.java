package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The scope of a subquery as the parser makes it: the scopes of the subqueries inside it, and the
 * kind of its use (ALL 137, ANY 138, else 0).
 */
class Placeholder {
	Placeholder[] contexts;
	int kind;

	/** The scopes of a level's list; null for an empty one. */
	static Placeholder[] parse(ObjectList list) {
		if (list == null || list.size() == 0) return null;
		Placeholder[] scopes = new Placeholder[list.size()];
		list.toArray(scopes);
		return scopes;
	}

	/** Those held before, followed by those of a level's list. */
	static Placeholder[] merge(Placeholder[] held, ObjectList list) {
		Placeholder[] added = parse(list);
		if (held == null) return added;
		if (added == null) return held;
		Placeholder[] all = new Placeholder[held.length + added.length];
		System.arraycopy(held, 0, all, 0, held.length);
		System.arraycopy(added, 0, all, held.length, added.length);
		return all;
	}
}
