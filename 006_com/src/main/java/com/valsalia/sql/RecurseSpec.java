package com.valsalia.sql;

/**
 * START WITH ... CONNECT BY [NOCYCLE] of a select, as buildSelectPlan reads it from the parser:
 * the expression a parent row gives (initial), the expression a child row is matched on
 * (recurse), the index condition on recurse where the table has an index for it, and whether a
 * loop in the data is skipped instead of refused (noCycle), and the DbValue every LEVEL of the
 * query reads, which connectByRecurse sets to the level it walks. connectByRecurse walks it.
 */
class RecurseSpec {
	protected boolean noCycle;
	protected Object initial;
	protected Object recurse;
	protected ColumnCondition condition;
	protected com.valsalia.data.DbValue levelRef;
}
