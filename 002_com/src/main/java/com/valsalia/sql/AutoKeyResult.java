/*
 * Runs the caller's select list against an inner query that reads ownerKey, then unpivots each
 * inner row: every non-null value among the trailing extraNames columns becomes one cached row.
 * That row carries the plain data columns, the value in the primaryColumn slot and the source
 * column's name in the secondaryColumn slot. prepareQuery must run first, since it fixes the
 * column positions and builds the inner query that buildColumns compiles. openResultSet then runs
 * that plan once and keeps the rows until closeCursor.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnInfo;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the listed columns into rows of a value column and a column holding
 * the name of the source column; rows with a null value are skipped.
 */
class AutoKeyResult extends CachedRowSet {

	/**
	 * Placed into the inner query's first FROM slot by prepareQuery.
	 */
	private Object ownerKey;

	private String primaryColumn;
	private String secondaryColumn;
	private String[] extraNames;
	private SelectCommand query;
	private BlockNode execution;
	private ColumnInfo[] columns;
	private CachedResultSet cachedResult;

	/**
	 * Positions of the plain data columns in the outer column list; entry i is filled from inner
	 * column i + 1.
	 */
	private int[] dataIndexes;
	/**
	 * Outer column slots for the value and name columns; they stay -1 until prepareQuery finds or
	 * appends them.
	 */
	private int primaryPos = -1;
	private int secondaryPos = -1;

	protected AutoKeyResult(Object entKey, String primaryColumn,
			String secondaryColumn, ObjectList fieldNames, String uniqueName,
			OpenOptions aOpenOptions) throws SQLException {
		super(uniqueName, aOpenOptions);
		ownerKey = entKey;
		this.primaryColumn = primaryColumn;
		this.secondaryColumn = secondaryColumn;

		extraNames = new String[fieldNames.size()];
		fieldNames.copyTo(extraNames);
	}

	/**
	 * Splits the caller's columns: the outer list keeps every column in order, while the inner
	 * query keeps only the plain ones and then gets one column per extra name. Example: columns a,
	 * val, b, nm with primary val and secondary nm give outer a, val, b, nm, primaryPos 1,
	 * secondaryPos 3, dataIndexes {0, 2}, and inner a, b followed by the extras.
	 */
	protected SelectCommand prepareQuery(SelectCommand query) throws SQLException {

		ObjectList newExprs = new ObjectList(0);
		IntList dataIdx = new IntList();
		for (int i = 0; i < query.columns.size(); i++) {
			Object expr = query.columns.get(i);
			if (expr instanceof NamedExpression) {
				NamedExpression ne = (NamedExpression) expr, copy = new NamedExpression(
						ne.getName());
				copy.setAlias(ne.getAlias());
				newExprs.add(copy);
				if (primaryColumn.equalsIgnoreCase(ne.getName())
						|| secondaryColumn.equalsIgnoreCase(ne.getName())) {
					if (primaryColumn.equalsIgnoreCase(ne.getName())) {
						primaryPos = newExprs.size() - 1;
					} else {
						secondaryPos = newExprs.size() - 1;
					}
					// Removing a column shifts the next one into slot i, so i is stepped back to
					// read that column next.
					query.columns.remove(i);
					i--;
				} else {
					dataIdx.add(newExprs.size() - 1);
				}
			} else if (expr != null) { // May be * or table.*
				// Entries that are not named expressions keep their text as a name in the outer
				// list and stay unchanged in the inner one.
				newExprs.add(new NamedExpression(expr.toString()));
				dataIdx.add(newExprs.size() - 1);
			}
		}

		// A key column missing from the select list is appended at the end of the outer list.
		if (primaryPos < 0) {
			newExprs.add(new NamedExpression(primaryColumn));
			primaryPos = newExprs.size() - 1;
		}
		if (secondaryPos < 0) {
			newExprs.add(new NamedExpression(secondaryColumn));
			secondaryPos = newExprs.size() - 1;
		}
		dataIndexes = dataIdx.toArray();
		for (int i = 0; i < extraNames.length; i++) {
			query.columns.add(new NamedExpression(extraNames[i]));
		}
		// ownerKey takes this table's place as the inner query's FROM entry (the outer query below
		// reads this table; left in the inner one it would plan itself again without end).
		query.sources.set(0, ownerKey);
		this.query = query;

		ObjectList xall = new ObjectList(1);
		xall.add(this);

		SelectCommand newQS = new SelectCommand(null, null, newExprs, null);
		newQS.sources = xall;
		return newQS;
	}

	protected void buildColumns(QueryBase qFrom, QueryBase templateQFrom,
			int maxrows, OpenOptions aOpenOptions) throws SQLException {
		// The copy gets the caller's subqueries only for planning; qFrom's are cleared in finally
		// even when planning throws.
		QueryBase qf = new QueryBase(templateQFrom);
		try {
			if (qFrom.children != null)
				qf.children = qFrom.children;
			execution = IndexMaintainer.compileSelect(0, null, query, qf,
					maxrows, true, aOpenOptions);
		} finally {
			if (qFrom.children != null)
				qFrom.children = null;
		}

		// Sized for the data columns plus the value and name columns.
		columns = new ColumnInfo[dataIndexes.length + 2];

		for (int i = 0; i < dataIndexes.length; i++) {

			// Inner data columns come first, so inner value i describes the outer column at
			// dataIndexes[i].
			columns[dataIndexes[i]] = ResultValue.toColumn(
					qf.values[i],
					aOpenOptions.encoding);
		}

		int nameLen = 0;
		// The inner values after the data columns are the extra-name columns; the longest of their
		// names sets the name column's display size.
		for (int i = dataIndexes.length; i < qf.values.length; i++) {
			int len = ((ResultValue) ((NamedExpression) qf.values[i])
					.getTarget()).getName().length();
			if (len > nameLen)
				nameLen = len;
		}

		// The value column takes its type, size, precision and scale from the first extra-name
		// column.
		ResultValue typeInfo0 = (ResultValue) ((NamedExpression) qf.values[dataIndexes.length])
				.getTarget();
		columns[primaryPos] = new ColumnInfo(null,
				9, primaryColumn,
				typeInfo0.getSqlType(), 1, typeInfo0.getDisplaySize(), typeInfo0
						.getPrecision(), typeInfo0.getScale(), typeInfo0
						.getLabel());

		columns[secondaryPos] = new ColumnInfo(null,
				9, secondaryColumn,
				12, 0, nameLen, 0, 0, typeInfo0
						.getLabel());

		super.initColumns(columns, false, aOpenOptions.encoding);
	}

	protected ResultSet openResultSet() throws SQLException {
		// The inner query runs only on the first call; later calls return the same cached rows.
		if (cachedResult == null) {
			AbstractResultSet rs = IndexMaintainer.openQuery(false,
					execution, new OperationState(""), null, 0, 0, false, false,
					execution.query.request.connection.getOptions());

			ObjectList rows = new ObjectList();
			try {
			int width = getColumnCount();
			// The extra-name columns are the last extraNames.length inner values, so with 4 values
			// and 2 names, name i reads 1-based column 3 + i.
			int p = rs.getValueCount();

			Object[] row = new Object[width];
			while (rs.next()) {
				for (int i = 0; i < dataIndexes.length; i++)
					row[dataIndexes[i]] = rs.getObject(i + 1);

				for (int i = 0; i < extraNames.length; i++) {
					row[primaryPos] = rs.getObject(p - extraNames.length + i
							+ 1);

					if (row[primaryPos] != null) {

						row[secondaryPos] = extraNames[i];
						rows.add(row);

						// The array just added must not change, so the next name or row writes
						// into a copy.
						row = ArrayOps.copyOf(row);
					}
				}
			}

			} finally {
				rs.close();
			}

			cachedResult = new CachedResultSet(columns, rows,
					execution.query.request.connection.getOptions().encoding);

			try {
				// Execution is set to null even if the release throws, so closeCursor will not
				// release it a second time.
				execution.releaseResources(-1);
			} finally {
				execution = null;
			}
		}

		return cachedResult;
	}

	protected void closeCursor(int status) throws SQLException {
		super.closeCursor(status);
		// Execution is still set when no rows were cached, so its plan is released here with the
		// caller's status.
		if (execution != null) {
			try {
				execution.releaseResources(status);
			} finally {
				execution = null;
			}
		}
		if (cachedResult != null) {
			// A failure while closing the cache is ignored, so the field is still cleared.
			try {
				cachedResult.close();
			} catch (SQLException e) {

			} finally {
				cachedResult = null;
			}
		}
	}
}
