package com.valsalia.sql;

/**
 * The sort and group spec of a select, as buildSelectPlan's collectors fill it: the DISTINCT
 * keys (selectExprs), the GROUP BY expressions (groupExprs) and the ORDER BY expressions
 * (orderExprs), each with its flags (an ORDER BY term's is DESC) and the table each reads last;
 * the tables in the order the joined rows are walked (indexes); and the positions of each list's
 * keys whose table is among them, each the stage buildSource runs when it is set: GROUP BY
 * (keyGroups), then DISTINCT (resultSpec), then ORDER BY (orderMap; a union's maps its terms to the
 * union's cells).
 */
class GroupSpec {
	protected Object[] selectExprs;
	protected boolean[] selectFlags;
	protected int[] selectIndexes;
	protected Object[] groupExprs;
	protected boolean[] groupFlags;
	protected int[] groupSlots;
	protected Object[] orderExprs;
	protected boolean[] orderFlags;
	protected int[] orderIndexes;
	protected int[] indexes;
	protected int[] keyGroups, resultSpec, orderMap;
	/** WITH ROLLUP (true) or WITH CUBE (false), null for neither. */
	protected Boolean rollup;
}
