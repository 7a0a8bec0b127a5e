package com.valsalia.sql;

import com.valsalia.expr.ParamSource;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.global.ObjectList;

/**
 * The resources of one SELECT: besides the tables and subqueries of ResourceHolder, its select
 * list, which entries hold aggregates, the aggregates themselves, the expressions computed per row,
 * the aliases of the select list and the HAVING conditions.
 */
class RowSnapshot extends ResourceHolder {
	protected Object[] selectList;
	protected boolean[] aggregated;
	protected ObjectList aggregates;
	protected ObjectList calculatedExprs;
	protected ObjectIntHashtable columnAliasIndex;
	protected Object[] having;

	protected RowSnapshot(JdbcStatement statement, ParamSource parameters) {
		super(statement, parameters);
	}
}
