package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A parsed SQL statement: its kind, the name its terminator gave it, its text, and the sub-select
 * trees of its FROM items.
 */
abstract class BaseDdl {
	/**
	 * The statement kind: 65 SELECT, 64 INSERT, 67 UPDATE, 68 DELETE, and the DDL and transaction
	 * codes of the subclasses.
	 */
	protected int type;

	protected String name;

	protected String text;

	protected SelectTreeNode[] tree;
	/** The same sub-selects as tree, as the expressions they stand in. */
	protected SqlNodeInfo[] nodeInfo;

	/**
	 * Adds one row per object the statement touches: statement keyword, object kind, object, and
	 * this statement's name. Subclasses add their own rows first; these are the rows of the
	 * sub-selects in the tree.
	 */
	protected void writeTo(ObjectArrayList entries) {
		if (tree != null) {
			for (int i = 0; i < tree.length; i++) {
				tree[i].writeTo(entries);
			}
		}
	}
}
