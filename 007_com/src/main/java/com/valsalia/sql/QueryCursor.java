/*
 * A derived table that turns each row of a subquery into one output row per non-null value column.
 * Each output row carries the cell value, the label resolved for that column, and any pass-through
 * columns. prepareQuery splits the caller's query into an inner query over the source, kept in
 * this.query, and an outer select over this cursor. link then builds the subquery and the output
 * columns and fills rowMap and valueMap, and getResultSet runs the subquery once and caches the
 * rows. They must run in that order, since each reads what the one before it set.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class QueryCursor extends DerivedTable{
	
	protected ResultSet getResultSet() throws SQLException {
		// The subquery runs only on the first call. Later calls return the cached list, and
		// subQuery is released and cleared here, so closeWithState then finds nothing left to
		// release.
		if(cachedResult==null){
			com.dorlafen.sql.BaseResultSet drs = CursorUtil.executeStatement(false, subQuery, new com.dorlafen.concurrent.ExecutionContext(""), null, 0, 0, false, false, subQuery.resource.connection.connectionHandle);
			com.dorlafen.global.ExprList rows = new com.dorlafen.global.ExprList();
			
			int colCount = getColumnCount();
			drs.getMetaData();
			Object[] rec = new Object[colCount];
			// goals[i] is the output position for inner column indexs[i]; both are read out of
			// rowMap once, before the row loop.
			int[] indexs = rowMap.keys();
			int[] goals = new int [indexs.length];
			for(int i=0; i<indexs.length; i++){
				goals[i] = rowMap.get(indexs[i]);
			}
			// vals[i] is the resolved label for value column valueIndexs[i].
			int[] valueIndexs = valueMap.keys();
			Object[] vals = new Object[valueIndexs.length];
			for(int i=0; i<valueIndexs.length; i++){
				vals[i] = valueMap.get(valueIndexs[i]);
			}
			while(drs.next()){
				for(int i=0; i<indexs.length; i++){
					// JDBC columns are 1-based, hence 1 plus the 0-based inner index. Pass-through
					// values are set once per inner row and shared by every output row made from
					// it.
					rec[goals[i]] = drs.getObject(1+indexs[i]);
				}
				for(int i=0; i<valueIndexs.length; i++){
					// Example: an inner row whose value columns hold 5 and null under labels L1
					// and L2 yields one row, 5 and L1 followed by its pass-through values. The
					// null cell is skipped.
					rec[0] = drs.getObject(1+valueIndexs[i]);
					if(rec[0]==null) continue;
					rec[1] = vals[i];
					rows.add(rec);
					// The array just added now belongs to rows, so later writes go to a copy,
					// which keeps the pass-through values already set.
					rec = com.dorlafen.global.ArgumentUtil.copy(rec);
				}
			}
			drs.close();
			cachedResult = new com.dorlafen.sql.ListResultSet(getColumns(), rows, subQuery.resource.connection.connectionHandle.encoding);
			try{
				// Released with -1 once the rows are cached. The finally block still clears
				// subQuery if release throws.
				subQuery.release(-1);
			}finally{
				subQuery = null;
			}
		}
		return cachedResult;
	}
	/**
	 * Its name labels output column 0, which holds the cell value. A reference to it is also the
	 * first column of the outer select.
	 */
	private com.dorlafen.global.ColumnRef		table;

	/**
	 * Output positions of the value column (FIRST) and the label column (SECOND).
	 */
	private final int FIRST = 0;
	private final int SECOND = 1;
	/**
	 * Count of outer-select columns after the two leading ones, set by prepareQuery. link takes
	 * that many leading inner columns as pass-through.
	 */
	private int extraCount; 
	/**
	 * Maps an inner column index to its output position, for pass-through columns only.
	 */
	private com.dorlafen.global.IntIntMap rowMap;
	/**
	 * Maps an inner column index to the label resolved for it. Only these columns produce output
	 * rows.
	 */
	private com.dorlafen.global.IntObjectMap valueMap;

	protected QueryCursor(Object source, com.dorlafen.global.ColumnRef table, com.dorlafen.global.ColumnRef column, com.dorlafen.global.ExprList values, String alias, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
		super(false, source, alias, column, values, options);
		this.table = table;
	}
	// 过滤掉无用字段
	protected SelectClause prepareQuery(SelectClause query) throws SQLException {
		// Columns of the outer select: the table reference and pivotColumn first, then each caller
		// column that is kept.
		com.dorlafen.global.ExprList columns = new com.dorlafen.global.ExprList(0);
		com.dorlafen.global.IntList indexes = new com.dorlafen.global.IntList();
		String[] staticColumns = null;
		columns.add(new com.valsalia.country.ValueRef(this.table));
		columns.add(pivotColumn);
		for (int i = 0; i < query.columns.size(); ++i) {
			Object column = query.columns.get(i);
			// A bare ValueRef names a column. One naming the table or pivotColumn is removed from
			// the inner query. One matching a pivot name, or any one when explicit columns were
			// given, stays only in the inner query. Any other is also copied, with its alias, into
			// the outer select.
			if (column instanceof com.valsalia.country.ValueRef && ((com.valsalia.country.ValueRef) column).getValue() == null) {
				com.valsalia.country.ValueRef vr = (com.valsalia.country.ValueRef) column;
				column = new com.valsalia.country.ValueRef(vr.getIdentifier());
				if (this.table.contains(vr.getIdentifier(), true) || this.pivotColumn.equals(vr)) {
					// Stepping i back keeps the loop from skipping the element that moved into
					// slot i.
					query.columns.removeAt(i);
					--i;
				} else if (this.explicitColumns || this.findPivotIndex(vr.getName(), false) >= 0) {
				} else {
					((com.valsalia.country.ValueRef) column).setAlias(vr.getAlias());
					columns.add(column);
				}
			} else if (column != null) {
				// A String[] entry lists explicit columns. It is taken out here and appended again
				// after the loop, at the end of the inner query's columns.
				if (column instanceof String[]) {
					query.columns.removeAt(i);
					--i;
					this.explicitColumns = true;
					staticColumns = (String[]) column;
				} else {
					// Cloned so the outer select does not hold the same object as the inner query.
					if (column instanceof com.dorlafen.global.CloneableValue) {
						column = ((com.dorlafen.global.CloneableValue) column).clone();
					}
					columns.add(column);
				}
			}
		}
		this.extraCount = columns.size()-2;
		// Without explicit columns, every pivot value except the trailing dynamicCount ones is
		// added to the inner query as a column reference.
		if (this.explicitColumns) {
			if (staticColumns == null) {
				staticColumns = new String[0];
			}
			query.columns.add(staticColumns);
		} else {
			for (int i = 0; i < this.pivotValues.length-this.dynamicCount; ++i) {
				query.columns.add(new com.valsalia.country.ValueRef((String) this.pivotValues[i]));
			}
		}
		// The source becomes the inner query's first table, and this cursor is the only table of
		// the outer select.
		query.tables.insert(0, this.source);
		this.query = query;
		final com.dorlafen.global.ExprList x = new com.dorlafen.global.ExprList(1);
		x.add(this);
		SelectClause r = new SelectClause(null, null, columns, null);
		r.tables = x;
		return r;
	}
	protected void link(QueryState outer, QueryState state, int mode)throws SQLException {
		ChildStatement child = new ChildStatement(state);
		try {
			// Blobs are handed from outer to the child statement for the build. They are cleared
			// on outer in the finally block whether or not the build succeeds.
			if (outer.blobs != null)
				child.blobs = outer.blobs;
			this.subQuery = CursorUtil.buildQuery(0, null, this.query, child, mode, true, getOptions());
		} finally {
			if (outer.blobs != null)
				outer.blobs = null;
		}
		com.dorlafen.global.ExprList viceHead = new com.dorlafen.global.ExprList();
		com.dorlafen.sql.Column key, val;
		int staticCount = 0;
		if (this.explicitColumns) {
			staticCount = child.rowValues.length;
		}

		// Header columns for the value (FIRST) and the label (SECOND). Their types are settled
		// only after all inner columns have been seen.
		key = new com.dorlafen.sql.Column(null, this.FIRST, this.table.getName(), 12, 0, 20, 0, 0, this.getOptions().encoding);
		viceHead.add(key);
		val = new com.dorlafen.sql.Column(null, this.SECOND, this.pivotColumn.getName(), 12, 0, 20, 0, 0, this.getOptions().encoding);
		viceHead.add(val);
		rowMap = new com.dorlafen.global.IntIntMap(child.rowValues.length);
		valueMap = new com.dorlafen.global.IntObjectMap(child.rowValues.length);
		int idx = 0;
		// The first extraCount inner columns match the outer select's extra columns and are passed
		// through in order.
		for(; idx<this.extraCount; idx++){
			rowMap.put(idx, viceHead.size());
			viceHead.add(ResultValue.toColumn(child.rowValues[idx], this.getOptions().encoding));
		}
		com.dorlafen.global.ExprList colName = new com.dorlafen.global.ExprList();
		com.dorlafen.global.ExprList colValue = new com.dorlafen.global.ExprList();
		// colName collects the static pivot labels and then each resolved label, for inferring the
		// label column's type.
		for(int i=0; i<this.pivotValues.length-this.dynamicCount; i++){
			colName.add(pivotLabels[i]);
		}
		int index;
		com.dorlafen.sql.Column rest;
		// In the remaining inner columns, one that does not match a pivot name is passed through.
		// One that does becomes a value column with its resolved label.
		for (idx = this.extraCount; idx < child.rowValues.length; ++idx) {
			rest = ResultValue.toColumn(child.rowValues[idx], this.getOptions().encoding);
			index = findPivotIndex(rest.getName(), false);
			if (index<0) {
				rowMap.put(idx, viceHead.size());	//列的偏移量
				viceHead.add(rest);
			}else{
				colValue.add(rest);
				Object value = com.valsalia.country.Operators.resolve(pivotLabels[index], this.getOptions().mode, this.getOptions().encoding);
				valueMap.put(idx, value);
				colName.add(value);
			}
		}
		// The value column's type is merged from all value columns, and the label column's type is
		// inferred from the collected labels.
		DbfTable.mergeColumnType(key, colValue, true);
		DbfTable.inferColumnType(val, colName, this.getOptions().encoding, state.connection.connection.getExtraProperties());
		com.dorlafen.sql.Column[] cols = new com.dorlafen.sql.Column[viceHead.size()];
		viceHead.copyInto(cols);
		super.setColumns(cols, false, this.getOptions().encoding);
	}
	
	/**
	 * Releases the subquery only if getResultSet never ran. Errors closing the cached result are
	 * dropped, and it is cleared either way.
	 */
	protected void closeWithState(int mode) throws SQLException {
		super.closeWithState(mode);
		if(subQuery!=null){
			try{
				subQuery.release(mode);
			}finally{
				subQuery = null;
			}
		}
		try{
			if(cachedResult!=null) cachedResult.close();
		}catch(SQLException ex){
		}finally{
			cachedResult = null;
		}
	}
}
