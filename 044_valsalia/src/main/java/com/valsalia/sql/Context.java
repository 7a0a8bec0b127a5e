/*
 * Joins two row sources into one row set, and either input can itself be one of these joins. The
 * calls run in order: bind sets up the two inputs, applyFilter builds the combined columns and
 * gathers join conditions, merge either passes those conditions upward or turns them into this
 * node's filter, and fetch fills the row buffer. Moving through that buffer with isNull writes
 * each input's part of the current row into that input.
 */
package com.valsalia.sql;

import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.ParamSource;
import com.valsalia.global.BaseList;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.rowset.RowBuffer;
import com.valsalia.rowset.RowWriter;

import java.sql.SQLException;

class Context extends AbstractRowSet {
	protected Context(Object left, Object right, int op, boolean lazy, Object columns) {
		super(null);
		this.operands = new Object[] { left, right };
		// Op 46 is stored as mode 43; any other op is kept as given.
		this.mode = op == 46 ? 43 : op;
		this.checkPairs = lazy;
		this.condition = columns;
	}

	/**
	 * Creates a fresh snapshot with two input slots and binds operand i into slot i, passing the
	 * row limits on.
	 */
	protected void bind(JdbcStatement stmt, ParamSource ctx, int min, int max) throws SQLException {
		this.snapshot = new RowSnapshot(stmt, ctx);
		this.snapshot.indexes = new AbstractRowSet[2];
		for (int i = 0; i < snapshot.indexes.length; i++) {
			StatementExecutor.bindTableSource(62, snapshot.indexes, i, this.operands[i],
					this.snapshot, min, max);
		}
	}

	protected void applyFilter(ObjectList condition) throws SQLException {
		// A correlated join takes none of the caller's conditions.
		if (this.correlated) {
			condition = null;
		}
		int i = 0;
		int j = 0;
		for (i = 0; i < snapshot.indexes.length; i++) {
			if (snapshot.indexes[i] instanceof Context) {
				((Context) snapshot.indexes[i]).applyFilter(condition);
			}
			j += snapshot.indexes[i].getColumnTotal();

		}
		this.columns = new InnerNode[j];
		for (i = j = 0; i < snapshot.indexes.length; i++) {
			for (int k = 0; k < snapshot.indexes[i].getColumnTotal(); k++, j++) {
				// Columns are numbered across both inputs in order: with 3 and 2 columns, the
				// right input's columns get 3 and 4. A correlated node with a table name owns
				// every column; otherwise each keeps its source owner.
				columns[j] = new InnerNode(this, this.correlated && getTableName() != null ? (AbstractRowSet) this
						: (AbstractRowSet) snapshot.indexes[i].getColumnAt(k).owner, j, snapshot.indexes[i].getColumnAt(k));
			}
		}

		// A list of names pairs each name's column in the left and right input under expression
		// 32; a name that either input lacks throws.
		if (this.condition instanceof BaseList) {
			this.joinConditions = new ObjectList(5);
			BaseList conditions = (BaseList) this.condition;
			ColumnInfo[] infos = new ColumnInfo[snapshot.indexes.length];
			for (i = 0; i < conditions.size(); i++) {
				String field = (String) conditions.get(i);
				for (int j1 = 0; j1 < infos.length; j1++) {
					infos[j1] = snapshot.indexes[j1].getColumnByName(field);
					if (infos[j1] == null) {
						throw SQLState.SQLException(
								"Failed to find column " + field + " in table " + snapshot.indexes[j1],
								213249);
					}
				}
				this.joinConditions.add(new BinaryExpr(32, infos[0], infos[1]));
			}
		} else {
			// Any other condition goes through ExprUtil with code 58; a null result becomes an
			// empty list so later adds work.
			this.joinConditions = ExprUtil.toObjectList(this.condition, 58);
			if (this.joinConditions == null) {
				this.joinConditions = new ObjectList(5);
			}
		}
		// Adds one condition per left column for the first right column with the same position and
		// type declaration; the break stops further matches for that column.
		if (this.checkPairs) {
			for (i = 0; i < snapshot.indexes.length - 1; i++) {
				for (j = i + 1; j < snapshot.indexes.length; j++) {
					for (int k = 0; k < snapshot.indexes[i].getColumnTotal(); k++) {
						for (int l = 0; l < snapshot.indexes[j].getColumnTotal(); l++) {
							if (snapshot.indexes[i].getColumnAt(k).getPosition() == snapshot.indexes[j]
									.getColumnAt(l).getPosition()
									&& snapshot.indexes[i].getColumnAt(k).getTypeDeclaration().equals(
											snapshot.indexes[j].getColumnAt(l).getTypeDeclaration())) {
								this.joinConditions.add(new BinaryExpr(32,
										snapshot.indexes[i].getColumnAt(k), snapshot.indexes[j].getColumnAt(l)));
								break;
							}
						}
					}
				}
			}
		}
		if (condition != null) {
			Object[] cur = new Object[1];
			IntList indexes = new IntList(snapshot.indexes.length);
			// Walks backwards so removing entry i leaves the unvisited entries below it in place.
			// Conditions that validateExpression accepts move from the caller's list to this join,
			// and indexes collects which inputs each one uses.
			for (i = condition.size() - 1; i >= 0; i--) {
				indexes.clear();
				cur[0] = condition.getRaw(i);
				if (StatementExecutor.validateExpression(indexes, null, 0, cur[0], cur, snapshot, true) == true) {
					this.joinConditions.add(condition.remove(i));
					// a condition on one side rejects null rows there, narrowing the outer join
					switch (this.mode) {
					case 44:
					case 49:
						if (indexes.contains(0)) {
							if (this.mode == 49) {
								this.mode = 43;
							} else {
								this.mode = 48;
							}
						}
					}
					// Both switches run in turn, so mode 44 with a condition on inputs 0 and 1
					// becomes 48 in the first and 43 in the second; mode 49 with input 0 becomes
					// 43.
					switch (this.mode) {
					case 44:
					case 48:
						if (indexes.contains(1)) {
							if (this.mode == 48) {
								this.mode = 43;
							} else {
								this.mode = 49;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only an uncorrelated mode-43 node keeps nullable set, and children see that narrowed value.
	 * Such a node appends its conditions to the caller's list, or hands its own list up when that
	 * is null; any other node compiles them into filter, which fetch reads. joinConditions is
	 * cleared afterwards, so this runs once, after applyFilter.
	 */
	protected ObjectList merge(ObjectList condition, boolean nullable) throws SQLException {
		if (nullable) {
			nullable = isInnerJoin();
		}
		for (int i = 0; i < snapshot.indexes.length; i++) {
			if (snapshot.indexes[i] instanceof Context) {
				condition = ((Context) snapshot.indexes[i]).merge(condition, nullable);
			}
		}
		if (nullable) {
			if (condition == null) {
				condition = this.joinConditions;
			} else {
				for (int i = 0; i < this.joinConditions.size(); i++) {
					condition.add(this.joinConditions.getRaw(i));
				}
			}
		} else {
			this.filter = StatementExecutor.analyzeFilter(this.joinConditions, snapshot, false);
		}
		this.joinConditions = null;
		return condition;
	}

	/**
	 * Children fetch first. A filter that doesn't match for these limits gives an empty buffer and
	 * no join work.
	 */
	protected void fetch(int sn, boolean dir, int max, String path) throws SQLException {
		for (int i = 0; i < this.snapshot.indexes.length; i++) {
			if (snapshot.indexes[i] instanceof Context) {
				((Context) snapshot.indexes[i]).fetch(sn, dir, max, path);
			}
		}
		if (this.filter.matches(max, path)) {
			this.rowBuffer = new RowBuffer(1000);
			StatementExecutor.joinSubqueries(this.mode, this.snapshot.indexes, this.filter, this.rowBuffer, sn, dir, max, path);
		} else {
			this.rowBuffer = new RowBuffer(0);
		}
	}

	protected boolean isInnerJoin() {
		return this.mode == 43 && !this.correlated;
	}

	/**
	 * A nested inner join dissolves: its inputs, or their own inputs when nested, go into tables
	 * directly and its snapshot drops them. Any other node registers itself as one table, also
	 * mapping its snapshot's lruMap keys to that table's index unless it is correlated and named.
	 */
	protected void registerColumns(ObjectList tables, ObjectIntHashtable columns) {
		if (isInnerJoin()) {
			for (int i = 0; i < this.snapshot.indexes.length; i++) {
				if (snapshot.indexes[i] instanceof Context) {
					((Context) snapshot.indexes[i]).registerColumns(tables, columns);
				} else {
					StatementExecutor.registerNames(columns, snapshot.indexes[i], tables.size());
					tables.add(snapshot.indexes[i]);
				}
				snapshot.indexes[i] = null;
			}
			snapshot.indexes = null;
		} else {
			if (this.correlated == false || getTableName() == null) {
				Object[] indexes = snapshot.lruMap.keys();
				for (int i = 0; i < indexes.length; i++) {
					columns.put(indexes[i], tables.size());
				}
			}
			StatementExecutor.registerNames(columns, this, tables.size());
			tables.add(this);
		}
	}

	/**
	 * Builds the name lookup on first use. On a miss only a _rowid_ name, bare or after a dot, is
	 * answered: a qualified one in an uncorrelated node goes to the input its prefix names in
	 * lruMap, so t1._rowid_ asks input t1; others get newMetaData(). Any other missing name
	 * returns null.
	 */
	protected ColumnInfo getColumnByName(String name) throws SQLException {
		if (this.columnIndex == null) {
			this.columnIndex = ColumnInfo.buildLookup(this.columns);
		}
		int bingo = this.columnIndex.get(name);
		ColumnInfo info = null;
		if (bingo < 0) {
			int dot = name.indexOf('.');
			String field;
			if (dot > 0 && dot < name.length() - 1) {
				field = name.substring(dot + 1);
			} else {
				field = name;
			}
			if (field.equalsIgnoreCase("_rowid_")) {
				if (dot > 0 && !this.correlated) {
					String objectName = name.substring(0, dot);
					int k = snapshot.lruMap.get(objectName);
					if (k >= 0) {
						info = snapshot.indexes[k].getColumnByName(field);
					}
				} else {
					info = newMetaData();
				}
			}
		} else {
			info = getColumnAt(bingo);
		}
		return info;
	}

	protected ColumnInfo getColumnAt(int i) {
		return this.columns[i];
	}

	protected int getColumnTotal() {
		return this.columns.length;
	}

	public Object getValue(ColumnInfo meta, int sn, String path) throws SQLException {
		return this.columns[meta.getPosition()].inner.evaluate(sn, path);
	}

	/**
	 * Both handles are nulled, so a second call does nothing.
	 */
	protected void dispose(int conn) throws SQLException {
		if (this.snapshot != null) {
			this.snapshot.release(conn);
			this.snapshot = null;
		}
		if (this.rowBuffer != null) {
			this.rowBuffer.flush();
			this.rowBuffer = null;
		}
	}

	public int getColumnCount() {
		return this.rowBuffer.getColumnCount();
	}

	public int fetchCount(boolean update) throws SQLException {
		return this.rowBuffer.getColumnCount();
	}

	public int getRowCount() throws SQLException {
		return this.rowBuffer.getRowCount();
	}

	public byte[] getRowBytes() throws SQLException {
		return ByteUtil.toBytes(getRowCount());
	}

	/**
	 * Turns an absolute target into a step from the current count: at count 3, data holding 5
	 * moves by 2.
	 */
	public boolean writeRow(byte[] data) throws SQLException {
		return this.isNull(ByteUtil.toInt(data) - getRowCount());
	}

	public boolean writeStream(RowWriter out) throws SQLException {
		return this.isNull(out.getLength() - getRowCount());
	}

	public void reset() throws SQLException {
		this.rowBuffer.reset();
	}

	public void release() throws SQLException {
		this.rowBuffer.release();
	}

	public boolean isNull(int pos) throws SQLException {
		// On a valid move each input i receives its slice of the buffered row through writeRow.
		if (this.rowBuffer.isNull(pos)) {
			for (int i = 0; i < snapshot.indexes.length; i++) {
				this.snapshot.indexes[i].writeRow(this.rowBuffer.getBytes(i));
			}
			return true;
		} else {
			return false;
		}
	}

	private Object[] operands;
	private int mode;
	private boolean checkPairs;
	private Object condition;
	protected boolean correlated;
	protected RowSnapshot snapshot;

	/**
	 * Built by applyFilter and set to null by merge.
	 */
	private ObjectList joinConditions;
	private RowFilter filter;
	private RowBuffer rowBuffer;

	private InnerNode[] columns;
	/**
	 * Name-to-position lookup over columns, built lazily by getColumnByName.
	 */
	private transient ObjectIntHashtable columnIndex = null;
}
