/*
 * Joins two from-items into one row source and rewrites its join type code as outer predicates are
 * pulled in. The constructor stores the operands; initSources resolves them into
 * joinSource.fields; filterRows, which calls buildColumns, gathers the join filter from the join
 * condition, natural-join columns and eligible predicates taken from the caller's list; joinInto
 * then either merges the sources into the caller's stack or pushes this cursor and builds
 * joinPlan. evaluate turns joinPlan into one cursor per source, and navigation moves those cursors
 * in step and repositions the sources.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.UnaryExpression;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.SQLState;
import com.valsalia.global.SharedState;

import java.sql.SQLException;

class JoinCursor extends ByteSource {
	private Object[] operands;

	private int joinType;
	private boolean natural;
	private Object joinCondition;
	protected boolean lateral;
	protected BaseCursorState joinSource;
	private ObjectList joinFilter;
	private ValueChecker joinPlan;
	private ScrollableCursor[] cursors;
	private SubqueryCursor[] columns;

	/**
	 * Name-to-position index over columns, built by the first findColumn call after columns exist.
	 */
	private transient SharedState columnIndex = null;

	/**
	 * Bit 1 marks the first source and bit 2 the second; BOTH_BIT (3) is their union, so OR-ing
	 * both single bits yields it.
	 */
	private static final byte LEFT_BIT = 1;
	private static final byte RIGHT_BIT = 2;
	private static final byte BOTH_BIT = 3;

	/**
	 * Set by joinInto; once cursors exist, evaluate rebuilds them only while this is true.
	 */
	private boolean matched;

	protected JoinCursor(Object left, Object right, int join_type, boolean natural, Object join_condition) {
		super(null);

		// Code 49 is stored as 46, and code 52 as 51 with the operands swapped, so a 52 never
		// comes from the constructor; other codes are kept as given.
		switch (join_type) {
		case 49:
			join_type = 46;
			break;

		case 52:
			join_type = 51;

			{ // swap
				Object tmp = left;
				left = right;
				right = tmp;
			}
			break;
		}

		this.joinType = join_type;
		// Operands stay unresolved until initSources turns them into joinSource.fields in this
		// same order.
		operands = new Object[] { left, right };
		this.natural = natural;

		joinCondition = join_condition;
	}

	protected void initSources(CursorStateBase state, int byRow, int mode, ExecutionContext cc) throws SQLException {
		joinSource = new BaseCursorState(state);

		// Always two slots, one per operand; the left and right side bits and the use of the first
		// two columns below depend on this.
		joinSource.fields = new ByteSource[2];

		for (int i = 0; i < joinSource.fields.length; i++) {
			ExpressionBinder2.resolveFromItem(72, joinSource.fields, i, operands[i], joinSource, byRow, mode, cc);
		}
	}

	protected void buildColumns() throws SQLException {
		// Columns are counted over all sources first so the array is sized exactly, then numbered
		// in source order; sources with 3 and 2 columns give positions 0-2 and 3-4.
		int count = 0;

		for (int i = 0; i < joinSource.fields.length; i++) {
			count += joinSource.fields[i].getColumnCount();
		}

		columns = new SubqueryCursor[count];

		for (int i = 0, k = 0; i < joinSource.fields.length; i++) {
			for (int j = 0; j < joinSource.fields[i].getColumnCount(); j++) {
				// A lateral join with an alias reports itself as each column's source; otherwise
				// the inner column's own source is kept.
				columns[k] = new SubqueryCursor(this, lateral && getAlias() != null ? this
						: joinSource.fields[i].getColumn(j).getSource(), k, joinSource.fields[i].getColumn(j));

				k++;
			}
		}
	}

	protected void evaluate(int byRow, ExecutionContext cc) throws SQLException {
		// Built cursors are reused unless joinInto reported a change; child joins are evaluated
		// first so their rows are ready.
		if (cursors != null && !matched) {
			return;
		}

		for (int i = 0; i < joinSource.fields.length; i++) {
			if (joinSource.fields[i] instanceof JoinCursor) {
				((JoinCursor) joinSource.fields[i]).evaluate(byRow, cc);
			}
		}

		// If the plan rejects the row under the context's option bits and charset, every source gets an empty
		// cursor, so the join yields no rows.
		if (joinPlan.validate(cc.flags, cc.encoding)) {
			// Needs joinPlan, which only the non-merging branch of joinInto sets.
			cursors = ExpressionBinder2.enumerateCombinations(joinType, joinSource.fields, joinPlan, byRow, cc);
		} else {
			cursors = new LobImpl[joinSource.fields.length];
			for (int i = 0; i < cursors.length; i++) {
				cursors[i] = new LobImpl(new com.valsalia.collection.ByteArrayList(0), false, 0);
			}
		}
	}

	/**
	 * Returns the side bits of predicates this level pulled out of matchedRows; bits reported by
	 * child joins only adjust this join's type and are not passed up.
	 */
	protected byte filterRows(ObjectList matchedRows) throws SQLException {
		// A lateral join takes no outer predicates, and neither do its children, since the null is
		// passed down to them.
		if (lateral) {
			matchedRows = null;
		}

		// 先にjoinを実行する
		byte matchedSide = 0;

		for (int i = 0; i < joinSource.fields.length; i++) {
			if (!(joinSource.fields[i] instanceof JoinCursor)) {
				continue;
			}

			byte d = ((JoinCursor) joinSource.fields[i]).filterRows(matchedRows);

			if (d == 0) {
				continue;
			}

			// Side bits are only set for the two-source shape, where i is 0 or 1.
			if (joinSource.fields.length == 2) {
				if (i == 0) {
					matchedSide |= LEFT_BIT;
				} else {
					matchedSide |= RIGHT_BIT;
				}
			}
		}

		// 内側のjoinで考慮された行を使って、
		// 外側のjoinも処理する
		switch (matchedSide) {
		// With the first source restricted, 47 becomes 51 and 52 becomes 46, case 47 falling
		// through into the shared block; e.g. joinType 47 with only the left child restricted ends
		// as 51.
		case LEFT_BIT:
			switch (joinType) {
			case 47:

			case 52:
				if (joinType == 52) {
					joinType = 46;
				} else {
					joinType = 51;
				}
				break;

			default:
				break;
			}
			break;

		// Mirror of the left case: 47 becomes 52 and 51 becomes 46.
		case RIGHT_BIT:
			switch (joinType) {
			case 47:

			case 51:
				if (joinType == 51) {
					joinType = 46;
				} else {
					joinType = 52;
				}
				break;

			default:
				break;
			}
			break;

		// Both sides restricted always yields 46.
		case BOTH_BIT:
			joinType = 46;
			break;
		}

		// Columns are rebuilt here, after child joins have run their own filterRows.
		buildColumns();

		// A list of column names: each name must resolve in every source and becomes an equality
		// (code 35) between the first two sources' columns; a name missing anywhere throws
		// SQLException 213249.
		if (joinCondition instanceof ResultQueue) {
			joinFilter = new ObjectList(5);
			ResultQueue conds = (ResultQueue) joinCondition;
			ColumnDescriptor[] cols = new ColumnDescriptor[joinSource.fields.length];

			for (int i = 0; i < conds.size(); i++) {
				String condCol = (String) conds.get(i);
				for (int j = 0; j < cols.length; j++) {
					cols[j] = joinSource.fields[j].findColumn(condCol);
					if (cols[j] == null) {
						throw SQLState.SQLException("Failed to find column " + condCol + " in table " + joinSource.fields[j],
								213249);
					}
				}
				joinFilter.add(new Expression(35, cols[0], cols[1]));
			}
		} else {
			// Otherwise the condition is split on operator 61; an absent condition yields an empty
			// list so the adds below work.
			joinFilter = ExpressionUtil.flattenOperands(joinCondition, 61);
			if (joinFilter == null) {
				joinFilter = new ObjectList(5);
			}
		}

		if (natural) {
			for (int i = 0; i < joinSource.fields.length - 1; i++) {
				for (int j = i + 1; j < joinSource.fields.length; j++) {
					// For each pair of sources, each column of the earlier one is paired with the
					// first column of the later one having equal type and exactly equal,
					// case-sensitive name; break stops after that first match.
					for (int k1 = 0; k1 < joinSource.fields[i].getColumnCount(); k1++) {
						for (int k2 = 0; k2 < joinSource.fields[j].getColumnCount(); k2++) {
							if (joinSource.fields[i].getColumn(k1).getType() != joinSource.fields[j].getColumn(k2).getType()) {
								continue;
							}
							if (joinSource.fields[i].getColumn(k1).getName()
									.equals(joinSource.fields[j].getColumn(k2).getName())) {
								joinFilter.add(new Expression(35, joinSource.fields[i].getColumn(k1),
										joinSource.fields[j].getColumn(k2)));
								break;
							}
						}
					}
				}
			}
		}

		byte matchedSide2 = 0;

		if (matchedRows != null) {
			Object[] from = new Object[1];
			IntList used = new IntList(joinSource.fields.length);

			// Walks backwards so removing item i leaves the unvisited lower indexes in place.
			for (int i = matchedRows.size() - 1; i >= 0; i--) {
				boolean eligible;

				used.clear();
				from[0] = matchedRows.get(i);

				// used collects the source positions the predicate refers to; if resolution fails
				// the predicate is not taken.
				eligible = ExpressionBinder2.resolveExpression(used,null, 0, from[0], from, joinSource, true);

				if (eligible) {
					if (used.indexOf(-2147483546) >= 0) {
						eligible = false;
					} else if (from[0] instanceof UnaryExpression) {
						UnaryExpression dte = (UnaryExpression) from[0];
						// Unary operators 149 and 63 are not taken.
						if (dte.operator == 149 || dte.operator == 63) {
							eligible = false;
						}
					} else if (from[0] instanceof Expression) {
						Expression promoted = (Expression) from[0];
						// A binary predicate qualifies only with both operands present, exactly
						// one of them a ValueWrapper, exactly one containing a column, and a
						// wrapped ColumnDescriptor on one side; anything else stays in
						// matchedRows.
						if (promoted.left == null || promoted.right == null) {
							eligible = false;
						} else if (((promoted.left instanceof ValueWrapper) == (promoted.right instanceof ValueWrapper))
								|| (ExpressionUtil.containsColumn(promoted.left) == ExpressionUtil
										.containsColumn(promoted.right))) {
							eligible = false;
						} else if (((promoted.left instanceof ValueWrapper) && (((ValueWrapper) promoted.left)
								.unwrap() instanceof ColumnDescriptor))
								|| ((promoted.right instanceof ValueWrapper) && (((ValueWrapper) promoted.right)
										.unwrap() instanceof ColumnDescriptor))) {
						// 列を参照する条件は残す
						} else {
							eligible = false;
						}
					} else {
						// Any other node type is left for the caller.
						eligible = false;
					}
				}

				if (!eligible) { // not applicable to the join
					continue;
				}

				// Moves the predicate from the caller's list into this join's filter, so the
				// caller no longer applies it.
				joinFilter.add(matchedRows.remove(i));

				// Bits accumulate across predicates and the rewrite runs after each one, so a left
				// hit then a right hit on code 47 goes 47 to 51 to 46.
				if (used.contains(0)) {
					matchedSide2 |= LEFT_BIT;
				}
				if (used.contains(1)) {
					matchedSide2 |= RIGHT_BIT;
				}

				switch (matchedSide2) {
				case LEFT_BIT:
					switch (joinType) {
					case 47:

					case 52:
						if (joinType == 52) {
							joinType = 46;
						} else {
							joinType = 51;
						}
						break;

					default:
						break;
					}
					break;

				case RIGHT_BIT:
					switch (joinType) {
					case 47:

					case 51:
						if (joinType == 51) {
							joinType = 46;
						} else {
							joinType = 52;
						}
						break;

					default:
						break;
					}
					break;

				case BOTH_BIT:
					joinType = 46;
					break;
				}
			}
		}

		return matchedSide2;
	}

	/**
	 * Needs joinFilter from filterRows; both branches clear it before returning.
	 */
	protected boolean joinInto(ObjectList targetStack, SharedState targetNames, JoinCursor first, ObjectList filters) throws SQLException {
		boolean changed = ExpressionBinder2.rewriteChildren(joinSource, this, joinFilter);

		// Merges into the caller when not lateral and either this is a top-level join of code 46,
		// or it nests under first with the same code, that code being 46 or 51.
		if (!lateral
				&& (first == null && joinType == 46 || first != null && first.joinType == joinType && (joinType == 46 || joinType == 51))) {
			// Each source is registered at the stack position it is about to occupy, then pushed.
			for (int i = 0; i < joinSource.fields.length; i++) {
				ExpressionBinder2.registerNames(targetNames, joinSource.fields[i], targetStack.size());
				targetStack.add(joinSource.fields[i]);
			}

			if (joinFilter.size() > 0) {
				filters.addAll(joinFilter);
			}

			if (first != null) {
				first.buildColumns();
			}

			// After merging this cursor holds no sources, so evaluate, isDeleted, skip and the
			// nested lookup in findColumn, which read joinSource.fields, no longer apply to it.
			joinSource.fields = null;
		} else {
			if (!(lateral && getAlias() != null)) {
				// Names of inner sources map to this cursor's stack slot so they resolve to the
				// join as a whole; a lateral join with an alias skips this.
				Object[] ids = joinSource.cache.getValues();
				for (int i = 0; i < ids.length; i++) {
					targetNames.put(ids[i], targetStack.size());
				}
			}

			ExpressionBinder2.registerNames(targetNames, this, targetStack.size());
			targetStack.add(this);

			// 個々のジョイン検査と、行直積成立
			joinPlan = ExpressionBinder2.buildPlan(joinFilter, joinSource, joinType == 46 || joinType == 47
					, 1);

			// The plan's flag is true for codes 46 and 47; a nullable plan also counts as a
			// change.
			changed |= joinPlan.nullable;
		}

		joinFilter = null;
		// Tells evaluate whether its cursors must be rebuilt.
		matched = changed;

		return changed;
	}

	@Override
	protected ColumnDescriptor findColumn(String lobId) throws SQLException {
		// An exact match in the column index wins; otherwise the id is split at its last dot.
		int pos = -1;

		ColumnDescriptor col = null;

		if (columns != null) {
			if (columnIndex == null) {
				columnIndex = ColumnDescriptor.buildIndex(columns);
			}

			pos = columnIndex.indexOf(lobId);
		}

		if (pos < 0) {
			int dot = lobId.lastIndexOf('.');
			String lookingFor;

			// The part after the dot is used only when it is non-empty and the dot is not first;
			// "t.a" looks for "a", while "t." and ".a" look for the whole id.
			if (dot > 0 && dot < lobId.length() - 1) {
				lookingFor = lobId.substring(dot + 1);
			} else {
				lookingFor = lobId;
			}

			if (dot > 0) {
				String alias = lobId.substring(0, dot);

				// A qualifier equal to this join's alias, ignoring case, retries with the bare
				// name; the lookingFor check keeps "t." from recursing on itself.
				if (alias.equalsIgnoreCase(getAlias()) && !lookingFor.equals(lobId)) {
					return findColumn(lookingFor);
				}

				// Otherwise the qualifier picks a source by its name in joinSource.cache.
				int sourcePos = joinSource.cache.indexOf(alias);
				if (sourcePos >= 0) {
					col = joinSource.fields[sourcePos].findColumn(lookingFor);
				}
			} else if (lookingFor.equalsIgnoreCase("_rowid_")) {
				// An unqualified "_rowid_", in any case, maps to the row-id column.
				col = getRowIdColumn();
			}
		} else {
			col = getColumn(pos);
		}

		// 内側のjoinを再帰検索する
		if (col == null) {
			// Unresolved ids are tried in full against each nested join, and the first hit wins.
			for (int i = 0; i < joinSource.fields.length; i++) {
				ByteSource rset = joinSource.fields[i];

				if (!(rset instanceof JoinCursor)) {
					continue;
				}

				col = rset.findColumn(lobId);
				
				if( col != null)
					return col;
			}
		}

		return col;
	}

	@Override
	protected ColumnDescriptor getColumn(int pos) {
		return columns[pos];
	}

	@Override
	protected int getColumnCount() {
		return columns.length;
	}

	//! \brief 内容値を取得
	//!
	//! @return 内容オブジェクト
	//!
	@Override
	public Object getValue(ColumnDescriptor col, int byRow, String materializeBy) throws SQLException {
		// Reads through the parent of the column at col's index in this join's column list.
		return columns[col.getIndex()].parent.getValue(byRow, materializeBy);
	}

	@Override
	protected void release(int mode) throws SQLException {
		// Sources are released only once; a second call finds joinSource null.
		if (joinSource != null) {
			joinSource.release(mode);
			joinSource = null;
		}
		cursors = null;
	}

	/**
	 * Both overloads report the first cursor's count and ignore returnImmediately.
	 */
	@Override
	public int getRowCount() {
		return cursors[0].getRowCount();
	}

	@Override
	public int getRowCount(boolean returnImmediately) throws SQLException {
		return cursors[0].getRowCount();
	}

	@Override
	public int getRecordNumber() throws SQLException {
		// The current row number serves as the byte value; getBookmark and moveToBookmark round-trip it to
		// return to a saved row.
		return cursors[0].getRowNumber();
	}

	/** A joined row is deleted where a row of one of its sources is. */
	@Override
	public boolean isDeleted() throws SQLException {
		for (int i = 0; i < joinSource.fields.length; i++)
			if (joinSource.fields[i].isDeleted())
				return true;
		return false;
	}

	@Override
	public byte[] getBookmark() throws SQLException {
		return ArrayUtil.toBytes(getRecordNumber());
	}

	@Override
	public boolean moveToBookmark(byte[] seekTo) throws SQLException {
		return seekAbsolute(ArrayUtil.toInt(seekTo));
	}

	@Override
	public boolean moveTo(ScrollableCursor locator) throws SQLException {
		return seekAbsolute(locator.getRowNumber());
	}

	/**
	 * Turns an absolute position into a relative skip; at row 5, seeking row 8 skips 3.
	 */
	private boolean seekAbsolute(int pos) throws SQLException {
		return skip(pos - getRecordNumber());
	}

	/**
	 * Positions only the cursors; sources follow on the next successful skip.
	 */
	@Override
	public void beforeFirst() throws SQLException {
		for (int i = 0; i < cursors.length; i++) {
			cursors[i].beforeFirst();
		}
	}

	@Override
	public void afterLast() throws SQLException {
		for (int i = 0; i < cursors.length; i++) {
			cursors[i].afterLast();
		}
	}

	/**
	 * All cursors move by pos, but only the last one's result counts; on success each source seeks
	 * the bookmark of the cursor at the same index, so cursors must be as many as sources.
	 */
	@Override
	public boolean skip(int pos) throws SQLException {
		for (int i = 0; i < cursors.length - 1; i++) {
			cursors[i].move(pos);
		}

		if (cursors[cursors.length - 1].move(pos)) {
			for (int i = 0; i < cursors.length; i++) {
				joinSource.fields[i].moveToBookmark(cursors[i].getCurrentBytes());
			}

			return true;
		} else {
			return false;
		}
	}
}
