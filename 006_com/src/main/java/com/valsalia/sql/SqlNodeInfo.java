package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A parenthesised sub-select as the grammar meets it in an expression: its text, the tag of the
 * test it stands in (1081 IN, 1082 to 1084 the other subquery tests, 0 a plain value) and the
 * sub-selects nested in it, kept beside the SelectTreeNode tree of the same selects. A query state
 * holds its statement's ones as its children: the plan ColumnKeys builds for each (resultSet),
 * whether the outer query's reference walk marked it (flagged), and whether its rows are read as
 * they are needed (lazyFetch).
 */
class SqlNodeInfo {
	protected String text;
	protected int tag;
	protected SqlNodeInfo[] nodeInfo;
	protected ParamDef resultSet;
	protected boolean flagged;
	protected boolean lazyFetch;

	protected SqlNodeInfo(String text) {
		this.text = text;
	}

	/** null rather than an empty array for a null or empty list, as SelectTreeNode.readNodes. */
	protected static SqlNodeInfo[] fromList(ObjectArrayList list) {
		if (list == null || list.size() == 0)
			return null;
		SqlNodeInfo[] infos = new SqlNodeInfo[list.size()];
		list.copyInto(infos);
		return infos;
	}

	/** The new nodes first, then the existing ones, as SelectTreeNode.appendNodes. */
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

	/** The sub-select's rows, opened by apply for a run of its statement. */
	protected com.valsalia.sql.common.BaseResultSet result;

	/**
	 * Opens the sub-select's rows for a run of its statement (ColumnKeys.applyToColumns): its plan
	 * (resultSet) run with the statement's row limit and fetch size, read as they are needed when
	 * lazyFetch is set, as the sibling release opens its subquery value (007
	 * SubqueryValue.openResult).
	 */
	protected void apply(boolean direct, com.valsalia.concurrent.ScheduledTask task, JdbcStatement statement,
			int maxRows, int fetchSize, com.valsalia.concurrent.ConnectionConfig config) throws java.sql.SQLException {
		result = ColumnKeys.executeSelect(direct, (PlanExecutor) resultSet, task, statement, maxRows, fetchSize, true,
				lazyFetch, config);
	}

	/** Releases the sub-select's plan, with the flags its holder is released with. */
	protected void release(int flags) {
		if (resultSet != null) {
			resultSet.release(flags);
			resultSet = null;
		}
	}
}
