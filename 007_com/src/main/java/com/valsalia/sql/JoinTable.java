/*
 * Presents two or more source cursors as one joined result set. The constructor stores the sides,
 * stores a right join as a left join with the sides swapped, and folds code 1005 into 1003.
 * createTables binds each side into tables.cursors. applyFilter then builds the combined columns
 * and gathers the join conditions into joinFilter. Those conditions come from a USING-style name
 * list, an ON expression, NATURAL column matches and movable outer WHERE terms. evaluateJoin
 * either dissolves an inner join into the caller's source list or registers the join and builds
 * its joinState plan. resolveJoin then materializes one result cursor per side, and the navigation
 * methods move those cursors in step.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ExprList;
import com.valsalia.country.ColumnRef;
import com.valsalia.country.Operators;
import com.valsalia.country.ScalarValue;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

/**
 * Joined table.
 */
class JoinTable extends AbstractMetadataResult {
	/**
	 * The two source items, left then right after any swap in the constructor. They are bound in
	 * createTables and printed by appendJoinSql.
	 */
	protected Object[] values;
	protected int joinType;
	/**
	 * When set, applyFilter adds an equality condition for every pair of columns on different
	 * sides that share a name and a type.
	 */
	private boolean natural; 
	protected Object condition; // column name list or join expression
	/**
	 * When true, applyFilter takes no outer WHERE terms, and evaluateJoin never flattens this
	 * join. If the join also has an alias, the join itself becomes the parent of its combined
	 * columns.
	 */
	protected boolean ownsColumns;
	protected ChildStatement tables;
	/**
	 * Holds the conditions built by applyFilter. evaluateJoin consumes it and sets it back to
	 * null.
	 */
	private com.dorlafen.global.ExprList joinFilter;
	/**
	 * Plan built by evaluateJoin. resolveJoin uses it to bind columns and collect matching rows.
	 */
	private ColumnFilter joinState;
	/**
	 * One cursor per source, index-aligned with tables.cursors. They are moved together and stay
	 * null until resolveJoin runs.
	 */
	private ByteCursor[] results;
	private AliasTable[] columns;

	/**
	 * Built lazily by findColumn from the columns array on the first lookup.
	 */
	private transient com.dorlafen.global.NameIndex columnIndex = null;

	/**
	 * Bit flags for which sides a condition or nested join touches. BOTH_FLAG is LEFT_FLAG |
	 * RIGHT_FLAG.
	 */
	private final static byte LEFT_FLAG = 0x01;
	private final static byte RIGHT_FLAG = 0x02;
	private final static byte BOTH_FLAG = 0x03;

	/**
	 * For example, new JoinTable(a, b, 1002, ...) stores values as {b, a} with joinType 1001. Code
	 * 1005 is stored as 1003 with the sides left unchanged.
	 */
	protected JoinTable(Object from, Object to, int joinType, boolean n, Object cond, com.dorlafen.concurrent.ConnectOptions env) {
		super(null, env);
		switch (joinType) {
			case 1002: // a right join becomes a left join with swapped sides
				joinType = 1001;
				Object tmp = from;
				from = to;
				to = tmp;
				break;
			case 1005:
				joinType = 1003;
		}
		this.joinType = joinType;
		this.values = new Object[]{from, to};
		this.natural = n;
		this.condition = cond;
	}
	/**
	 * Result of the last evaluateJoin. While it is true, resolveJoin rebuilds results even if they
	 * already exist.
	 */
	private boolean matched;

	/**
	 * Creates one child cursor per entry of values. The child cursors must exist before
	 * applyFilter, findColumn or evaluateJoin run.
	 */
	protected void createTables(QueryState qs, int maxRows, int maxFields, com.dorlafen.concurrent.ConnectOptions b) throws SQLException {
		tables = new ChildStatement(qs);
		tables.cursors = new AbstractMetadataResult[values.length];
		for (int i = 0; i < tables.cursors.length; i++)
			CursorUtil.bindSourceItem(69, tables.cursors, i, values[i], tables, maxRows, maxFields, b);
	}

	/**
	 * Counts the columns over all sides first, then fills the array in side order. For sides with
	 * 3 and 2 columns, the array has 5 entries and the right side's first column sits at index 3.
	 * indx is incremented inside the constructor call, so indx-1 is the slot's own position.
	 */
	protected void buildColumns() throws SQLException {
		int cnt = 0;
		for (int i = 0; i < tables.cursors.length; i++)
			cnt += tables.cursors[i].getColumnCount();
		int indx;
		columns = new AliasTable[cnt];
		for (int i = indx = 0; i < tables.cursors.length; i++)
			for (int j = 0; j < tables.cursors[i].getColumnCount(); j++)
				columns[indx++] = new AliasTable(this, ownsColumns && getAlias() != null ? this : tables.cursors[i].getColumnAt(j).getParent(), indx-1, tables.cursors[i].getColumnAt(j));
	}

	/**
	 * Nested joins are resolved first because their row cursors feed collectJoinRows. If
	 * bindColumns fails, each side gets an empty ValueList, so navigation sees zero rows instead
	 * of a null array.
	 */
	protected void resolveJoin(int joinMode, com.dorlafen.concurrent.ExecutionContext vars, com.dorlafen.concurrent.ConnectOptions b)throws SQLException{
		// already open
		if (results != null&&!matched) return;
		// resolve nested joins first
		for (int i = 0; i < tables.cursors.length; i++)
			if (tables.cursors[i] instanceof JoinTable) {
				((JoinTable) tables.cursors[i]).resolveJoin(joinMode, vars, b);
			}
		// join
		if (joinState.bindColumns(tables, b))
			results = CursorUtil.collectJoinRows(joinType, tables.cursors, joinState, vars, joinMode, b);
		else {
			results = new ValueList[tables.cursors.length];
			for (int i = 0; i < results.length; i++)
				results[i] = new ValueList(new com.dorlafen.global.ExprList(0) , false, 0);
		}
	}

	/**
	 * Returns the sides touched by the outer WHERE terms moved into this join, so the caller can
	 * apply the same join-type rewrite. Nested joins are handled first, and they only set a flag
	 * when this join has exactly two sides.
	 */
	protected byte applyFilter(com.dorlafen.global.ExprList filter) throws SQLException {
		if (ownsColumns) filter = null;
		byte which = 0;
		for (int i = 0; i < tables.cursors.length; i++) {
			if (tables.cursors[i] instanceof JoinTable)
				if (((JoinTable) tables.cursors[i]).applyFilter(filter) != 0 &&
					tables.cursors.length == 2) {
					if (i == 0)
						which |= LEFT_FLAG;
					else
						which |= RIGHT_FLAG;
				}
		}
		// A flagged side turns an outer join toward an inner join, using the keywords from
		// appendJoinSql. With LEFT_FLAG, RIGHT (1002) becomes INNER (1003) and FULL (1004) becomes
		// LEFT (1001). With RIGHT_FLAG, LEFT becomes INNER and FULL becomes RIGHT. With both
		// flags, the join becomes INNER.
		switch (which) {
			case LEFT_FLAG:
				switch (this.joinType) {
					case 1002:
					case 1004:
						this.joinType =
							this.joinType == 1002 ?
							1003 :
							1001;
				}
				break;
			case RIGHT_FLAG:
				switch (this.joinType) {
					case 1001:
					case 1004:
						this.joinType =
							this.joinType == 1001 ?
							1003 :
							1002;
				}
				break;
			case BOTH_FLAG:
				this.joinType = 1003;
		}
		// Runs after the nested joins have rebuilt their own columns, so the counts here include
		// them.
		buildColumns();

		// A list condition is a set of column names. Each name must exist on every side, otherwise
		// error 213249 is raised. The equality condition 1036 is then built between the first two
		// sides' columns.
		if (this.condition instanceof ExprList) {
			this.joinFilter = new ExprList(5);
			ExprList col = (ExprList) this.condition;
			ResultValue[] cols = new ResultValue[tables.cursors.length];
			for (int i = 0; i < col.size(); i++) {
				String col_i = (String) col.get(i); // column name
				for (int j = 0; j < cols.length; j++) {
					cols[j] = tables.cursors[j].getColumnByName(col_i);
					if (cols[j] == null)
						throw ExceptionFactory.create("Failed to find column " + col_i + " in table " + tables.cursors[j], 213249);

				}
				this.joinFilter.add(new SqlExpr(1036, cols[0], cols[1]));
			}
		} else {
			// Any other condition is flattened on operator 1042 into a list of terms. A missing
			// condition yields null, which is replaced by an empty list.
			this.joinFilter = Operators.flattenArgs(this.condition, 1042);
			if (this.joinFilter == null)
				this.joinFilter = new ExprList(5);
		}


		if (natural) {
			// add automatically join-filters for common column names
			for (int i = 0; i < tables.cursors.length - 1; i++)
				for (int j = i + 1; j < tables.cursors.length; j++)
					for (int k = 0; k < tables.cursors[i].getColumnCount(); k++)
						for (int l = 0; l < tables.cursors[j].getColumnCount(); l++) {
							// The break stops at the first matching column on side j, so each
							// column of side i yields at most one condition per later side.
							if (tables.cursors[i].getColumnAt(k).getType() == tables.cursors[j].getColumnAt(l).getType()
								&& tables.cursors[i].getColumnAt(k).getName().equals(tables.cursors[j].getColumnAt(l).getName())
							   ) {
								joinFilter.add
									(new SqlExpr(1036,
												 tables.cursors[i].getColumnAt(k),
												 tables.cursors[j].getColumnAt(l)));
								break;
							}
						}

		}

		// Accumulates over every moved term, so one term on the left and another on the right end
		// up as BOTH_FLAG.
		byte condWhich = 0;
		// optimize filter
		if (filter != null) {
			Object[] k = new Object[1];
			IntList whichTable = new IntList(tables.cursors.length);
			// Walks backward so that filter.remove(i) never shifts an entry that has not yet been
			// visited.
			for (int i = filter.size() - 1; i >= 0; i--) {
				whichTable.clear();
				k[0] = filter.get(i);
				// resolveNode fills whichTable with the indexes of the sides the term references
				// and reports whether the term can be resolved against them.
				boolean add
					= CursorUtil.resolveNode(whichTable, null, 0, k[0], k, tables, true, 1);
				if (add) {
					if (k[0] instanceof ScalarValue) {
						ScalarValue scalar = (ScalarValue) k[0];
						// Scalar terms with either of these type codes stay in the outer filter.
						if (scalar.typeCode == 1077 || scalar.typeCode == 1041)
							add = false;
					} else if (k[0] instanceof SqlExpr) {
						SqlExpr se = (SqlExpr) k[0];
						// A SqlExpr is movable only when exactly one side is a ValueRef, exactly
						// one side holds a placeholder other than a parameter marker (ColumnRef), and some ValueRef
						// side wraps a ResultValue.
						if (se.left == null || se.right == null)
							add = false;
						else if ((se.left instanceof ValueRef) != (se.right instanceof ValueRef) &&
								 (Operators.containsPlaceholder(se.left) && !(se.left instanceof ColumnRef)) !=
								 (Operators.containsPlaceholder(se.right) && !(se.right instanceof ColumnRef))) {
							if (	!(se.left instanceof ValueRef && ((ValueRef) se.left).getValue() instanceof ResultValue) &&
									!(se.right instanceof ValueRef && ((ValueRef) se.right).getValue() instanceof ResultValue)) {
								add = false;
							}
						} else
							add = false;

					} else
						add = false;
				}
				if (add) {
					this.joinFilter.add(filter.remove(i));
					// Only sides 0 and 1 are checked, matching the two-side case used in the flag
					// logic.
					if (whichTable.isSet(0))
						condWhich |= LEFT_FLAG;
					if (whichTable.isSet(1))
						condWhich |= RIGHT_FLAG;


					switch (condWhich) {
						case LEFT_FLAG:
							switch (this.joinType) {
								case 1002:
								case 1004:
									this.joinType =
										this.joinType == 1002 ?
										1003 :
										1001;
							}
							break;
						case RIGHT_FLAG:
							switch (this.joinType) {
								case 1001:
								case 1004:
									this.joinType =
										this.joinType == 1001 ?
										1003 :
										1002;
							}
							break;
						case BOTH_FLAG:
							this.joinType = 1003;
					}
				}
			}
		}
		return condWhich;
	}

	/**
	 * Returns whether the join found new work, and stores that result in matched. noFilter selects
	 * flattening. That happens when a filter list is given, the join does not own its columns, and
	 * it is an INNER join that is either top-level or nested under a parent with the same join
	 * type.
	 */
	protected boolean evaluateJoin(com.dorlafen.global.ExprList vector, com.dorlafen.global.NameIndex vars, JoinTable p, ExprList filter) throws SQLException {
		boolean newJoin = false;
		boolean noFilter = filter != null && !ownsColumns &&
						   (p == null && this.joinType == 1003
							||
							p != null && p.joinType == this.joinType && this.joinType == 1003
							);
		if (!noFilter && (!ownsColumns || getAlias() == null)) {
			if (filter != null) {
				for (int i = 0; i < filter.size(); i++) {
					try{
						// The status code says which side a term belongs to. LEFT keeps only terms
						// with r == 0, RIGHT keeps only r == 1, and INNER keeps every term. A term
						// that throws stays in the outer filter.
						int r = CursorUtil.reduceStatusCode(CursorUtil.resolveFlags(filter, i, tables, 32));
						boolean append = false;
						switch (this.joinType) {
							case 1001:
								append = r == 0;
								break;
							case 1002:
								append = r == 1;
								break;
							case 1003:
								append = true;
								break;
						}
						if (append) {
							this.joinFilter.add(filter.remove(i));
							// Compensates for the removal so the element that shifted into slot i
							// is not skipped.
							i--;
						}
					}catch(Exception e){}
				}
			}
		}

		newJoin |= CursorUtil.expandNestedFrom(tables, this, joinFilter);
		// Each child is registered at its own slot in vector, the join's conditions move into the
		// caller's filter, and the parent rebuilds its columns. tables.cursors is then dropped
		// because the join no longer acts as a cursor.
		if (noFilter) {
			for (int i = 0; i < tables.cursors.length; i++) {
				CursorUtil.registerSourceNames(vars, tables.cursors[i], vector.size());
				vector.add(tables.cursors[i]);
			}
			if (joinFilter.size() > 0)
				filter.addAll(joinFilter);
			if (p != null)
				p.buildColumns();
			tables.cursors = null;
		} else {
			// Maps every cached source name to this join's slot, so names qualified by an inner
			// table resolve to the join.
			if (!this.ownsColumns || getAlias() == null)
				for (Object key : tables.cache.keys())
					vars.put(key, vector.size());
			CursorUtil.registerSourceNames(vars, this, vector.size());
			vector.add(this);
			// The boolean argument is true only for INNER (1003) and FULL (1004).
			this.joinState = CursorUtil.buildPlan(this.joinFilter, tables,
								 this.joinType == 1003 || this.joinType == 1004, 1);
			newJoin |= this.joinState.valid;
		}
		// Because joinFilter is cleared here, applyFilter must run again before another
		// evaluateJoin call.
		this.joinFilter = null;
		return this.matched = newJoin;
	}

	/**
	 * Looks up the name in the combined columns first. If that fails, a qualified name is tried in
	 * two ways: one that matches this join's alias is retried without its first part, and
	 * otherwise it is sent to the child named by that first part. An unqualified special name
	 * yields a row-id column. Nested joins are searched last.
	 */
	protected ResultValue findColumn(com.dorlafen.global.ColumnRef cref) throws SQLException {
		int indx = -1;
		ResultValue col = null;
		if (columns != null) {
			if (columnIndex==null){
				columnIndex = ResultValue.buildIndex(columns);
			}
			indx = columnIndex.indexOf(cref);
		}
		if (indx < 0) {
			if (cref.getPartCount() > 1) {
				String tableName = cref.getPart(0);
				com.dorlafen.global.ColumnRef rest = cref.tail();
				if(tableName.equalsIgnoreCase(getAlias()))
					return findColumn(rest); // qualified by this join's alias
				int pos = tables.cache.indexOf(tableName);
				if (pos>=0)
					col =tables.cursors[pos].findColumn(rest);
			} else {
				if(com.dorlafen.sql.Column.isSpecialColumn(cref))
					col = createRowIdColumn();
			}
		} else
			col = getColumnAt(indx);
		// search in sub-tables if not found
		if (col==null){
			for (int i = 0; i < tables.cursors.length; i++) {
				AbstractMetadataResult table = tables.cursors[i];
				//if table is a nested join, search it too
				if (table instanceof JoinTable){
					col = table.findColumn(cref);
					if (col!=null){
						return col;
					}
				}
			}
		}
		return col;
	}

	protected ResultValue getColumn(int indx, com.dorlafen.sql.Column b) {
		return columns[indx];
	}

	protected int getColumnCount() {
		return columns.length;
	}

	public Object fetchValue(ResultValue col, int row, String dateFormat) throws SQLException {
		// Each combined column keeps its source column, so the value comes from the side cursor at
		// its current row.
		return columns[col.getIndex()].sourceTable.getObject(row, dateFormat);
	}

	protected void closeWithState(int closeState) throws SQLException {
		if (tables != null) {
			tables.release(closeState);
			tables = null;
		}
		results=null;
	}

	/**
	 * Row number of the first joined cursor.

	 * @return long
	 */
	public long getRowNumber() {
		// results is set only by resolveJoin and cleared by closeWithState, so the position
		// accessors work only between those two calls.
		return results[0].getRowCount();
	}

	public long getMaxBytes(boolean includeDeleted) throws SQLException {
		return results[0].getRowCount();
	}

	public long getPosition() throws SQLException {
		return results[0].getOffset();
	}

	public boolean acceptValue(Object row) throws SQLException {
		return seekRelative(RowKeyUtil.toRowid(row));
	}

	public boolean applyFilter(ByteCursor row) throws SQLException {
		return seekRelative(row.getCurrentValue());
	}

	private boolean seekRelative(long row) throws SQLException {
		// Converts an absolute row into a relative step. For example, at position 10, row 15 gives
		// moveRelative(5).
		return moveRelative(row - getPosition());
	}

	public void beforeFirst() throws SQLException {
		for (int i = 0; i < results.length; i++)
			results[i].reset();
	}

	public void afterLast() throws SQLException {
		for (int i = 0; i < results.length; i++)
			results[i].mark();
	}

	/**
	 * Every side is skipped by the same amount, but only the last side's result decides success.
	 * On success, each child cursor is positioned on its side's current row.
	 */
	public boolean moveRelative(long rec) throws SQLException {
		for (int i = 0; i < results.length - 1; i++)
			results[i].skip(rec);
		if (results[results.length - 1].skip(rec)) {
			for (int i = 0; i < results.length; i++)
				tables.cursors[i].applyFilter(results[i]);
			return true;
		} else
			return false; // moveRelative failed
	}

	/**
	 * Maps the join code to the keyword shown, with 1003 and any other code printed as INNER. Both
	 * sides receive the same "left JOIN right" description text.
	 */
	protected void appendJoinSql(com.dorlafen.global.ExprList param, SqlCommand returnSet, String quotes, String output) {
		String join;
		switch (this.joinType) {
			case 1001:
				join = "LEFT";
				break;
			case 1002:
				join = "RIGHT";
				break;
			case 1004:
				join = "FULL";
				break;
			default:
				join = "INNER";
		}
		if (natural)
			join = "NATURAL " + join;

		SqlCommand.appendTarget(param, returnSet, quotes, this.values[0], output, this.values[0]+" "+join+" "+this.values[1]);
		SqlCommand.appendTarget(param, returnSet, quotes, this.values[1], output, this.values[0]+" "+join+" "+this.values[1]);
	}
}
