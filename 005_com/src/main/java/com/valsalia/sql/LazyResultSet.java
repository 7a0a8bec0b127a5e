/*
 * Turns named columns into rows. prepareQuery must run first: it rewrites the caller's select into
 * the source query kept in table and returns a key-and-value query whose buffer holds this object.
 * bindResults then compiles the source query into context2 and builds the output columns and two
 * index maps. openResultSet uses those maps to build all rows once, expanding each source row into
 * one row per matched pivot column whose value is non-null. closeCursor releases context2 and the
 * cached dataset.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class LazyResultSet extends PivotTransform {
	/**
	 * Output column 0 is named from this, and select items matching it are removed in
	 * prepareQuery.
	 */
	private com.dorlafen.global.CompoundName columnSet;

	private final int keyColumnIndex = 0;

	private final int valueColumnIndex = 1;

	/**
	 * Count of select items after the key and value columns in the query prepareQuery builds;
	 * bindResults passes that many leading source values straight through.
	 */
	private int fixedCount = 0;

	/**
	 * Source value index to output column position, for each value copied straight through.
	 */
	private com.dorlafen.global.IntIntHashMap indexMap2 = null;

	/**
	 * Source value index naming a pivot column to the converted constant written into output
	 * column 1 of the rows made from it.
	 */
	private com.dorlafen.global.IntHashMap valueMap = null;

	protected LazyResultSet(Object target2,com.dorlafen.global.CompoundName columns, com.dorlafen.global.CompoundName sortNames,
			com.dorlafen.global.ObjectList bindings, String findNames, com.valsalia.concurrent.StorageConfig searchType)
					throws SQLException {
		super(false, target2, findNames, sortNames, bindings, searchType);
		columnSet=columns;
	}

	/**
	 * Example: with select items [a, k, v, f(x)], where columnSet matches k and v equals
	 * valueColumn, k and v are dropped from select1. a is added if no wildcard was seen and it is
	 * not a pivot column name, and f(x) is added, so clause2 becomes [key, value, a, f(x)] and
	 * fixedCount is 2.
	 */
	protected QueryNode prepareQuery(QueryNode select1) throws SQLException {
		com.dorlafen.global.ObjectList clause2 = new com.dorlafen.global.ObjectList(0);
		new com.dorlafen.global.IntList();
		Object wildcard=null;
		clause2.add(new com.valsalia.value.ColumnRef2(columnSet));
		clause2.add(valueColumn);
		for (int i = 0; i < select1.keys.size(); i++) {
			Object what1 = select1.keys.get(i);
			if (what1 instanceof com.valsalia.value.ColumnRef2 && ((com.valsalia.value.ColumnRef2) what1).getText().getPartCount() == 1) {
				com.valsalia.value.ColumnRef2 what = (com.valsalia.value.ColumnRef2) what1;
				com.valsalia.value.ColumnRef2 executed=new com.valsalia.value.ColumnRef2(what.getName());
				if (columnSet.matches(what.getName(), true) || valueColumn.equals(what)) {
					// Removing and then decrementing i keeps the loop on the item that shifts into
					// this slot.
					select1.keys.removeIndex(i);
					i--;
				} else {
					if (!hasMatch) {
						if (findColumn(what.getName(), false) < 0) {
							executed.setAlias(what.getAlias());
							clause2.add(executed);
						}
					}
				}
			} else if (what1 == null) {
				// exclude this
			} else if (what1 instanceof String[]) {
				//这个列肯定执行后*才展开。这里先将其剔除
				select1.keys.removeIndex(i);
				i--;
				// Only the last wildcard is kept; setting hasMatch also stops later plain columns
				// from being added to clause2.
				wildcard = what1;
				hasMatch = true;
			} else {
				if (what1 instanceof com.dorlafen.global.CopyableObject) {
					// Cloned so that clause2 and select1 do not share one expression object.
					what1 = ((com.dorlafen.global.CopyableObject) what1).clone();
				}
				clause2.add(what1);
			}
		}
		fixedCount = clause2.size() - 2;
		if (this.hasMatch) {
			if (wildcard == null) {
				// hasMatch may already be set with no wildcard in this select; an empty String[]
				// is then appended.
				wildcard = new String[0];
			}
			// puts the wildcard back into the select expressions
			select1.keys.add(wildcard);
		} else
			for (int i = 0; i < columnNames.length - matchCount; i++) {
				// Without a wildcard, the first columnNames.length - matchCount names go back into
				// the outer select as plain columns.
				select1.keys.add(new com.valsalia.value.ColumnRef2((String) columnNames[i]));
			}
		select1.buffer.insert(0, key);
		this.table = select1;
		com.dorlafen.global.ObjectList _clause4 = new com.dorlafen.global.ObjectList(1);
		_clause4.add(this);
		select1 = new QueryNode(null, null, clause2, null);
		select1.buffer = _clause4;
		return select1;
	}

	/**
	 * rs1's children go to the new RowState only while SelectCompiler.build runs and are cleared
	 * from rs1 in the finally, so afterwards only target holds them, even if build fails.
	 */
	protected void bindResults(CacheHolder rs1, CacheHolder rs2, int fetchPreset) throws SQLException {
		RowState target=new RowState(rs2);
		try {
			if(rs1.children!=null){
				target.children=rs1.children;
			}
		context2 = SelectCompiler.build(0,
				null, table,
				target, fetchPreset, true, getContext());
		}finally{
			if(rs1.children!=null){
				rs1.children=null;
			}
		}
		com.dorlafen.global.ObjectList columns2 = new com.dorlafen.global.ObjectList();
		int keyColumn = 0;
		if (hasMatch) {
			int length = target.values.length;
		}
		// Columns 0 and 1 start as VARCHAR; mergeColumnTypes and applyColumnType below set their
		// final types.
		com.dorlafen.sql.ColumnInfo fKeyInfo = new com.dorlafen.sql.ColumnInfo(null, 0,
				columnSet.getJoined(), java.sql.Types.VARCHAR, 0, 20, 0, 0, getContext().charset);
		columns2.add(fKeyInfo);
		com.dorlafen.sql.ColumnInfo fValueInfo = (new com.dorlafen.sql.ColumnInfo(null, 1,
				valueColumn.getName(), java.sql.Types.VARCHAR, 0, 20, 0, 0, getContext().charset));
		columns2.add(fValueInfo);
		indexMap2 = new com.dorlafen.global.IntIntHashMap(target.values.length);
		valueMap = new com.dorlafen.global.IntHashMap(target.values.length);
		for (int i = 0; i < fixedCount; i++) {
			// Example: with fixedCount 2, source values 0 and 1 map to output columns 2 and 3.
			indexMap2.put(i, columns2.size());
			com.dorlafen.sql.ColumnInfo actual = ColumnDescriptor.toColumn(
					target.values[i], getContext().charset);
			columns2.add(actual);
		}
		// Values that determine the type of the value column
		com.dorlafen.global.ObjectList keyValues = new com.dorlafen.global.ObjectList();
		for (int i = 0; i < columnNames.length - matchCount; i++) {
			keyValues.add(columnValues[i]);
		}
		// Column infos that determine the type of the key column
		com.dorlafen.global.ObjectList valueValue = new com.dorlafen.global.ObjectList();
		for (int i = fixedCount; i < target.values.length; i++) {
			com.dorlafen.sql.ColumnInfo actual = ColumnDescriptor.toColumn(
					target.values[i], getContext().charset);
			// A name found among the pivot columns gets no output column of its own; its converted
			// columnValues entry goes into valueMap for column 1.
			int keyIndex2=findColumn(actual.getString(), false);
			if (keyIndex2 < 0) {
				indexMap2.put(i, columns2.size());
				columns2.add(actual);
			} else {
				valueValue.add(actual);
				Object value = com.valsalia.value.ExpressionOps.convertValue(
						columnValues[keyIndex2], getContext().prefetchCount, getContext().charset);
				valueMap.put(i, value);
				keyValues.add(value);
			}
		}
		RecordTable.mergeColumnTypes(fKeyInfo,
				valueValue, true);
		RecordTable.applyColumnType(fValueInfo,
				keyValues, getContext().charset, rs2.owner.connection.getSettings());
		com.dorlafen.sql.ColumnInfo[] cis = new com.dorlafen.sql.ColumnInfo[columns2.size()];
		columns2.setElements(cis);
		super.setColumns(cis, false, getContext().charset);
	}

	/**
	 * The rows are built only once; later calls return the cached dataset until closeCursor clears
	 * it. Example: with valueMap {3: "Q1", 4: "Q2"}, a source row whose fourth column is 10 and
	 * fifth is null yields one row with 10 in column 0, "Q1" in column 1, and the pass-through
	 * columns.
	 */
	protected ResultSet openResultSet() throws SQLException {
		if (dataset == null) {
			com.dorlafen.sql.AbstractResultSet tempDataset = CacheUtil.buildQuery(false, context2, new com.valsalia.concurrent.QueryState(""),
					null, 0, 0, false, false, context2.resource.owner.connectionInfo);
			com.dorlafen.global.ObjectList rows = new com.dorlafen.global.ObjectList();
			try {
			int colCount = this.getColumnCount();
			int tableWidth = tempDataset.getColumnCount();
			Object[] rowData = new Object[colCount];
			int[] keys = indexMap2.keys();
			int[] values = new int[keys.length];
			for (int i = 0; i < keys.length; i++)
				values[i] = indexMap2.get(keys[i]);
			int[] keys2 = valueMap.keys();
			Object[] values2 = new Object[keys2.length];
			for (int i = 0; i < keys2.length; i++)
				values2[i] = valueMap.get(keys2[i]);
			while (tempDataset.next()) {
				for (int i = 0; i < keys.length; i++) {
					// Source value indexes are zero-based, hence the +1 for the one-based
					// getObject.
					rowData[values[i]] = tempDataset.getObject(keys[i] + 1);
				}
				for (int i = 0; i < keys2.length; i++) {
					rowData[0] = tempDataset.getObject(keys2[i] + 1);
					if (rowData[0] == null)
						continue;
					rowData[1] = values2[i];
					rows.add(rowData);
					// The added array stays in rows, so a copy replaces rowData before the next
					// entry overwrites columns 0 and 1.
					rowData = com.dorlafen.global.ArrayUtil
							.copyOf(rowData);
				}
			}
			} finally {
				tempDataset.close();
			}
			dataset = new com.dorlafen.sql.SerializableRowSet(getColumns(), rows,
					context2.resource.owner.connectionInfo.charset);
			try {
				// The source context is not needed once the rows are copied, so it is released and
				// nulled, and a later closeCursor skips it.
				context2.release(-1);
			} finally {
				context2 = null;
			}
		}
		return dataset;
	}

	/**
	 * Each resource is nulled in a finally, so repeated calls do nothing more. An SQLException
	 * from closing the dataset is swallowed by the return, and the finally still clears the field.
	 */
	protected void closeCursor(int timeoutVsKeepAlive) throws SQLException {
		super.closeCursor(timeoutVsKeepAlive);
		if (context2 != null) {
			try {
				context2.release(timeoutVsKeepAlive);
			} finally {
				context2 = null;
			}
		}
		if (dataset != null) {
			try {
				dataset.close();
			} catch (SQLException e) {
				return;
			} finally {
				dataset = null;
			}
		}
	}
	
}
