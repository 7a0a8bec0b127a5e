/*
 * Presents a join of two table sources as a single table, with nested JoinTables handled
 * recursively at every stage. The constructor keeps the two operands, and initialize binds them
 * into the two cursor slots of a ResultBuffer. buildResults gathers the combined columns and the
 * join conditions: USING names, the flattened usingSpec expression, natural-join column matches
 * and suitable conditions taken from the caller's list. collectRows then either passes these
 * conditions up or compiles them into a matcher, and seekRange builds the paired row cursors.
 * Navigation moves both cursors together and reloads each side's table from them.
 */
package com.valsalia.sql;

import com.valsalia.bytes.ByteArrayList;
import com.valsalia.bytes.TextSource;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.Query;
import com.valsalia.cache.UnaryExpr;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StreamValueIO;

import java.sql.SQLException;

class JoinTable extends AbstractTable2 {
	protected boolean correlated;
	/**
	 * Holds the two side tables in cursors; its cache maps qualifier names to those same slot
	 * indexes.
	 */
	protected ResultBuffer joinNode;
	private ColumnAlias[] columns;
	/**
	 * Join conditions gathered by buildResults; collectRows consumes them and sets this to null.
	 */
	private ObjectArrayList pendingRows;
	private ConditionMatcher filter;
	private Object[] operands;
	private int joinType;
	private boolean naturalJoin;
	private Object usingSpec;
	private transient StreamValueIO columnIndex = null;
	/**
	 * Paired row cursors built by seekRange, one per side, always moved together.
	 */
	private RowListCursor leftCursor;
	private RowListCursor rightCursor;
	protected JoinTable(Object left, Object right, int type, boolean naturalJoin, Object usingSpec) {
		super(null);
		this.operands = new Object[] { left, right };
		// Type 46 is stored as 43, so later checks only ever see 43.
		this.joinType = (type == 46) ? 43 : type;
		this.naturalJoin = naturalJoin;
		this.usingSpec = usingSpec;
	}

	protected void initialize(SqlStatement ss, Query catalogName, int sqlState, int cacheKey, int columnLabel,
			String sourceTables) throws SQLException {
		this.joinNode = new ResultBuffer(ss, catalogName);
		// Exactly two slots, one per operand; open, close and seek index 0 and 1 directly.
		this.joinNode.cursors = new AbstractTable2[2];
		for (int i = 0; i < this.joinNode.cursors.length; i++)
			SqlExecutor.bindTableSource(62, this.joinNode.cursors, i, this.operands[i], this.joinNode,
					sqlState, cacheKey, columnLabel, sourceTables);
	}

	protected void buildResults(ObjectArrayList aliasTables) throws SQLException {
		// A correlated join takes no conditions from the caller, so the final moving step is
		// skipped.
		if (this.correlated)
			aliasTables = null;
		int k = 0;
		// Nested joins are built first so their field counts are final; k ends as the total column
		// count.
		for (int i = 0; i < this.joinNode.cursors.length; i++) {
			if (this.joinNode.cursors[i] instanceof JoinTable)
				((JoinTable) this.joinNode.cursors[i]).buildResults(aliasTables);
			k += this.joinNode.cursors[i].getFieldCount();
		}
		this.columns = new ColumnAlias[k];
		// k restarts at 0 and numbers the columns across both sides; with 3 left and 2 right
		// columns the aliases get 0 to 4, the right ones 3 and 4.
		for (int i = k = 0; i < this.joinNode.cursors.length; i++) {
			for (int j = 0; j < this.joinNode.cursors[i].getFieldCount(); j++)
				this.columns[(k++)] = new ColumnAlias(this,
						(this.correlated) && (getTable() != null) ? this : this.joinNode.cursors[i].getColumn(j)
								.getSchema(),
						k - 1, this.joinNode.cursors[i].getColumn(j));
		}
		// For a USING list, each name must resolve on both sides, else an SQLException with code
		// 213249; each name adds a BinaryExpr with operator 32 between the left and right column.
		if ((this.usingSpec instanceof ArrayBase)) {
			this.pendingRows = new ObjectArrayList(5);
			ArrayBase us = (ArrayBase) this.usingSpec;
			Row[] cs = new Row[this.joinNode.cursors.length];
			for (int i = 0; i < us.size(); i++) {
				String cName = (String) us.get(i);
				for (int j = 0; j < cs.length; j++) {
					cs[j] = this.joinNode.cursors[j].getColumnByName(cName);
					if (cs[j] == null) {
						throw SQLState.SQLException("Failed to find column " + cName + " in table "
								+ this.joinNode.cursors[j], 213249);
					}
				}
				this.pendingRows.add(new BinaryExpr(32, cs[0], cs[1]));
			}
		} else {
			// The expression is flattened on operator 58 into a condition list; a null result
			// means no conditions.
			this.pendingRows = ExprOperators.flattenOperands(this.usingSpec, 58);
			if (this.pendingRows == null)
				this.pendingRows = new ObjectArrayList(5);
		}
		// Each column of one side is paired with the first column of the other whose type code and
		// type name both match; the break keeps it to one condition per column.
		if (this.naturalJoin) {
			for (int i = 0; i < this.joinNode.cursors.length - 1; i++) {
				for (int j = i + 1; j < this.joinNode.cursors.length; j++) {
					for (int jj = 0; jj < this.joinNode.cursors[i].getFieldCount(); jj++) {
						for (int jjj = 0; jjj < this.joinNode.cursors[j].getFieldCount(); jjj++) {
							if ((this.joinNode.cursors[i].getColumn(jj).getType() == this.joinNode.cursors[j]
									.getColumn(jjj).getType())
									&& (this.joinNode.cursors[i].getColumn(jj).getTypeName()
											.equals(this.joinNode.cursors[j].getColumn(jjj).getTypeName()))) {
								this.pendingRows.add(new BinaryExpr(32, this.joinNode.cursors[i].getColumn(jj),
										this.joinNode.cursors[j].getColumn(jjj)));
								break;
							}
						}
					}
				}
			}
		}
		if (aliasTables != null) {
			Object[] temp = new Object[1];
			IntList refs = new IntList(this.joinNode.cursors.length);
			boolean flag;
			// The scan runs from the end so that removeAt(i) does not shift entries still to be
			// visited.
			for (int i = aliasTables.size() - 1; i >= 0; i--) {
				refs.clear();
				temp[0] = aliasTables.get(i);
				// refs is cleared for each condition and is checked below for sides 0 and 1.
				flag = SqlExecutor.validateExpression(refs, null, 0, temp[0], temp, this.joinNode, true);
				if (flag) {
					// A condition moves only if it is binary, has exactly one ColumnRef side and
					// differs in placeholders between sides. One of its ColumnRef sides must also
					// come from a Row.
					if ((temp[0] instanceof UnaryExpr)) {
						UnaryExpr ued = (UnaryExpr) temp[0];
						// Unary conditions with operator 141 or 60 are never moved.
						if ((ued.operator == 141) || (ued.operator == 60))
							flag = false;
					} else if ((temp[0] instanceof BinaryExpr)) {
						BinaryExpr bed = (BinaryExpr) temp[0];
						if ((bed.left == null) || (bed.right == null)) {
							flag = false;
						} else if (((bed.left instanceof ColumnRef ? 1 : 0) == (bed.right instanceof ColumnRef ? 1 : 0))
								|| (ExprOperators.containsPlaceholder(bed.left) == ExprOperators
										.containsPlaceholder(bed.right))) {
							flag = false;
						} else if (!((bed.left instanceof ColumnRef) && ((((ColumnRef) bed.left).getValue() instanceof Row))))
							if (!((bed.right instanceof ColumnRef) && ((((ColumnRef) bed.right).getValue() instanceof Row))))
								flag = false;
					} else {
						flag = false;
					}
				}
				if (flag) {
					// A moved condition leaves the caller's list and joins this join's own
					// conditions.
					this.pendingRows.add(aliasTables.removeAt(i));
					// a moved condition on one side narrows the outer join type
					switch (this.joinType) {
					case 44:
					case 49:
						if (refs.contains(0)) {
							if (this.joinType == 49) {
								this.joinType = 43;
								break;
							}
							this.joinType = 48;
						}
						break;
					default:
						break;
					}
					switch (this.joinType) {
					case 44:
					case 48:
						if (refs.contains(1)) {
							if (this.joinType == 48) {
								this.joinType = 43;
								break;
							}
							this.joinType = 49;
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	protected ObjectArrayList collectRows(ObjectArrayList aliasTables, boolean filtered) throws SQLException {
		if (filtered) {
			// The pass-through flag holds only if this join is also pass-through; nested joins
			// receive the narrowed value.
			filtered = isPassThrough();
		}
		for (int i = 0; i < this.joinNode.cursors.length; i++) {
			if ((this.joinNode.cursors[i] instanceof JoinTable))
				aliasTables = ((JoinTable) this.joinNode.cursors[i]).collectRows(aliasTables, filtered);
		}
		// A pass-through join hands its conditions to the caller's list, adopting its own list
		// when none was given. Any other join compiles them into its filter here.
		if (filtered) {
			if (aliasTables == null)
				aliasTables = this.pendingRows;
			else
				for (int i = 0; i < this.pendingRows.size(); i++)
					aliasTables.add(this.pendingRows.get(i));
		} else {
			this.filter = SqlExecutor.buildJoinPlan(this.pendingRows, this.joinNode, false, 1);
		}
		// The conditions are consumed, so a further collectRows call needs buildResults to run
		// again first.
		this.pendingRows = null;
		return aliasTables;
	}

	protected void seekRange(int count, boolean sqlType, int sampleSize, String propertiesString) throws SQLException {
		for (int i = 0; i < this.joinNode.cursors.length; i++) {
			if ((this.joinNode.cursors[i] instanceof JoinTable))
				((JoinTable) this.joinNode.cursors[i]).seekRange(count, sqlType, sampleSize, propertiesString);
		}
		// Nested joins are positioned first. If matchesAll returns false, both sides get empty
		// BlobValues and the join yields no rows without calling buildJoinRows.
		if (this.filter.matchesAll(sampleSize, propertiesString)) {
			RowListCursor[] rcs = SqlExecutor.buildJoinRows(this.joinType, this.joinNode.cursors, this.filter, count,
					sqlType, sampleSize, propertiesString);
			this.leftCursor = rcs[0];
			this.rightCursor = rcs[1];
		} else {
			this.leftCursor = new BlobValue(new ByteArrayList(0), false, 0);
			this.rightCursor = new BlobValue(new ByteArrayList(0), false, 0);
		}
	}

	protected boolean isPassThrough() {
		// Only an uncorrelated join of type 43 is pass-through.
		return (this.joinType == 43) && (!this.correlated);
	}

	protected void writeTo(ObjectArrayList sources, com.valsalia.global.StreamValueIO out) {
		// A pass-through join flattens itself: leaf tables are registered at their own index in
		// sources, and the slots and cursor array are set to null.
		if (isPassThrough()) {
			for (int i = 0; i < this.joinNode.cursors.length; i++) {
				if ((this.joinNode.cursors[i] instanceof JoinTable))
					((JoinTable) this.joinNode.cursors[i]).writeTo(sources, out);
				else {
					SqlExecutor.registerTableNames(out, this.joinNode.cursors[i], sources.size());
					sources.add(this.joinNode.cursors[i]);
				}
				this.joinNode.cursors[i] = null;
			}
			this.joinNode.cursors = null;
		} else {
			// Otherwise the join is one source. Unless it is correlated and has a table, each
			// cache key is mapped to this source's index.
			if ((!this.correlated) || (getTable() == null)) {
				Object[] rfs = this.joinNode.cache.keys();
				for (int i = 0; i < rfs.length; i++)
					out.put(rfs[i], sources.size());
			}
			SqlExecutor.registerTableNames(out, this, sources.size());
			sources.add(this);
		}
	}

	protected Row getColumnByName(String columnName) throws SQLException {
		if (this.columns == null) {
			return null;
		}
		// The name lookup is built lazily on the first call; the field is transient.
		if (this.columnIndex == null) {
			this.columnIndex = Row.buildLookup(this.columns);
		}
		int k = this.columnIndex.indexOf(columnName);
		Row ret = null;
		if (k >= 0)
			ret = getColumn(k);
		else {
			// A dot that is neither the first nor the last character splits off the bare name, so
			// "t.x" gives "x". Only _rowid_ (in any case) gets further handling.
			int m = columnName.lastIndexOf('.');
			String cName = (m > 0) && (m < columnName.length() - 1) ? columnName.substring(m + 1) : columnName;
			if (cName.equalsIgnoreCase("_rowid_")) {
				// A qualified _rowid_ in an uncorrelated join goes to the side whose cache index
				// matches the qualifier; otherwise createBuffer supplies the column.
				if ((m > 0) && (!this.correlated)) {
					String aliasableTables = columnName.substring(0, m);
					int n = this.joinNode.cache.indexOf(aliasableTables);
					if (n >= 0)
						ret = this.joinNode.cursors[n].getColumnByName(cName);
				} else {
					ret = createBuffer();
				}
			}
		}
		// As a fallback, only nested JoinTables are asked, in order, and the first hit wins.
		if (ret == null) {
			for (int i = 0; i < this.joinNode.cursors.length; i++) {
				AbstractTable2 aqt = this.joinNode.cursors[i];
				if ((aqt instanceof JoinTable)) {
					ret = aqt.getColumnByName(columnName);
					if (ret != null) {
						break;
					}
				}
			}
		}
		return ret;
	}

	protected Row getColumn(int k) {
		return this.columns[k];
	}

	protected int getFieldCount() {
		return this.columns.length;
	}

	public Object readValue(Row fieldDescriptor, int columnIndex, String locale) throws SQLException {
		// The descriptor's type code serves as the column index; the value comes from that alias's
		// source.
		return this.columns[fieldDescriptor.getTypeCode()].source.evaluate(columnIndex, locale);
	}

	protected void close(int closeMode) throws SQLException {
		if (this.joinNode != null) {
			// The buffer is released once, then dropped, so a repeated call does nothing to it.
			this.joinNode.release(closeMode);
			this.joinNode = null;
		}
		this.leftCursor = null;
		this.rightCursor = null;
	}

	public int getPosition() {
		return this.leftCursor.getPosition();
	}

	public int fetchRows(boolean aliasable) throws SQLException {
		// The argument is ignored; this returns the left cursor's position, as getPosition does.
		return this.leftCursor.getPosition();
	}

	public int available() throws SQLException {
		return this.leftCursor.available();
	}

	public byte[] saveState() throws SQLException {
		// The state is the number of available rows, encoded as bytes; restoreState decodes it and
		// seeks back to it.
		return com.valsalia.global.ByteUtils.toBytes(available());
	}

	public boolean restoreState(byte[] pos) throws SQLException {
		return seekRelative(com.valsalia.global.ByteUtils.bytesToInt(pos));
	}

	public boolean loadFrom(TextSource source) throws SQLException {
		return seekRelative(source.length());
	}

	/**
	 * Turns a target count into a relative step: with 10 available and a target of 7, this calls
	 * seek(-3).
	 */
	private boolean seekRelative(int length) throws SQLException {
		return seek(length - available());
	}


	public void open() throws SQLException {
		// The cursors open before the side tables, which are later reloaded from them.
		this.leftCursor.open();
		this.rightCursor.open();
		this.joinNode.cursors[0].open();
		this.joinNode.cursors[1].open();
	}

	public void close() throws SQLException {
		this.leftCursor.close();
		this.rightCursor.close();
		this.joinNode.cursors[0].close();
		this.joinNode.cursors[1].close();
	}

	public boolean seek(int i) throws SQLException {
		this.leftCursor.seek(i);
		// Both cursors step by the same amount, but only the right cursor's result decides; the
		// side tables are reloaded only on success.
		if (this.rightCursor.seek(i)) {
			this.joinNode.cursors[0].loadFrom(this.leftCursor);
			this.joinNode.cursors[1].loadFrom(this.rightCursor);
			return true;
		}
		return false;
	}
}
