/*
 * A RowSnapshot that also stores a ResourceHolder as scope and an int depth, both set at
 * construction.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamSource;

class SubqueryContext extends RowSnapshot {

	protected SubqueryContext(JdbcStatement conn, ParamSource sql, ResourceHolder pos, int rptNum) {
		super(conn, sql);
		this.scope = pos;
		this.depth = rptNum;
	}

	protected ResourceHolder scope;
	protected int depth;
}
