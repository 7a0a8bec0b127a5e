package com.valsalia.sql.access;

import com.valsalia.global.ObjectList;

/**
 * The tables of a stored query: their names and, at the same index, the SQL that each stands for
 * in a join. Written from its callers (JoinTree).
 */
class TableSet {
	final ObjectList names = new ObjectList();
	final ObjectList expressions = new ObjectList();

	/** The index of the table named name (case ignored, as JoinTree compares them), or -1. */
	int indexOf(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase((String) names.get(i))) {
				return i;
			}
		}
		return -1;
	}
}
