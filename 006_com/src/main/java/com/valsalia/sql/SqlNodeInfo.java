package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A parenthesised sub-select as the grammar meets it in an expression: its text, the tag of the
 * test it stands in (1081 IN, 1082 to 1084 the other subquery tests, 0 a plain value) and the
 * sub-selects nested in it, kept beside the TreeNode2 tree of the same selects.
 */
class SqlNodeInfo {
	protected String text;
	protected int tag;
	protected SqlNodeInfo[] nodeInfo;

	protected SqlNodeInfo(String text) {
		this.text = text;
	}

	/** null rather than an empty array for a null or empty list, as TreeNode2.readNodes. */
	protected static SqlNodeInfo[] fromList(ObjectArrayList list) {
		if (list == null || list.size() == 0)
			return null;
		SqlNodeInfo[] infos = new SqlNodeInfo[list.size()];
		list.copyInto(infos);
		return infos;
	}

	/** The new nodes first, then the existing ones, as TreeNode2.appendNodes. */
	protected static SqlNodeInfo[] appendList(SqlNodeInfo[] infos, ObjectArrayList list) {
		if (list == null || list.size() == 0)
			return infos;
		if (infos == null)
			return fromList(list);
		SqlNodeInfo[] all = new SqlNodeInfo[infos.length + list.size()];
		list.copyInto(all);
		System.arraycopy(infos, 0, all, list.size(), infos.length);
		return all;
	}
}
