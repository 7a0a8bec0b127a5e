package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.concurrent.FrameStack;
import com.dorlafen.expression.Constant;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntMap;
import com.dorlafen.global.ListBase;
import com.dorlafen.global.NameNode;
import com.dorlafen.global.NamePath;
import com.dorlafen.global.NameTable;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QueryMode;
import com.dorlafen.global.StringUtil;
import com.dorlafen.sql.ColumnInfo;
import com.valsalia.core.BigTable;
import com.valsalia.core.BinaryCursor;
import com.valsalia.core.BinaryExpression;
import com.valsalia.core.ColumnRef;
import com.valsalia.core.FunctionCall;
import com.valsalia.core.TypeUtil;

/**
 * Static helpers for resolving query statements and running their leaf joins.
 */
public final class CursorUtil
{
	private static final int MODE_ADD = 1;
	private static final int MODE_REP = 8;
	
    /**
	 * Run a leaf select.
	 */
	private static BinaryCursor runPlan(PlanItem[] items, ColumnFilter fd, ByteCursor[][] getters, ColumnStore dts, BigTable big, FrameStack stack, int n, ExecutionContext conn)
			throws SQLException
	{
		// lens holds each source's row-id size in key order and totallen their sum, which is the
		// room the layout reserves for row ids; for example, sizes 4 and 8 give 12.
		int[] lens = new int[dts.keyIds.length];
		int totallen = 0;
		for (int i = 0; i < dts.keyIds.length; i++)
		{
			lens[i] = items[dts.keyIds[i]].getRowIdSize();
			totallen += lens[i];
		}
		String encoding = conn.charset != null ? conn.charset : "UTF-8";
		RecordLayout lt = new RecordLayout(dts.keyIds, dts.keys, dts.dirty, dts.order, dts.newIndices, totallen, big, dts.pendingFlag, dts.rowKeys == null, conn.flags, encoding);
		BinaryCursor index = new BinaryCursor(big == null ? 1091 : 1092, lt.buffer.length, lt.bufferOffset, lt.sizeFlags, lt.offsets, lt.lengths, lt.extraSize, lens, big, stack, conn, encoding);
		// Run the indexer.
		int i = 0, k = dts.keyIds[i];
		fillDiagonal(getters, i, fd, items, stack, dts.keyIds, Integer.MAX_VALUE, conn);
		bindSource(items[k], getters[k][k]);
		// Depth-first nested loop over the sources in keyIds order: i is the current depth and k
		// the source at that depth. A passing row at the last depth emits one combined row;
		// otherwise the loop descends a level. An exhausted source backtracks one level, and the
		// loop ends when depth 0 is exhausted.
		while (true)
		{
			if (advanceSource(items[k], getters[k][k], 1))
			{
				if (runSource(k, items, fd, getters[k][k], conn.mode, conn))
				{
					if (lt.indexGroups[i] != null)
					{
						for (int j = 0; j < lt.indexGroups[i].length; j++)
						{
							int dummy = lt.indexGroups[i][j];
							int co = lt.columnIndexes[dummy];
							Object buffer = TypeUtil.evaluate(lt.values[co], conn.flags, conn.charset);
							index.writeField(lt.sizeFlags[dummy], lt.columnTypes[dummy], lt.nullFlags[co], buffer, lt.buffer, lt.offsets[dummy], lt.lengths[dummy], (byte) 0);
						}
					}
					// Write the turn.
					items[k].writeBinary(index, lt.buffer, i);
					if (i == dts.keyIds.length - 1)
					{
						// The row goes to the big table before it is appended, at the offset just
						// past the extra header bytes.
						if (big != null)
							big.write(lt.buffer, lt.bufferOffset + lt.extraSize, conn);
						index.appendRow(lt.buffer, conn.flags);
						// Staying at the last depth makes the next turn advance the innermost
						// source for the next combination.
						continue;
					}
					// Next table.
					k = dts.keyIds[++i];
					fillDiagonal(getters, i, fd, items, stack, dts.keyIds, Integer.MAX_VALUE, conn);
					bindSource(items[k], getters[k][k]);
				}
			}
			else
			{
				if (i == 0)
					break;
				k = dts.keyIds[--i];
				// Each backtrack pops exactly one frame, so the stack depth follows i.
				stack.popFrame();
			}
		}
		index.finish(conn.flags);
		index.setLimit(n);
		index.complete(dts.pendingFlag, dts.rowKeys == null, lt.buffer, conn.flags);
		return index;
	}
	
	/**
	 * Join a cursor with all keys.
	 */
	private static BinaryCursor runPlanWithCursor(PlanItem[] items, ColumnFilter fd, ByteCursor[][] getters, ColumnStore dts, BigTable big, BinaryCursor Targets, FrameStack stack, int n, ExecutionContext conn)
			throws SQLException
	{
		int[] lens = new int[dts.keyIds.length];
		int totallen = 0;
		for (int i = 0; i < dts.keyIds.length; i++)
		{
			lens[i] = items[dts.keyIds[i]].getRowIdSize();
			totallen += lens[i];
		}
		String encoding = conn.charset != null ? conn.charset : "UTF-8";
		RecordLayout lt = new RecordLayout(dts.keyIds, dts.rowKeys, dts.targets, dts.sortedIndices, dts.values, totallen, big, null, false, conn.flags, encoding);
		BinaryCursor index = new BinaryCursor(1093, lt.buffer.length, lt.bufferOffset, lt.sizeFlags, lt.offsets, lt.lengths, lt.extraSize, lens, big, stack, conn, encoding);
		if (Targets == null)
		{
            // Run the indexer.
		    int i = 0, k;
            // Unlike runPlan, the row count n is passed down here in place of an unbounded limit.
            fillDiagonal(getters, i, fd, items, stack, dts.keyIds, n, conn);
            k = dts.keyIds[i];
            bindSource(items[k], getters[k][k]);
            while (true)
            {
                if (advanceSource(items[k], getters[k][k], 1))
                {
                    if (runSource(k, items, fd, getters[k][k], conn.mode, conn))
                    {
                        if (lt.indexGroups[i] != null)
                        {
                            for (int j = 0; j < lt.indexGroups[i].length; j++)
                            {
                                int dummy = lt.indexGroups[i][j];
                                int co = lt.columnIndexes[dummy];
                                Object buffer = TypeUtil.evaluate(lt.values[co], conn.flags, conn.charset);
                                index.writeField(lt.sizeFlags[dummy], lt.columnTypes[dummy], lt.nullFlags[co], buffer, lt.buffer, lt.offsets[dummy], lt.lengths[dummy], (byte) 0);
                            }
                        }
                        // Write the turn.
                        items[k].writeBinary(index, lt.buffer, i);
                        if (i == dts.keyIds.length - 1)
                        {
                            index.appendRow(lt.buffer, conn.flags);
                            continue;
                        }
                        // Next table.
                        k = dts.keyIds[++i];
                        fillDiagonal(getters, i, fd, items, stack, dts.keyIds, n, conn);
                        bindSource(items[k], getters[k][k]);
                    }
                }
                else
                {
                    if (i == 0)
                        break;
                    k = dts.keyIds[--i];
                    stack.popFrame();
                }
            }
		}
		else
		{
		    // Replay mode: every row of Targets is reloaded, each source is positioned on the row
		    // id stored at its key position, and then all value columns are evaluated afresh.
		    Targets.beforeFirst();
    		while (Targets.move(1L))
    		{
    			index.loadRow(lt.buffer, lt.bufferOffset + lt.extraSize, conn.flags);
    			for (int i = 0; i < dts.keyIds.length; i++)
    			{
    				int k = dts.keyIds[i];
    				items[k].acceptValue(Targets.getRowId(i));
    				items[k].writeBinary(index, lt.buffer, i);
    			}
    			for (int i = 0; i < lt.columnIndexes.length; i++)
    			{
    				int dummy = lt.columnIndexes[i];
    				Object value = TypeUtil.evaluate(lt.values[dummy], conn.flags, conn.charset);
    				index.writeField(lt.sizeFlags[i], lt.columnTypes[i], lt.nullFlags[dummy], value, lt.buffer, lt.offsets[i], lt.lengths[i], (byte) 0);
    			}
    			index.appendRow(lt.buffer, conn.flags);
    		}
		}
		index.finish(conn.flags);
		index.setLimit(n);
		return index;
	}

	/**
	 * Run all leaf selects.
	 */
	private static BinaryCursor runAllStages(PlanItem[] items, ColumnFilter fd, ByteCursor[][] getters, ColumnStore dts, BigTable big, FrameStack stack, int n, ExecutionContext conn)
			throws SQLException
	{
		// The big table is passed to runPlan only when no join step follows, so each row reaches
		// it once. Every intermediate cursor is released after the next stage has consumed it. The
		// result is null when none of newIndices, joinKeys or values is set.
		BinaryCursor index = null;
		// Run the plan.
		if (dts.newIndices != null)
			index = runPlan(items, fd, getters, dts, dts.joinKeys == null ? big : null, stack, n, conn);
		// Join the index.
		BinaryCursor joined;
		if (dts.joinKeys != null)
		{
			joined = buildJoinResult(items, fd, getters, dts, big, index, stack, n, conn);
			if (index != null)
				index.release();
		}
		else
			joined = index;
		// Join the dynamic cursors.
		BinaryCursor rc;
		if (dts.values != null)
		{
			// A null joined cursor makes runPlanWithCursor run its own nested loop instead of
			// replaying rows.
			rc = runPlanWithCursor(items, fd, getters, dts, big, joined, stack, n, conn);
			// release the previous cursor and use the joined one from now on.
			if (joined != null)
				joined.release();
		}
		else
			rc = joined;
		return rc;
	}


	/**
	 * Resolve all subqueries of a command.
	 * 
	 * @param isEs
	 *            : whether resolving errors are ignored.
	 * @param isT
	 *            : which kind of subquery to resolve.
	 * @param sq
	 *            : the query command.
	 * @param ge
	 *            : the command holding the subqueries.
	 * @param nest
	 *            : the statement base of command.
	 * @param n
	 *            : passed on to the built statements.
	 * @param conn
	 *            : the environment params.
	 * @throws SQLException
	 *             : if error occurred.
	 */
	private static void resolveColumns(boolean isEs, boolean isT, QueryCommand sq, SqlCommand ge, QueryState nest, int n, ExecutionContext conn) throws SQLException
	{
		if (ge.subqueryItems == null)
			return;
		if (nest.subqueries == null)
			nest.subqueries = ge.subqueryValues;
		for (int i = 0; i < ge.subqueryItems.length; i++)
		{
			// Subqueries already built are skipped, so repeated passes resolve only what is still
			// missing.
			if (nest.subqueries[i].spec == null)
			{
				SubqueryValue inner = nest.subqueries[i];
				if (inner.isTriple() != isT)
					continue;
				try
				{
					nest.subqueries[i].spec = resolveExpression(isT, sq, ge, nest, n, conn, i, inner, ge.subqueryItems[i].select);
				}
				catch (SQLException e)
				{
					if (!isEs)
						throw e;
				}
			}
		}
	}
	
	/**
	 * Resolve one subquery and build its statement.
	 */
	private static StatementSpec resolveExpression(boolean isT, QueryCommand sq, SqlCommand ge, QueryState nest, int n, ExecutionContext conn, int ix, SubqueryValue inner, SelectClause outer) throws SQLException
	{
		switch (inner.kind)
		{
		case -80298029:
			if (isT && outer.joinInfo != null)
			{
				if (outer.joinInfo.codes.size() == 1 && outer.joinInfo.codes.getInt(0) == 1012)
					outer = rewriteCteJoin(nest, ge, ix, inner, outer, conn);
			}
			// Move the conditions of the parent select into its only source subquery.
			if (ge instanceof SelectClause && ge.subqueryItems.length == 1 && nest.sources != null && nest.sources.length == 1 && ix == 0 && nest.sources[ix] instanceof ResultSetDataSet && outer.joinInfo == null)
			{
				boolean isPayload = true;
				SelectClause parent = (SelectClause) ge;
				if (parent.whereList != null)
				{
					// An aliased column in the parent's list blocks the move, since a condition
					// could name the alias, which the subquery does not know.
					for (int j = 0; j < parent.columnList.size(); j++)
					{
						Object f = parent.columnList.get(j);
						if (f instanceof ColumnRef && ((ColumnRef) f).getAlias() != null)
						{
							// Skip the aliased field.
							isPayload = false;
							break;
						}
					}
					if (isPayload)
					{
						if (parent.whereList != null)
						{
							for (int j = 0; j < parent.whereList.size() && isPayload; j++)
							{
								Object f = parent.whereList.get(j);
								if (f instanceof BinaryExpression)
								{
									BinaryExpression c = (BinaryExpression) f;
									// A binary condition stays movable only when its left side is
									// a plain column and its right side is not a constant, or its
									// right side is a plain column and its left side is a
									// constant; any other shape stops the whole move.
									if ((!(c.left instanceof ColumnRef) || c.left instanceof LazyValue || TypeUtil.isConstant(c.right))
											&& (!(c.right instanceof ColumnRef) || c.right instanceof LazyValue || !TypeUtil.isConstant(c.left)))
									{
										isPayload = false;
									}
								}
								else
								{
									if (!(f instanceof ColumnRef) || f instanceof LazyValue)
									{
										if (f instanceof Constant)
											isPayload = false;
									}
								}
							}
							if (isPayload)
							{
								for (int j = 0; j < parent.whereList.size() && isPayload; j++)
								{
									Object f = parent.whereList.get(j);
									ColumnRef fd = null;
									if (f instanceof BinaryExpression)
									{
										BinaryExpression c = (BinaryExpression) f;
										if (c.left instanceof ColumnRef && !(c.left instanceof LazyValue))
											fd = (ColumnRef) c.left;
										else if (c.right instanceof ColumnRef && !(c.right instanceof LazyValue))
											fd = (ColumnRef) c.right;
									}
									else
									{
										if (f instanceof ColumnRef && !(f instanceof LazyValue))
											fd = (ColumnRef) f;
									}
									if (fd != null)
									{
										// Drop the source qualifier from the column path.
										NamePath file = fd.getPath();
										// Only a two-part path whose qualifier matches the source
										// name, ignoring case, is shortened; the column reference
										// is changed in place before it moves into the subquery.
										if (file.size() == 2)
										{
											if (file.get(0).equalsIgnoreCase(nest.sources[ix].getName()))
												file.remove(0);
										}
									}
								}
								if (parent.whereList != null)
								{
									// With a group list the moved conditions must filter groups,
									// so they go to the having list; otherwise they join the where
									// list. Clearing the parent's list keeps them from being
									// applied twice.
									if (outer.groupList != null)
									{
										if (outer.havingList == null)
											outer.havingList = new ObjectList();
										outer.havingList.addAll(parent.whereList);
										parent.whereList = null;
									}
									else
									{
										if (outer.whereList == null)
											outer.whereList = new ObjectList();
										outer.whereList.addAll(parent.whereList);
										parent.whereList = null;
									}
								}
							}
						}
					}
				}
			}
			break;
		case 1082:
			outer.mode = QueryMode.SUBQUERY;
			break;
		}
		return buildSelect(2, sq, outer, new SubTable(nest, ix), n, true, conn);
	}
	
	/**
	 * Turn a common table expression whose inner join links both sides by one equality
	 * into a single select that carries the two linked columns.
	 * @param nest the current statement base.
	 * @param ge the parent command.
	 * @param ix the child index.
	 * @param inner the subquery item.
	 * @param outer the select to rewrite.
	 * @return the rewritten select, or outer when nothing was changed.
	 * @throws SQLException if the join condition is wrong.
	 */
	private static SelectClause rewriteCteJoin(QueryState nest, SqlCommand ge, int ix, SubqueryValue inner, SelectClause outer, ExecutionContext conn) throws SQLException {
		if (outer.joinInfo != null && outer.joinInfo.codes.size() == 1 && outer.joinInfo.codes.getInt(0) == 1012 && outer.linkInfo == null && outer.joinInfo.first instanceof SelectClause && outer.joinInfo.others != null && outer.joinInfo.others.size() == 1 && outer.joinInfo.others.get(0) instanceof SelectClause) {
			SelectClause child1 = (SelectClause) outer.joinInfo.first;
			SelectClause child2 = (SelectClause) outer.joinInfo.others.get(0);
			if (child1.linkInfo == null && child2.fromList != null && child2.fromList.size() == 1 && child2.fromList.get(0) instanceof JoinTable) {
				JoinTable jf = (JoinTable) child2.fromList.get(0);
				if (jf.joinType == 1003 && jf.condition != null && jf.condition instanceof BinaryExpression && ((BinaryExpression) jf.condition).operator == 1036 && jf.operands.length == 2 && jf.operands[0] instanceof NameNode
						&& jf.operands[1] instanceof NameNode) {
					boolean isClosure0 = refersToOuterColumn(nest, ge, inner, (NameNode) jf.operands[0]);
					// The rewrite needs exactly one operand naming a column outside this subquery,
					// and the subquery item must still hold this select.
					if (isClosure0 != refersToOuterColumn(nest, ge, inner, (NameNode) jf.operands[1]) && ge.subqueryItems[ix].select == outer) {
						BinaryExpression c = (BinaryExpression) jf.condition;
						Object col1 = c.left;
						Object col2 = c.right;
						// Both linked columns get the prefixes of their join operands, so the
						// single select can carry them.
						replaceQualifier(col1, 2, new String[] { ((NameNode) jf.operands[0]).getPrefix(), null }, conn.charset);
						replaceQualifier(col2, 2, new String[] { ((NameNode) jf.operands[1]).getPrefix(), null }, conn.charset);
						// The third entry records whether the first operand is the outer-referring
						// side.
						child1.linkInfo = new Object[] { null, null, isClosure0 ? Boolean.TRUE : Boolean.FALSE, col1, col2 };
						ge.subqueryItems[ix].select = child1;
						ge.subqueryItems[ix].compound = null;
						// The second child's having list replaces the first's only when it exists.
						if (child2.havingList != null)
							child1.havingList = child2.havingList;
						return child1;
					} else if (isClosure0) {
						throw ErrorFactory.create("The CTE (common table expression) has a wrong join condition.", 270336);
					}
				}
			}
		}
		return outer;
	}

	/**
	 * Whether a column name matches the first column reference that belongs to another subquery.
	 * @param nest is the current QueryState.
	 * @param ge is the parent command.
	 * @param inner is the child command item.
	 * @param co is the column expression.
	 * @return whether the names match.
	 */
	private static boolean refersToOuterColumn(QueryState nest, SqlCommand ge, SubqueryValue inner, NameNode co) {
		String cn = co.getName();
        // Only the first column reference owned by another subquery is compared; the loop returns
        // there.
        for (int i = 0; i < ge.columnRefs.size(); i++) {
            FilterItem d3 = (FilterItem) ge.columnRefs.get(i);
            if (d3.owner != inner) {
            	return StringUtil.namesEqual(d3.getName(), cn, true);
            }
        }
		return false;
	}

	/**
	 * Cascade to all subqueries of a statement base.
	 * 
	 * @param nest
	 *            : the statement base to cascade.
	 * @throws SQLException
	 *             : if error occurred.
	 */
	private static void applyToChildren(boolean isT, QueryState nest, FrameStack sq, ParameterSource ge, int n, int hihgWater, ExecutionContext conn) throws SQLException
	{
		if (nest.subqueries == null)
			return;
		for (int i = 0; i < nest.subqueries.length; i++)
		{
			SubqueryValue value = nest.subqueries[i];
			value.cascade(isT, sq, ge, n, hihgWater, conn);
		}
	}

	/**
	 * Whether the code is a join.
	 * 
	 * @param code
	 *            : the join code.
	 */
	private static final boolean isJoinCode(int code)
	{
		return code == 1011 || code == 1013 || code == 1015;
	}

	/**
	 * Build a SELECT statement or a union of them, and merge the column types of all union members.
	 * 
	 * @return the built statement.
	 * @throws SQLException
	 *             : if the union members don't match.
	 */
	private static StatementSpec buildUnion(int version, QueryCommand sq, Object nest, ObjectList vnf, StatementSpec unionJoin, JoinPlan jb, int trunk, ExecutionContext conn) throws SQLException
	{
		JoinPlan jp;
		// The outermost call builds on jb itself and its spec becomes the union head; every member
		// below gets its own copy of the plan.
		if (unionJoin == null)
			jp = jb;
		else
			jp = new JoinPlan(jb);
		if (nest instanceof CompoundSelect)
		{
			CompoundSelect co = (CompoundSelect) nest;
			StatementSpec spec = new StatementSpec(jp, new StatementSpec[1 + co.others.size()], co.operator.getCode());
			if (unionJoin == null)
				unionJoin = spec;
			spec.children[0] = buildUnion(version, sq, co.first, vnf, unionJoin, jp, trunk, conn);
			for (int i = 0; i < co.others.size(); i++)
				spec.children[1 + i] = buildUnion(version, sq, co.others.get(i), vnf, unionJoin, jp, trunk, conn);
			return spec;
		}
		else
		{
			StatementSpec spec = buildSelect(version, sq, (SelectClause) nest, jp, trunk, true, conn);
			JoinPlan plan = (JoinPlan) unionJoin.table;
			// Change the type list.
			if (plan.columns == null)
			{
				plan.columns = ResultValue.toColumns(jp.columns, conn.charset);
				if (vnf != null)
				{
					ObjectList used = new ObjectList(1);
					fillOrdinals(used, 0);
					IntMap positions = new IntMap(vnf.size());
					ColumnStore dt = new ColumnStore();
					resolveOrderList((ListBase) vnf, jp, dt, (ListBase) used, positions);
					dt.values = new int[dt.rowKeys.length];
					for (int i = 0; i < dt.rowKeys.length; i++)
					{
						dt.values[i] = ArrayUtil.indexOf(jp.columns, dt.rowKeys[i], true);
						if (dt.values[i] < 0)
							throw ErrorFactory.create("unmatched order list for table union.", 270337);
					}
					unionJoin.orderSpec = dt;
				}
			}
			else
			{
				if (plan.columns.length != jp.columns.length)
					throw ErrorFactory.create("unmatched column list for table union.", 270337);
				ColumnInfo[] c1 = (ColumnInfo[]) plan.columns;
				ColumnInfo[] c2 = ResultValue.toColumns(jp.columns, conn.charset);
				for (int i = 0; i < plan.columns.length; i++)
				{
					int type1 = c1[i].getType();
					int type2 = c2[i].getType();
					if (type1 != type2)
					{
						// An untyped (0) column takes the later member's type, scale, precision
						// and length; a later untyped column is ignored.
						if (c1[i].getType() == 0)
						{
							c1[i].setType(c2[i].getType());
							c1[i].setScale(c2[i].getScale());
							c1[i].setPrecision(c2[i].getPrecision());
							c1[i].setLength(c2[i].getLength());
						}
						else
						{
							if (c2[i].getType() == 0)
								continue;
							// Numeric with numeric, or character with character, keeps the first
							// member's type; any other mismatch fails.
							if ((TypeUtil.isNumericType(type1) && TypeUtil.isNumericType(type2)) || (TypeUtil.isCharType(type1) && TypeUtil.isCharType(type2)))
							{
								continue;
							}
							throw ErrorFactory.create("unmatched column type for table union.", 270337);
						}
					}
					else
					{
						int len1 = c1[i].getLength();
						int len2 = c2[i].getLength();
						// Same type: the length widens to the larger one. If the later scale is
						// smaller, the length grows by the difference; for example, length 5 scale
						// 3 against length 8 scale 1 gives length 10. A larger later scale raises
						// the kept scale. Precision follows only if it was already positive.
						// Nothing changes when the first length is not smaller.
						if (len1 < len2)
						{
							int types = c2[i].getScale() - c1[i].getScale();
							if (types < 0)
								len2 -= types;
							else if (types > 0)
								c1[i].setScale(c2[i].getScale());
							if (c1[i].getPrecision() > 0)
								c1[i].setPrecision(len2);
							c1[i].setLength(len2);
						}
					}
				}
			}
			return spec;
		}
	}
	
	/**
	 * Check whether a source matches the command, or add a column for each matching source.
	 * @param found refers to a boolean holder.
	 * @param fd is the column filter.
	 * @param items is the nest table sources.
	 * @param item is the command to match.
	 * @throws SQLException if error occurred.
	 */
	protected static void markReferenced(boolean[] found, ColumnFilter fd, PlanItem[] items, QueryCommand item) throws SQLException {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) {
				// With a holder the search only reports the first match; without one a column is
				// added for every matching source.
				if (found != null) {
					found[0] = true;
					return;
				} else
					addColumn(fd, items, i);
			}
		}
	}
	
	private static void addColumn(ColumnFilter fd, PlanItem[] items, int i) throws SQLException {
		long len = items[i].getMaxBytes(true);
		appendColumn(fd, items, i, len);
	}

	/**
	 * Append an expression to ColumnFilter to load a column from a data source to the current row buffer.
	 * @param fd is the column filter.
	 * @param items is the nest table sources.
	 * @param i is the source row line.
	 * @param len is the column size.
	 */
	protected static void appendColumn(ColumnFilter fd, PlanItem[] items, int i, long len) throws SQLException {
		FunctionCall fld = new FunctionCall(66, null);
		fld.addArgument(items[i]);
		// The limit is one more than the source's maximum byte size, and the new expression's
		// index is recorded under that source.
		fd.expressions = ArrayUtil.append(fd.expressions, new BinaryExpression(1032, fld, StringUtil.toNumber(len + 1)));
		fd.sourceExpressions[0][i] = ArrayUtil.appendInt(fd.sourceExpressions[0][i], fd.expressions.length - 1);
	}

	/**
	 * Link the sources of a statement and of its nested joins to the resolved subqueries.
	 * 
	 * @param nest
	 *            : the statement base holding the subqueries.
	 * @param subquery
	 *            : the statement base whose sources are linked.
	 * @param i
	 *            : the position.
	 */
	private static void resolveSubqueries(QueryState nest, QueryState subquery, int i, ExecutionContext conn) throws SQLException
	{
		for (int j = 0; j < subquery.sources.length; j++)
		{
			PlanItem ti = subquery.sources[j];
			if (ti instanceof FilterItem)
			{
				FilterItem ff = (FilterItem) ti;
				StatementSpec f = nest.subqueries[ff.subqueryIndex].spec;
				// Sources whose subquery has no built statement are left unbound.
				if (f != null)
				{
					ff.bind((SubTable) f.table, conn.charset);
				}
			}
			else if (ti instanceof JoinTable)
			{
				resolveSubqueries(nest, ((JoinTable) ti).nested, i, conn);
			}
			else if (ti instanceof AggregateStatement)
			{
				AggregateStatement ae = (AggregateStatement) ti;
				ae.link(nest, subquery, i);
			}
			else if (ti instanceof QueryCursor)
			{
				QueryCursor web = (QueryCursor) ti;
				web.link(nest, subquery, i);
			}
		}
	}

	/**
	 * Expand the joined sources of a statement base into its source list.
	 * 
	 * @param base
	 *            : the statement base.
	 * @param auto
	 *            : the join table passed on to the expansion.
	 * @return whether any join was expanded.
	 */
	protected static final boolean expandNestedFrom(QueryState base, JoinTable auto, ObjectList v) throws SQLException
	{
		boolean match = false;
		ObjectList list = new ObjectList(base.sources.length + 5);
		base.symbols.reset();
		for (int i = 0; i < base.sources.length; i++)
		{
			PlanItem ti = base.sources[i];
			if (ti instanceof JoinTable)
			{
				JoinTable join = (JoinTable) ti;
				match |= join.expand(list, base.symbols, auto, v);
			}
			else
			{
				// The symbol table is rebuilt from empty, each plain source being registered under
				// the position it gets in the new list.
				releaseSource(base.symbols, ti, list.size());
				list.add(ti);
			}
		}
		// The array is reallocated only when the count changed.
		if (list.size() != base.sources.length)
		{
			base.sources = new PlanItem[list.size()];
			list.copyInto(base.sources);
		}
		return match;
	}

	/**
	 * Resolve the subqueries and register all column references by name.
	 * 
	 * @param sq
	 *            : the command to resolve.
	 * @param command
	 *            : the command base.
	 * @param nest
	 *            : the statement base of command.
	 * @param conn
	 *            : the environment params.
	 * @throws SQLException
	 *             : if error occurred.
	 */
	private static void bindNamedSources(QueryCommand sq, SqlCommand command, QueryState nest, int n, ExecutionContext conn) throws SQLException
	{
		// Without column references neither the subqueries nor the name table are built.
		if (command.columnRefs == null)
			return;
		// Resolve the subqueries first.
		resolveColumns(false, true, sq, command, nest, n, conn);
		// Register the column references by name.
		nest.nameTable = new NameTable(command.columnRefs.size() + 5, true);
		for (int b = 0; b < command.columnRefs.size(); b++)
		{
			FilterItem item = (FilterItem) command.columnRefs.get(b);
			nest.nameTable.put(item.getName(), item);
		}
	}
}
