package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ColumnRef;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.UnaryOperation;

/**
 * Join of two tables or views.
 */
class JoinTable extends AbstractMetaDataSet {
	private Object operands[];
	private boolean natural;
	protected boolean outer;
	private Object onClause; // expression or ValueList
	//1001 LEFT, 1002 RIGHT, 1003 INNER, 1004 FULL
	private int joinType;
	protected RowState joinGroup;
	private ConstraintState joinFilter;
	private ObjectList joinConditions;
	private AbstractRowCursor[] joinResults;
	private DerivedTable[] joinColumns;
	private transient ColumnMap columnIndex = null;
	private static final byte REDUCED_FIRST = 1;
	private static final byte REDUCED_SECOND = 2;
	private static final byte REDUCED_BOTH = 3;
	private boolean done;
	/**
	 * Construct new join.
	 * @param table1 first operand
	 * @param table2 second operand
	 * @param joinType type code of the join
	 * @param joinCriteria ValueList or Expression
	 */
	protected JoinTable(Object table1, Object table2, int joinType,
			boolean natural,
			Object joinCriteria, StorageConfig config) {
		super(null, config);

		// Codes 1002 and 1005 are rewritten here, so the constructor only ever stores 1001, 1003,
		// 1004 or an untouched other code. 1002 can still come back later through reduceJoinType.
		switch (joinType) {
		case 1002:
			Object temp = table1;
			table1 = table2;
			table2 = temp;
			joinType = 1001;
			break;
		case 1005:
			joinType = 1003;
			break;
		default:
			break;
		}
		/*
		 * RIGHT JOIN is normalized to LEFT JOIN by swapping the tables.
		 */
		this.joinType = joinType;
		// After a swap the operands keep the swapped order, so describeJoin prints them that way.
		operands = new Object[] {table1, table2};
		this.natural = natural;
		onClause = joinCriteria;
	}
	protected void open(CacheHolder owner, int fixedOn, int szRecord,
			StorageConfig config) throws SQLException {
		// The join always has exactly two operand tables. Later code indexes them as 0 and 1.
		joinGroup = new RowState(owner);
		joinGroup.entries = new AbstractMetaDataSet[2];
		for (int i=0;i < joinGroup.entries.length;++i)
			CacheUtil.resolveSource(69,
					joinGroup.entries, i, operands[i], joinGroup, fixedOn, szRecord,
					config);
	}
	/**
	 * Build calculated column list.
	 */
	protected void buildColumns() throws SQLException {
		// prepare join result
		int nCount = 0;
		// The columns of the first table come first, then those of the second. For example, 3 and
		// 4 columns give indexes 0..2 and 3..6.
		for (int i = 0; i < joinGroup.entries.length; ++i) {
			nCount += joinGroup.entries[i].getColumnCount();
		}
		joinColumns = new DerivedTable[nCount];
		int nIndex = 0;
		for (int nTable = 0; nTable < joinGroup.entries.length; ++nTable) {
			for (int i = 0; i < joinGroup.entries[nTable].getColumnCount(); ++i) {
				// In a labelled outer join each column reports this join as its table, so it is
				// reached through the join's label.
				joinColumns[nIndex]
			                = new DerivedTable(this,
			                		outer && getLabel() != null ? this :
			                		joinGroup.entries[nTable].getColumnAt(i).getTableRef(),
							nIndex,
							joinGroup.entries[nTable].getColumnAt(i));
				++nIndex;
			}
		}
	}
	/**
	 * Evaluates the join cursors unless they are already evaluated.
	 * @param fetchLength
	 * @param config storage configuration
	 */
	protected void prepare(int fetchLength, QueryState queryState,
			StorageConfig config) throws SQLException {
		// Existing cursors are reused. They are built again only when fetchRows left done set
		// because conditions were pending.
		if (joinResults != null && !done) {
			return;
		}
		// Nested joins are evaluated first, so their cursors exist before this join combines them.
		for (int i = 0; i < joinGroup.entries.length; ++i) {
			if (joinGroup.entries[i] instanceof JoinTable) {
				((JoinTable) joinGroup.entries[i]).prepare(fetchLength, queryState, config);
			}
		}
		// joinFilter is assigned only in the non-flat branch of fetchRows, so that call must come
		// first. If the filter cannot resolve, every side gets an empty cursor and the join yields
		// no rows.
		if (joinFilter.resolve(joinGroup, config)) {
			joinResults = CacheUtil.loadBatches(joinType, joinGroup.entries, joinFilter,
					queryState, fetchLength, config);
		} else {
			joinResults = new ListRowWriter[joinGroup.entries.length];
			for (int i = 0; i < joinResults.length; ++i) {
				joinResults[i] = new ListRowWriter(new ObjectList(0), false, 0);
			}
		}
	}
	/**
	 * Reduce join types and pull up JOIN conditions from WHERE
	 * clause if they cleanly refers to the participating tables.
	 * @param parentFilter filter from parent join
	 */
	protected byte reduceJoinType(ObjectList parentFilter) throws SQLException {
		// Bit 1 means the first operand was reduced and bit 2 means the second. A nonzero result
		// tells the parent that this join was reduced.
		byte x = 0;
		//no conditions are pulled into an outer join
		if (outer) {
			parentFilter = null;
		}
		//first pass - calculate how much nested join will shrink from parent reduction
		for (int i = 0; i < joinGroup.entries.length; ++i) {
			if (joinGroup.entries[i] instanceof JoinTable) {
				if (((JoinTable)joinGroup.entries[i]).reduceJoinType(parentFilter) != 0) {
					if (joinGroup.entries.length == 2) {
						if (i == 0) {
							x |= 1;
						} else {
							x |= 2;
						}
					}
				}
			}
		}
		// A reduced first side turns RIGHT into INNER and FULL into LEFT. A reduced second side
		// turns LEFT into INNER and FULL into RIGHT. Both reduced gives INNER.
		switch (x) {
        case 1:
			//first was reduced
			switch (joinType) {
			case 1002:
			case 1004:
				if (joinType == 1002) {
					joinType = 1003;
				} else {
					joinType = 1001;
				}
				break;
			}
			break;
        case 2:
			//last was reduced
			switch (joinType) {
			case 1001:
			case 1004:
				if (joinType == 1001) {
					joinType = 1003;
				} else {
					joinType = 1002;
				}
				break;
			}
			break;
        case 3:
			//both were reduced
        	joinType = 1003;
			break;
		}
		/*
		 * Build calculated column list.
		 */
		buildColumns();
		// Each USING name must exist in both tables, or error 213249 is thrown. One equality
		// between the two columns is added per name.
		if (onClause instanceof ValueList) {
			//USING column list: equate the same-named columns
			joinConditions = new ObjectList(5);
			ValueList vl = (ValueList) onClause;
			ColumnDescriptor cdList[] = new ColumnDescriptor[joinGroup.entries.length];
			for (int i = 0; i < vl.length(); ++i) {
				String su = (String) vl.get3(i);
				//find matching columns in each of operands
				for (int j = 0; j < cdList.length; ++j) {
					cdList[j] = joinGroup.entries[j].getColumnByName(su);
					if (cdList[j] == null) {
						throw SqlErrors.createSqlException("Failed to find column "
								+ su
								+ " in table "
								+ joinGroup.entries[j], 213249);
					}
				}
				joinConditions.add(new ExprNode(1036,
						cdList[0], cdList[1]));
			}
		} else {
			//split the ON expression into its AND terms
			joinConditions = ExpressionOps
					.flattenOperands(onClause, 1042);
			// With no ON terms the list is empty rather than null, so the adds below always have a
			// list.
			if (joinConditions == null) {
				joinConditions = new ObjectList(5);
			}
		}
		if (natural) {
			//for natural join we should hunt for matching fields
			for (int i = 0; i < joinGroup.entries.length - 1; ++i)
				for (int j = i + 1; j < joinGroup.entries.length; ++j) {
					for (int l = 0; l < joinGroup.entries[i].getColumnCount(); ++l) {
						for (int m = 0; m < joinGroup.entries[j].getColumnCount(); ++m) {
							// Columns pair only when count() and getString() are both equal,
							// compared case-sensitively. The break pairs each column of the first
							// table with at most one column of the second.
							if (joinGroup.entries[i].getColumnAt(l).count() == joinGroup.entries[j]
									.getColumnAt(m).count()
									&& joinGroup.entries[i].getColumnAt(l).getString()
											.equals(
													joinGroup.entries[j].getColumnAt(
															m).getString())) {
								joinConditions.add(new ExprNode(
										1036, joinGroup.entries[i]
												.getColumnAt(l),
										joinGroup.entries[j].getColumnAt(m)));
								break;
							}
						}
					}
				}
		}
		// x is reused to accumulate which operands the pulled parent conditions touch. Bits stay
		// set across conditions.
		x = 0;
		if (parentFilter != null) {
			//at this stage we should purge resolvable conditions from parent join
			//those conditions should be equality between columns from participating
			//tables.
			Object dummy[] = new Object[1];
			IntList tableSet = new IntList(joinGroup.entries.length);
			for (int i=parentFilter.size()-1;i >= 0;--i)
			{
        		tableSet.clear();
        		dummy[0] = parentFilter.get(i);
				// matchOperand fills tableSet with the operand indexes the condition refers to.
				// The checks below inspect dummy[0] after this call.
				boolean applicable = ExpressionResolver.resolveExpression(tableSet,
						null, 0, dummy[0], dummy, joinGroup, true, 1);
				/*
				 * Only comparisons where exactly one side is a column reference
				 * are pulled into the join.
				 */
				if (applicable) {
					if (dummy[0] instanceof UnaryOperation) {
						UnaryOperation uo = (UnaryOperation) dummy[0];
						if (uo.opCode == 1077 
								|| uo.opCode == 1041) {
							applicable = false;
						}
					} else if (!(dummy[0] instanceof ExprNode)) {
						applicable = false;						
					} else {
						ExprNode en = (ExprNode) dummy[0];
						if (en.left == null || en.right == null) {
							applicable = false;
						} else if ((en.left instanceof ColumnRef2) == 
							(en.right instanceof ColumnRef2)) {
							applicable = false;
						} else if ((ExpressionOps.containsUnresolved(en.left) &&
								!(en.left instanceof ColumnRef)) ==
								(ExpressionOps.containsUnresolved(en.right) &&
								!(en.right instanceof ColumnRef))) {
							applicable = false;
						} else if (!((en.left instanceof ColumnRef2) &&
								((ColumnRef2) en.left).getValue() instanceof ColumnDescriptor) &&
								!((en.right instanceof ColumnRef2) &&
								((ColumnRef2) en.right).getValue() instanceof ColumnDescriptor)) {
							applicable = false;
						} 
					}
				}
				if (applicable) {
					// The entry from parentFilter is added, not the dummy[0] inspected above.
					joinConditions.add(parentFilter.getAt(i));
					if (tableSet.contains(0)) {
						x |= 1;
					}
					if (tableSet.contains(1)) {
						x |= 2;
					}
					// This is the same mapping as after the first pass. Applying it again for
					// later conditions leaves an already reduced type unchanged.
					switch (x) {
					case 1:
						//first should be reduced
						switch (joinType) {
							case 1002:
							case 1004:
								if (joinType == 1002) {
									joinType = 1003;
								} else {
									joinType = 1001;
								}
								break;
						}
						break;
					case 2:
						//last should be reduced
						switch (joinType) {
						case 1001:
						case 1004:
							if (joinType == 1001) {
								joinType = 1003;
							} else {
								joinType = 1002;
							}
							break;
						}
						break;
					case 3:
						joinType = 1003;
						break;
					}
				}
				
			}
		}		
		return x;
	}
	/**
	 * @param preceding [OUTPUT] accumulator for rows
	 * @param colSet column name to index map emulation
	 * @param parent parent join or null
	 * @param parentFilter parent filter
	 */
	protected boolean fetchRows(ObjectList preceding, ColumnMap colSet, JoinTable parent,
			ObjectList parentFilter) throws SQLException {
		/*
		 * For inner join all filter conditions are essentially equal and all participating
		 * tables could be inserted directly in the parent's result set
		 */
		boolean flatFetch =
			! outer && (parent == null && joinType == 1003 || parent != null
					&& parent.joinType == joinType && joinType == 1003);
		/*
		 * For outer join we should collect all columns into one table.
		 */
		if (!flatFetch && (! outer || getLabel() == null)) {
			//move parent conditions that resolve against this join's tables
			for (int i = 0; parentFilter != null && i < parentFilter.size(); ++i) {
				try {
					ExpressionResolver.collectRefIndexes(parentFilter, i, joinGroup,
							32);
					joinConditions.add(parentFilter.getAt(i));
					--i;
				} catch (Exception ex) {
				}
			}
		}
		boolean proceed = CacheUtil.rewriteItems(joinGroup, this, joinConditions);
		if (flatFetch) {
			// Each operand takes its own slot in preceding, registered at the index it is about to
			// occupy.
			for (int i = 0; i < joinGroup.entries.length; ++i) {
				CacheUtil.registerNames(colSet, joinGroup.entries[i], preceding.size());
				preceding.add(joinGroup.entries[i]);
			}
			if (joinConditions.size() > 0) {
				// In this branch parentFilter must be non-null whenever conditions exist.
				parentFilter.addAll(joinConditions);
			}
			if (parent != null) {
				parent.buildColumns();
			}
			// From here on joinGroup.tables is null, so methods that walk it must not be called on
			// this join.
			joinGroup.entries = null;
		} else {
			//register calculated columns in transition column set
			if (!outer || getLabel() == null) {
				// Every alias of the joined tables maps to the single slot this join is about to
				// take.
				Object keys[] = joinGroup.cache.keys();
				for (int i = 0; i < keys.length; ++i) {
					colSet.put(keys[i], preceding.size());
				}
			}
			CacheUtil.registerNames(colSet, this, preceding.size());
			preceding.add(this);
			joinFilter = CacheUtil.buildPlan(joinConditions, joinGroup,
					joinType == 1003 || joinType == 1004, 1);
			// Pending conditions force proceed, which also sets done and makes prepare evaluate
			// the cursors again.
			proceed |= joinFilter.pending;
		}
		joinConditions = null;
		done = proceed;
		return proceed;
	}
	protected ColumnDescriptor findColumnBy(CompoundName cn)
			throws SQLException {
		ColumnDescriptor cd = null;
		int columnIndex2 = -1;
		if (joinColumns != null) {
			//search for the column
			if (columnIndex == null) {
				// The name index is built on the first lookup and is transient, so it is rebuilt
				// after deserialization.
				columnIndex = com.dorlafen.sql.ColumnInfo.buildIndex(joinColumns);
			}
			columnIndex2 = columnIndex.get(cn);
		}
		if (columnIndex2 < 0) {
			// A prefix equal to the join's label, ignoring case, is stripped. Any other prefix is
			// looked up among the operand aliases.
			if (cn.getPartCount() > 1) {
				String prefix = cn.getRawPartString(0);
				CompoundName part2 = cn.tail();
				/*
				 * Check if find root table for the column
				 */
				if (prefix.equalsIgnoreCase(getLabel())) {
					return findColumnBy(part2);
				}
				int i = joinGroup.cache.get(prefix);
				if (i >= 0) {
					cd = joinGroup.entries[i].findColumnBy(part2);
				}
			} else if (DbValue.isRowIdColumn(cn)) {
				cd = createRowSet();
			}
		} else {
			cd = getColumnAt(columnIndex2);
		}
		if (cd == null) {
			/*
			 * Search deeper in nested joins.
			 */
			for (int i = 0; i < joinGroup.entries.length; ++i) {
				AbstractMetaDataSet ct = joinGroup.entries[i];
				if (ct instanceof JoinTable) {
					cd = ct.findColumnBy(cn);
					if (cd != null) {
						return cd;
					}
				}
			}
		}
		return cd;
	}
	protected ColumnDescriptor getColumn(int index, DbValue val) {
		return joinColumns[index];
	}
	protected int getColumnCount() {
		return joinColumns.length;
	}
	public Object getFieldValue(ColumnDescriptor field, int row,
			String connection) throws SQLException {
		return joinColumns[field.getCachedHash()].baseTable.getValue(row, connection);
	}
	protected void closeCursor(int szRecord) throws SQLException {
		if (joinGroup != null) {
			joinGroup.release(szRecord);
			joinGroup = null;
		}
		joinResults = null;
	}
	public long getRowCount() {
		// All cursors are moved together, so the first one gives the row count.
		return joinResults[0].getRowCount();
	}
	public long getLimit(boolean positioned) throws SQLException {
		return joinResults[0].getRowCount();
	}
	public long getRowNumber() throws SQLException {
		return joinResults[0].getRow();
	}
	public boolean acceptValue(Object value) throws SQLException {
		return seekToOffset(NumericBytes.toLong(value));
	}
	public boolean applyFilter(com.valsalia.data.RowCursor currentRow) throws SQLException {
		return seekToOffset(currentRow.getCurrentLong());
	}
	private boolean seekToOffset(long offset) throws SQLException {
		// The absolute position becomes a relative move. At row 5, seeking 8 calls move(3).
		return move(offset - getRowNumber());
	}
	public void beforeFirst() throws SQLException {
		for (int i=0;i < joinResults.length;++i) {
			joinResults[i].beforeFirst();
		}
	}
	public void afterLast() throws SQLException {
		for (int i=0;i < joinResults.length;++i) {
			joinResults[i].afterLast();
		}
	}
	/**
	 * Every cursor moves by the same offset. Only the last cursor's result decides success.
	 */
	public boolean move(long offset) throws SQLException {
		for (int i=0;i < joinResults.length - 1;++i) {
			//shift all cursors except the last
			joinResults[i].relative(offset);
		}
		if (joinResults[joinResults.length-1].relative(offset))
		{
			// Cursors are attached to the tables only after a successful move.
			for (int i=0;i < joinResults.length;++i) {
				/*
				 * Attach join cursor to each of participating table.
				 */
				joinGroup.entries[i].applyFilter(joinResults[i]);
			}
			return true;
		}
		return false;
	}
	protected void describeJoin(ObjectList holder, SqlCommand sc,
			String leader, String trailer) {
		String jt;
		switch (joinType) {
		case 1001:
			jt = "LEFT";
			break;
		case 1002:
			jt = "RIGHT";
			break;
		case 1004:
			jt = "FULL";
			break;
		default:
			jt = "INNER";
			break;
		}
		if (natural) {
			jt = "NATURAL " + jt;
		}
		// Both operands are emitted with the same combined description.
		SqlCommand.emitTarget(holder, sc, leader, operands[0], trailer,
				operands[0] + " " + jt + " " + operands[1]);
		SqlCommand.emitTarget(holder, sc, leader, operands[1], trailer,
				operands[0] + " " + jt + " " + operands[1]);
	}
}
