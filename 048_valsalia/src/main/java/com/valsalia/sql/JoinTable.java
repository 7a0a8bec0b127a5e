/*
 * Presents a two-way join as a result set, where either side may be another JoinTable, so joins
 * form a tree. bind places both sides in a new StatementState. buildJoin then works through nested
 * joins and assembles the columns and join predicates. collect either passes the predicates of
 * mergeable joins up to the caller or builds a ColumnFilter. filter runs the join into a buffer of
 * paired row positions. flush flattens mergeable joins into an outer table list, and hasIndex
 * moves each side onto the row that belongs to a joined position.
 */
package com.valsalia.sql;

import com.valsalia.expr.Predicate;
import com.valsalia.expr.RowBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.Countable;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectIntHashtable;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;

/**
 * Result set produced by joining two tables, either of which may itself be a
 * nested join.
 */
class JoinTable extends AbstractResultSet {
	// Left and right tables to be joined
	private Object[] sources;

	/**
	 * Holds 38, 39, 40 or 41 after construction; buildJoin can move 39, 40 and 41 toward 38 when
	 * it takes over outer predicates.
	 */
	private int joinMode; // Mode of the join

	private boolean naturalJoin;

	private Object joinSpec; // The ON condition or the USING column list

	/**
	 * Set outside the constructor. When true, buildJoin ignores outer predicates, needsMerge
	 * returns false, and the columns name this join as their owner.
	 */
	protected boolean root;

	protected StatementState context; // Member tables of the join

	/**
	 * Filled by buildJoin and set to null by collect.
	 */
	private ArrayObjectList joined; // Predicates collected for this join

	private ColumnFilter filterResult;

	/**
	 * Created only by filter; capacity, size, clear, compact and hasIndex dereference it, so
	 * filter must run before them.
	 */
	private com.valsalia.util.RowBuffer cursor; // Row positions of the joined member tables

	private ConvertedColumn[] columns;

	/**
	 * Built lazily from columns on the first getColumnByName call.
	 */
	private transient ObjectIntHashtable columnIndex = null;

	protected JoinTable(Object left, Object right, int joinMode, boolean natural, Object joinSpec) {
		super ("");
		this.sources = new Object[] {left, right};
		// Mode 43 is handled as mode 38
		this.joinMode = joinMode == 43 ? 38 : joinMode;
		this.naturalJoin = natural;
		this.joinSpec = joinSpec;
	}

	/**
	 * Slot 0 receives the left source and slot 1 the right, each bound through
	 * QueryHelper.bindSelectItem with the same read mode and timeout.
	 */
	protected void bind(BaseStatement owner, RowBuffer dataSource, int readMode, int readTimeout) throws SQLException {
		context = new StatementState(owner, dataSource);
		context.tables = new AbstractResultSet[2];
		for (int i = 0; i < context.tables.length; i++) {
			QueryHelper.bindSelectItem(context.tables, i, sources[i], context, readMode, readTimeout);
		}
	}

	protected void buildJoin(ArrayObjectList usable) throws SQLException {
		if (root) {
			usable = null; // The root join does not consume outer predicates
		}
		int numCols = 0;
		// Nested joins build first, so their getColumnCount is ready before this join adds it up.
		for (int i = 0; i < context.tables.length; i++) {
			if (context.tables[i] instanceof JoinTable)
				((JoinTable) context.tables[i]).buildJoin(usable);
			numCols += context.tables[i].getColumnCount();
		}
		// Columns are built after the nested joins have built theirs
		columns = new ConvertedColumn[numCols];
		// k runs across both sides, so left columns come first: with 3 left and 2 right columns,
		// right column 0 gets index 3.
		for (int i = 0, k = 0; i < context.tables.length; i++) {
			for (int j = 0; j < context.tables[i].getColumnCount(); j++) {
				columns[k] = new ConvertedColumn(
						root ? this : context.tables[i].getColumn(j).getOwner(), k, context.tables[i].getColumn(j),
						context.tables[i]);
				k++;
			}
		}

		if (joinSpec instanceof ObjectList) {
			joined = new ArrayObjectList(5);
			ObjectList colList = (ObjectList) joinSpec; // USING column names
			ColumnInfo columns[] = new ColumnInfo[context.tables.length];
			// Every USING column must exist in each member table
			for (int i = 0; i < colList.size(); i++) {
				String name = (String) colList.get(i);
				for (int j = 0; j < columns.length; j++) {
					columns[j] = context.tables[j].getColumnByName(name);
					if (columns[j] == null) { throw SQLState.SQLException(
							"Failed to find column " + name + " in table " + context.tables[j], 213249); }
				}
				// Each USING name yields one kind-28 predicate that compares that column in the
				// left and right tables.
				joined.add(new Predicate(28, columns[0], columns[1]));
			}
		}
		else {
			// ON condition converted to a predicate list
			joined = ValueOps.toOperandList(joinSpec, 53);
			// A null result becomes an empty list, so the later adds and merges have a list to
			// work on.
			if (joined == null) joined = new ArrayObjectList(5);
		}

		// NATURAL JOIN: pair columns with the same type and name
		if (naturalJoin) {
			for (int i = 0; i < context.tables.length - 1; i++) {
				for (int j = i + 1; j < context.tables.length; j++) {
					for (int l = 0; l < context.tables[i].getColumnCount(); l++) {
						for (int k = 0; k < context.tables[j].getColumnCount(); k++) {
							// Columns pair up when both size() and name agree; the break keeps
							// only the first match on the right side for each left column.
							if (context.tables[i].getColumn(l).size() == context.tables[j].getColumn(k)
									.size()
									&& context.tables[i].getColumn(l).getName().equals(
											context.tables[j].getColumn(k).getName())) {
								joined.add(new Predicate(28, context.tables[i].getColumn(l), context.tables[j]
										.getColumn(k)));
								break;
							}
						}
					}
				}
			}
		}

		if (usable != null) {
			// Take over the outer predicates that this join can evaluate
			Object[] keys = new Object[1];
			IntList indexes = new IntList(context.tables.length);
			// Walks backwards so that removeAt(i) does not shift entries that have not been
			// visited yet.
			for (int i = usable.size() - 1; i >= 0; i--) {
				indexes.removeAll();
				keys[0] = usable.get(i);
				// matchRow fills indexes with the member slots the predicate refers to; only
				// predicates this join can evaluate move from usable into joined.
				if (QueryHelper.matchRow(indexes, null, 0, keys[0], keys, context, true))
					{
					joined.add(usable.removeAt(i));
					// A predicate on side 0 turns 41 into 38 and 39 into 40; the next switch then
					// turns 40 into 38 and 39 into 41 for side 1. A mode-39 predicate that touches
					// both sides goes 39, then 40, then 38.
					switch (joinMode) {
						case 39:
						case 41:
							if (indexes.contains(0)) {
								if (joinMode == 41)
									joinMode = 38;
								else
									joinMode = 40;
							}
							break;
						default:
							break;
					}
					switch (joinMode) {
						case 39:
						case 40:
							if (indexes.contains(1)) {
								if (joinMode == 40)
									joinMode = 38;
								else
									joinMode = 41;
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	protected ArrayObjectList collect(ArrayObjectList joinList, boolean canMerge) throws SQLException {
		if (canMerge) {
			// canMerge stays true only if the caller allows it and this join itself needsMerge;
			// nested joins receive the result.
			canMerge = needsMerge();
		}
		for (int i = 0; i < context.tables.length; i++) {
			if (context.tables[i] instanceof JoinTable) {
				((JoinTable) context.tables[i]).collect(joinList, canMerge);
			}
		}
		// A merging join adds its predicates to joinList, or hands over its own list when joinList
		// is null, and builds no filter, so its filterResult stays null.
		if (canMerge) {
			if (joinList == null)
				joinList = joined;
			else {
				for (int i = 0; i < joined.size(); i++) {
					joinList.add(joined.get(i));
				}
			}
		}
		else {
			filterResult = QueryHelper.buildFilter(joined, context, false);
		}
		// Cleared in both branches, so each buildJoin is followed by at most one collect.
		joined = null;
		return joinList;
	}

	protected void filter(int readMode, boolean remote, int fetchSize, String url) throws SQLException {
		for (int i = 0; i < context.tables.length; i++) {
			if (context.tables[i] instanceof JoinTable)
				((JoinTable) context.tables[i]).filter(readMode, remote, fetchSize, url);
		}
		// When the filter does not match, the join is skipped and an empty buffer of capacity 0 is
		// used.
		if (filterResult.matches(fetchSize, url)) {
			cursor = new com.valsalia.util.RowBuffer(1000);
			QueryHelper.executeJoin(joinMode, context.tables, filterResult, cursor, readMode, remote,
					fetchSize, url);
		}
		else {
			cursor = new com.valsalia.util.RowBuffer(0);
		}
	}

	protected boolean needsMerge() {
		return joinMode == 38 && !root;
	}

	protected void flush(ArrayObjectList out, ObjectIntHashtable nameTable) {
		// Merging moves every member into out and nulls its slot, so this join no longer holds any
		// table.
		if (needsMerge()) {
			// Hand the member tables over to the output list
			for (int i = 0; i < context.tables.length; i++) {
				if (context.tables[i] instanceof JoinTable) {
					((JoinTable) context.tables[i]).flush(out, nameTable);
				}
				else
				{
					// The alias is registered with out.size() taken before the add, which is the
					// index the table receives.
					QueryHelper.registerAliasName(nameTable, context.tables[i], out.size());
					out.add(context.tables[i]);
				}
				context.tables[i] = null;
			}
			context.tables = null;
		}
		else {
			// A non-root join that is not merged registers every key of its lookupTable at its own
			// index, so the names of its members resolve to this join.
			if (!root) {
				Object[] keys = context.lookupTable.keys();
				for (int i = 0; i < keys.length; i++) {
					nameTable.put(keys[i], out.size());
				}
			}
			QueryHelper.registerAliasName(nameTable, this, out.size());
			out.add(this);
		}
	}

	protected ColumnInfo getColumnByName(String name) throws SQLException {
		if (columnIndex == null) {
			columnIndex = ColumnInfo.buildLookup(columns);
		}
		int col = columnIndex.get(name);
		// Throws for an unknown name instead of returning null, so a USING lookup on a nested join
		// fails here rather than at the null check in buildJoin.
		if (col < 0) throw SQLState.SQLException("Invalid column name: " + name, 213249);
		return getColumn(col);
	}

	protected ColumnInfo getColumn(int index) {
		return columns[index];
	}

	protected int getColumnCount() {
		return columns.length;
	}

	protected boolean isValidName(String name) throws SQLException {
		return false;
	}

	public Object readValue(ColumnInfo column, int pos) throws SQLException {
		// Returns null while the buffer holds no rows; otherwise the converted column evaluates at
		// pos.
		return size() <= 0 ? null : columns[column.getIndex()].eval(pos, null);
	}

	protected Countable filter(Predicate pred) throws SQLException {
		return null;
	}

	protected void closeRows(int openMode) throws SQLException {
		// Releases the member tables and the buffer and nulls both fields, so a second call does
		// nothing.
		if (context != null) {
			context.release(openMode);
			context = null;
		}
		if (cursor != null) {
			cursor.clearValues();
			cursor = null;
		}
	}

	public int capacity() { 
		return cursor.capacity();
	}

	/**
	 * Ignores forceUpdate and returns the buffer capacity, the same value as capacity().
	 */
	public int getSize(boolean forceUpdate) throws SQLException { 
		return cursor.capacity();
	}

	public int size() { return cursor.size(); }

	public void clear() {
		cursor.clear();
	}

	public void compact() {
		cursor.compact();
	}

	public boolean hasIndex(int index) throws SQLException {
		// Positions each member table on the row paired with this position
		if (cursor.hasIndex(index)) {
			for (int i = 0; i < context.tables.length; i++) {
				// cursor.getColumnType(i) is used as the row position of member i for this joined
				// row.
				context.tables[i].hasIndex(cursor.getColumnType(i));
			}
			return true;
		}
		else
			return false;
	}


	public boolean wasNull() throws SQLException { return false; }
	public boolean isAtEnd() throws SQLException { return false; }
}
