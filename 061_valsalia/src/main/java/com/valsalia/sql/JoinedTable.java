package com.valsalia.sql;

import com.valsalia.traverse.Visitor;
import com.valsalia.expr.Comparison;
import com.valsalia.expr.ParamUtil;
import com.valsalia.expr.RowSource;
import com.valsalia.expr.TypedValue;
import com.valsalia.expr.Wrapper;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RowCache;
import com.valsalia.global.SQLState;
import com.valsalia.storage.DatabaseConfig;

import java.sql.SQLException;

/** A table produced by joining two source tables.
 *
 */
class JoinedTable extends AbstractTable2
{
	// Array of two sources
	private Object[] sources;
	// join type code
	private int joinType;
	// Natural join?
	private boolean naturalJoin;
	// USING column list or join condition
	private Object usingSpec;
	protected boolean outer;
	// statement state holding the two source tables
	protected StatementState joinContext;
	// Joined conditions, instance of Expression without evaluating
	private ObjectArrayList joinConditions;
	// Matches conditions, may be instance of Expression without evaluating
	private ConstraintChecker matchFilter;
	// row cursors for the left and right sides
	private IndexedCursor leftCursor;
	private IndexedCursor rightCursor;
	private SubqueryColumn[] columns;
	private transient NameIndexMap columnIndex = null;

	protected JoinedTable(Object l, Object r, int jt, boolean n, Object u)
	{
		super(null);
		sources = new Object[]{l, r};
		// Code 47 is stored as 44, so the rest of this class only has to handle 44.
		joinType = jt == 47 ? 44 : jt;
		naturalJoin = n;
		usingSpec = u;
	}

	/**
	 * Opens the two source tables of this JoinedTable object
	 * 
	 * @param statement the statement holding the JoinedTable object
	 */
	protected void open(BaseStatement statement, RowSource st, int readOnly, int fetchDirection,
			DatabaseConfig pageSize) throws SQLException {
		joinContext = new StatementState(statement, st);
		joinContext.rows = new AbstractTable2[2];
		for (int i = 0; i < joinContext.rows.length; i++)
			ResultFactory.bindExpressionSlot(70, joinContext.rows, i, sources[i],
					joinContext, readOnly, fetchDirection, pageSize);
	}

	/**
	 * Builds the columns and join conditions, should be called after all tables are opened
	 * 
	 * @param predicates
	 *          conditions that may be pushed down into this join
	 */
	protected void buildJoinRows(ObjectArrayList predicates)
			throws SQLException {
		// Outer joins take no pushed-down predicates, and their nested joins get null too.
		if (outer)
			predicates = null;

		int colCount = 0;
		for (int i = 0; i < joinContext.rows.length; i++) {
			// Nested joins must build their columns first, because getColumnCount reads the
			// columns array that buildJoinRows creates.
			if (joinContext.rows[i] instanceof JoinedTable)
				((JoinedTable) joinContext.rows[i]).buildJoinRows(predicates);
			colCount += joinContext.rows[i].getColumnCount();
		}
		// build the result set metadata
		columns = new SubqueryColumn[colCount];
		for (int j = 0, i = 0; i < joinContext.rows.length; i++)
			for (int k = 0; k < joinContext.rows[i].getColumnCount(); k++, j++) {
				// Positions run across both sides: with 3 left and 2 right columns, right column 0
				// gets position 3. An outer join with an alias owns all its columns.
				columns[j] = new SubqueryColumn(this,
						(outer && getAlias() != null) ? this : joinContext.rows[i]
								.getColumn(k).getOwner(), j, joinContext.rows[i]
								.getColumn(k));
			}
		// add USING condition
		if (usingSpec instanceof RowCache) {
			joinConditions = new ObjectArrayList(5);
			RowCache cv = (RowCache) usingSpec;
			// This local array shadows the columns field and holds one resolved column per side.
			ColumnDef[] columns = new ColumnDef[joinContext.rows.length];
			for (int i = 0; i < cv.size(); i++) {
				String name = (String) cv.get(i);
				for (int j = 0; j < columns.length; j++) {
					columns[j] = joinContext.rows[j].resolveColumn(name);
					// A USING name that is missing on either side fails the whole join.
					if (columns[j] == null)
						throw SQLState.SQLException(
								"Failed to find column " + name + " in table "
										+ joinContext.rows[j], 213249);
				}
				// Each USING name adds one comparison of the left column with the right column.
				joinConditions.add(new Comparison(33, columns[0], columns[1]));
			}
		}
		else {
			// Otherwise the spec is parsed as a ';'-separated list. A null result becomes an empty
			// list so later adds still work.
			joinConditions = ParamUtil.toList(usingSpec, ';');
			if (joinConditions == null)
				joinConditions = new ObjectArrayList(5);
		}
		// add NATURAL JOIN conditions
		if (naturalJoin) {
			for (int i = 0; i < joinContext.rows.length - 1; i++)
				for (int j = i + 1; j < joinContext.rows.length; j++)
					for (int k = 0; k < joinContext.rows[i].getColumnCount(); k++)
						for (int l = 0; l < joinContext.rows[j].getColumnCount(); l++) {
							// Natural join pairs columns whose SQL types match and whose names
							// are equal, with case counted.
							if (joinContext.rows[i].getColumn(k).getSqlType() == joinContext.rows[j]
									.getColumn(l).getSqlType()
									&& joinContext.rows[i].getColumn(k).getName().equals(
											joinContext.rows[j].getColumn(l).getName())) {
								joinConditions.add(new Comparison(33,
										joinContext.rows[i].getColumn(k), joinContext.rows[j]
												.getColumn(l)));
								// Each left column is matched with at most one right column, the
								// first one found.
								break;
							}
						}
		}
		// analyze where conditions and find which conditions can pushed down
		if (predicates == null)
			return;

		// The buffer lets analyzeExpression replace the expression, so the checks below read
		// buffer[0] and not the original.
		Object[] buffer = new Object[1];
		IntList tableRefs = new IntList(joinContext.rows.length);
		// The list is walked backwards so that removeAt(i) never shifts an entry that has not been
		// visited yet.
		for (int i = predicates.size() - 1; i >= 0; i--) {
			tableRefs.clear();
			buffer[0] = predicates.get2(i);
			boolean pushDown = ResultFactory.analyzeExpression(tableRefs, null, 0, buffer[0],
					buffer, joinContext, true);
			if (pushDown) {
				if (buffer[0] instanceof TypedValue) {
					TypedValue tv = (TypedValue) buffer[0];
					if (tv.type == 150 || tv.type == 61)
						pushDown = false;
				} else if (buffer[0] instanceof Comparison) {
					Comparison op = (Comparison) buffer[0];
					// A comparison is pushed only when both sides are present, exactly one side is
					// a Wrapper around a ColumnDef, and the ParamUtil.toInteger values of the two
					// sides differ.
					if (op.left == null || op.right == null
							|| (op.left instanceof Wrapper) == (op.right instanceof Wrapper)
							|| ParamUtil.toInteger(op.left) == ParamUtil.toInteger(op.right)
							|| (!(op.left instanceof Wrapper)
									|| !(((Wrapper) op.left).getValue() instanceof ColumnDef))
									&& (!(op.right instanceof Wrapper)
									|| !(((Wrapper) op.right).getValue() instanceof ColumnDef)))
						pushDown = false;
				} else
					pushDown = false;
			}
			if (!pushDown)
				continue;

			// The predicate moves from the caller's list into this join, so the caller no longer
			// evaluates it.
			joinConditions.add(predicates.removeAt(i));
			// a condition on a side of an outer join narrows the join type
			switch (joinType) {
			case 45:
			case 50:
				if (tableRefs.contains(0)) {
					if (joinType == 50)
						joinType = 44;
					else
						joinType = 49;
				}
				break;
			}
			switch (joinType) {
			case 45:
			case 49:
				if (tableRefs.contains(1)) {
					if (joinType == 49)
						joinType = 44;
					else
						joinType = 50;
				}
				break;
			}
		}
	}

	/**
	 * Collects the join conditions of tables that can be pushed down, or
	 * builds the match filter otherwise
	 * 
	 * @param tables the collected condition list
	 * @param collect should collect conditions?
	 */
	protected ObjectArrayList collectRows(ObjectArrayList tables, boolean collect)
			throws SQLException {
		// A join that cannot be pushed down stops collection for itself and all nested joins.
		if (collect)
			collect = canPushDown();
		for (int i = 0; i < joinContext.rows.length; i++)
			if (joinContext.rows[i] instanceof JoinedTable)
				tables = ((JoinedTable) joinContext.rows[i])
						.collectRows(tables, collect);
		if (collect)
			if (tables == null)
				tables = joinConditions;
			else
				for (int i = 0; i < joinConditions.size(); i++)
					tables.add(joinConditions.get2(i));
		else {
			// build the match filter
			matchFilter = ResultFactory.buildQueryPlan(joinConditions, joinContext,
					false, 1);
		}
		// The conditions are handed over or compiled here, so this runs once per build.
		joinConditions = null;
		return tables;
	}

	/** Locates the rows of the nested joins first, then computes the
	 *  left and right row cursors of this join. If the match filter
	 *  rejects everything, both cursors are empty.
	 */
	protected void locate(final int mode, final boolean sync,
			final DatabaseConfig pageSize) throws SQLException {
		for (int i = 0; i < joinContext.rows.length; i++)
			if (joinContext.rows[i] instanceof JoinedTable)
				((JoinedTable) joinContext.rows[i]).locate(mode, sync, pageSize);
		// This needs the match filter from collectRows, which exists only when this join kept its
		// own conditions.
		if (matchFilter.check(pageSize.flags, pageSize.encoding) == true) {
			IndexedCursor[] filters = ResultFactory.computeRowHandles(joinType,
					joinContext.rows, matchFilter, mode, sync, pageSize);
			leftCursor = filters[0];
			rightCursor = filters[1];
		} else {
			// Zero-row buffers give empty cursors, so iteration ends at once.
			leftCursor = new RowIndexSet(new IntList(0), false, 0);
			rightCursor = new RowIndexSet(new IntList(0), false, 0);
		}
	}

	/**
	 * Only join type 44 without the outer flag can be flattened into the enclosing table list.
	 */
	protected boolean canPushDown() {
		return joinType == 44 && !outer;
	}

	/**
	 * Adds the source tables, or this table itself, to a list and registers
	 * their names.
	 *
	 * @param tables A list of tables
	 * @param tableNames maps names to the index of a table in the tables list
	 */
	protected void release(ObjectArrayList tables, NameIndexMap tableNames) {
		// Flattening moves the plain source tables into the list. Each name maps to the list size
		// before its add, and this join drops its references.
		if (canPushDown()) {
			for (int i = 0; i < joinContext.rows.length; i++) {
				if (joinContext.rows[i] instanceof JoinedTable)
					((JoinedTable) joinContext.rows[i]).release(tables, tableNames);
				else {
					ResultFactory.registerTableNames(tableNames, joinContext.rows[i],
							tables.size());
					tables.add(joinContext.rows[i]);
				}
				joinContext.rows[i] = null;
			}
			joinContext.rows = null;
		} else {
			// An unflattened join is listed as one table, and all result names map to its index.
			if (!outer || getAlias() == null) {
				String[] res = joinContext.cache.names();
				for (int i = 0; i < res.length; i++)
					tableNames.put(res[i], tables.size());
			}
			ResultFactory.registerTableNames(tableNames, this, tables.size());
			tables.add(this);
		}
	}

	protected ColumnDef resolveColumn(String name) throws SQLException {
		int i = -1;
		ColumnDef ci = null;
		if (columns != null) {
			// The name index is built lazily, once, on first lookup.
			if (columnIndex == null)
				columnIndex = ColumnDef.buildIndex(columns);
			i = columnIndex.get(name);
		}
		if (i < 0) {
			int idx = name.lastIndexOf('.');
			String colS;
			// A trailing dot keeps the whole name. "a.b" splits into table "a" and column "b".
			if (idx > 0 && idx < name.length() - 1)
				colS = name.substring(idx + 1);
			else
				colS = name;
			if (idx > 0 && !outer) {
				String tableS = name.substring(0, idx);
				if (tableS.equalsIgnoreCase(getAlias()) && !colS.equals(name))
					return resolveColumn(colS);
				int tIndex = joinContext.cache.get(tableS);
				if (tIndex >= 0)
					ci = joinContext.rows[tIndex].resolveColumn(colS);
			} else if (colS.equalsIgnoreCase("_rowid_")) {
				ci = newCursorInfo();
			}
		} else
			ci = getColumn(i);
		// The fallback searches only nested joins, not plain source tables.
		if (ci == null)
			for (int j = 0; j < joinContext.rows.length; j++)
				if (joinContext.rows[j] instanceof JoinedTable) {
					ci = joinContext.rows[j].resolveColumn(name);
					if (ci != null)
						return ci;
				}
		return ci;
	}

	protected ColumnDef getColumn(int index) {
		return columns[index];
	}

	protected int getColumnCount() {
		return columns.length;
	}

	public Object fetch(ColumnDef column, int c, String tableName)
			throws SQLException {
		return columns[column.getIndex()].baseColumn.evaluate(c, tableName);
	}

	protected void closeCursor(final int zc) throws SQLException {
		if (joinContext != null) {
			// A second call skips the release because the context is already null.
			joinContext.release(zc);
			joinContext = null;
		}
		leftCursor = null;
		rightCursor = null;
	}

	public int getRow() throws SQLException {
		// Both cursors move in step, so the left cursor's row stands for the joined row.
		return leftCursor.currentRowOrdinal();
	}

	public int getRowCount(boolean finished) throws SQLException {
		return leftCursor.currentRowOrdinal();
	}

	public int rowCount() throws SQLException {
		return leftCursor.getNextIndex();
	}

	/**
	 * Returns a position anchor that can later be used to reestablish this
	 * cursor position.
	 */
	public byte[] saveState() throws SQLException {
		// The state is the encoded next index. Restoring moves by the difference: saved 10 at
		// current 7 gives advance(3).
		return ByteUtil.intToBytes(rowCount());
	}

	/**
	 * Changes the position to one previously saved with saveState.
	 */
	public boolean restoreState(byte[] state) throws SQLException {
		return advanceBy(ByteUtil.readInt(state));
	}

	/** Positions the cursor on the target's position.
	 */
	public boolean accept(Visitor target) throws SQLException {
		return advanceBy(target.getRowNumber());
	}
	
	private boolean advanceBy(int newPosition) throws SQLException {
		return advance(newPosition - rowCount());
	}

	/**
	 * Prepare all the tables to return results */
	public void moveBeforeFirst() throws SQLException {
		leftCursor.reset();
		rightCursor.reset();
		joinContext.rows[0].moveBeforeFirst();
		joinContext.rows[1].moveBeforeFirst();
	}

	public void moveAfterLast() throws SQLException {
		leftCursor.moveToEnd();
		rightCursor.moveToEnd();
		joinContext.rows[0].moveAfterLast();
		joinContext.rows[1].moveAfterLast();
	}

	public boolean advance(int count) throws SQLException {
		leftCursor.move(count);
		// Both cursors move by the same count to keep rows paired. The sources take new rows only
		// when the right cursor moves.
		if (rightCursor.move(count)) {
			joinContext.rows[0].applyResult(leftCursor);
			joinContext.rows[1].applyResult(rightCursor);
			return true;
		} else
			return false;
	}
}
