package com.valsalia.sql;

import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.OperatorExpr;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.UnaryPredicate;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;

/**
 * Builds and runs the plans of the parsed statements the connection dispatches, written from its
 * calls. The parse shapes fix what each kind holds: a SELECT (57, SelectColumns: FROM tables,
 * DISTINCT, TOP, select list, WHERE, GROUP BY, HAVING and the ORDER BY list), an INSERT (56,
 * InExpr: table, column names, one row of values or a SELECT), an UPDATE (58, ModifyOperation:
 * table, SET pairs of name and value, WHERE; planned by buildDeletePlan and run by runDelete, the
 * names this release gives them) and a DELETE (59, BinaryExpr: table and WHERE; buildUpdatePlan
 * and runUpdate). A SELECT reads all its rows when it runs and returns them in a CachedResultSet.
 * Set operations over several SELECTs and derived tables are not run.
 */
final class StatementRunner
{
	private StatementRunner()
	{
	}

	/** Binds the column names of value to the tables of context; a name none holds is refused. */
	static void evaluate(Object value, StatementContext context) throws SQLException
	{
		if (!QueryHelper.matchRow(null, null, 0, value, null, context, true))
			throw SQLState.SQLException("Invalid column name in " + value, 213249);
	}

	// ------------------------------------------------------------------ SELECT

	/**
	 * Opens the FROM tables (a join pairs its rows here), binds the select list (with * and t.*
	 * spread over the columns), WHERE, GROUP BY, HAVING and ORDER BY to them, and keeps the
	 * aggregates of the select list and HAVING in the state's cache.
	 */
	static PooledResource buildSelectResult(Object outer, SelectColumns select, StatementState state,
			int fetchSize, boolean readOnly, int type, String charset) throws SQLException
	{
		if (select.source != null || select.columns == null)
			throw SQLState.SQLException("Set operations over several SELECTs are not run by this release.", 270336);
		int accessMode = readOnly ? 6 : 3;
		state.tables = new AbstractResultSet[select.columns.size()];
		for (int i = 0; i < state.tables.length; i++)
		{
			Object source = select.columns.get(i);
			QueryHelper.bindSelectItem(state.tables, i, source, state, accessMode, 0);
			if (source instanceof JoinTable)
			{
				JoinTable join = (JoinTable) source;
				join.root = true;
				join.buildJoin(null);
				join.collect(null, false);
				join.filter(accessMode, false, type, charset);
			}
		}
		ArrayObjectList items = new ArrayObjectList(10);
		for (int i = 0; select.indexes != null && i < select.indexes.size(); i++)
			expand(select.indexes.get(i), state, items);
		for (int i = 0; i < items.size(); i++)
			bind(items.get(i), state);
		bindAll(select.sortKeys, state);
		bindAll(select.upperBound, state);
		bindAll(select.filter, state);
		collectAggregates(items, state.cache);
		collectAggregates(select.upperBound, state.cache);
		TreeNode node = new TreeNode(state, 0, null, null);
		node.context = state;
		node.columns = items.toArray();
		node.rowMeta = QueryHelper.buildFilter(select.lowerBound, state, false);
		node.cache = new NodeCache(select);
		return node;
	}

	/** Spreads * and t.* over the columns of the tables; any other item is kept. */
	private static void expand(Object item, StatementContext context, ArrayObjectList items) throws SQLException
	{
		String name = item instanceof ColumnRef && ((ColumnRef) item).getOwner() == null
				? ((ColumnRef) item).getColumnName() : item instanceof String ? (String) item : null;
		if (name == null || !(name.equals("*") || name.endsWith(".*")))
		{
			items.add(item);
			return;
		}
		String qualifier = name.length() > 1 ? name.substring(0, name.length() - 2) : null;
		boolean found = false;
		for (int i = 0; i < context.tables.length; i++)
		{
			AbstractResultSet table = context.tables[i];
			if (qualifier != null && !(table instanceof JoinTable) && !table.isValidName(qualifier))
				continue;
			for (int j = 0; j < table.getColumnCount(); j++)
				items.add(table.getColumn(j));
			found = true;
		}
		if (!found)
			throw SQLState.SQLException("Invalid table name in " + name, 213249);
	}

	private static void bind(Object value, StatementContext context) throws SQLException
	{
		if (value instanceof Object[] && ((Object[]) value).length == 2 && ((Object[]) value)[1] instanceof Boolean)
			value = ((Object[]) value)[0];
		evaluate(value, context);
	}

	private static void bindAll(ObjectList values, StatementContext context) throws SQLException
	{
		for (int i = 0; values != null && i < values.size(); i++)
			bind(values.get(i), context);
	}

	/** Adds every aggregate value reads to aggregates, once. */
	private static void collectAggregates(Object value, ArrayObjectList aggregates)
	{
		if (value instanceof AggregateExpr)
		{
			if (aggregates.indexOf(value) < 0)
				aggregates.add(value);
		}
		else if (value instanceof ColumnRef)
			collectAggregates(((ColumnRef) value).getOwner(), aggregates);
		else if (value instanceof Predicate)
		{
			collectAggregates(((Predicate) value).left, aggregates);
			collectAggregates(((Predicate) value).right, aggregates);
		}
		else if (value instanceof UnaryPredicate)
			collectAggregates(((UnaryPredicate) value).value, aggregates);
		else if (value instanceof OperatorExpr)
			collectAggregates(((OperatorExpr) value).getOperands(), aggregates);
		else if (value instanceof FunctionCall)
			collectAggregates(((FunctionCall) value).getArguments(), aggregates);
		else if (value instanceof Object[])
			for (int i = 0; i < ((Object[]) value).length; i++)
				collectAggregates(((Object[]) value)[i], aggregates);
		else if (value instanceof ObjectList)
			for (int i = 0; i < ((ObjectList) value).size(); i++)
				collectAggregates(((ObjectList) value).get(i), aggregates);
	}

	/**
	 * Reads the rows of the plan: every combination of the tables' rows (not deleted) that passes
	 * WHERE gives a row of the select list, or, with GROUP BY or aggregates, adds to its group;
	 * then HAVING, DISTINCT, ORDER BY and TOP apply.
	 */
	static Object executeQuery(boolean closed, TreeNode node, BaseStatement statement, int fetchSize,
			boolean streaming, int type, String charset) throws SQLException
	{
		SelectColumns select = node.cache.select;
		AbstractResultSet[] tables = node.state.tables;
		Object[] items = node.columns;
		ArrayObjectList aggregates = node.state.cache;
		boolean grouped = select.sortKeys != null && select.sortKeys.size() > 0 || aggregates.size() > 0;
		ArrayObjectList rows = new ArrayObjectList(16);
		ArrayObjectList keys = new ArrayObjectList(16);
		ArrayObjectList groups = new ArrayObjectList(16);
		if (node.rowMeta.matches(type, charset))
			scan(tables, 0, node.rowMeta.values, items, select, aggregates, grouped, rows, keys, groups, type,
					charset);
		if (grouped)
		{
			if (groups.size() == 0 && (select.sortKeys == null || select.sortKeys.size() == 0))
				groups.add(newGroup(aggregates));
			for (int g = 0; g < groups.size(); g++)
			{
				Object[] group = (Object[]) groups.get(g);
				restore(group, aggregates);
				if (select.upperBound != null && !ValueOps.allTrue(select.upperBound, type, charset))
					continue;
				rows.add(rowOf(items, group[group.length - 1], type, charset));
			}
		}
		if (Boolean.TRUE.equals(select.nullable))
			for (int i = rows.size() - 1; i >= 0; i--)
				for (int j = 0; j < i; j++)
					if (java.util.Arrays.equals((Object[]) rows.get(i), (Object[]) rows.get(j)))
					{
						rows.removeAt(i);
						break;
					}
		sort(rows, items, select.filter, type, charset);
		if (select.defaultValue instanceof Number)
			while (rows.size() > ((Number) select.defaultValue).intValue())
				rows.removeAt(rows.size() - 1);
		Object[] columns = new Object[items.length];
		for (int i = 0; i < items.length; i++)
		{
			ColumnInfo column = ColumnInfo.fromValue(items[i], charset);
			if (items[i] instanceof ColumnRef && ((ColumnRef) items[i]).getAlias() != null)
				column.setName(((ColumnRef) items[i]).getAlias());
			columns[i] = column;
		}
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] row = (Object[]) rows.get(i);
			rows.set(i, java.util.Arrays.copyOf(row, items.length));
		}
		return new CachedResultSet(columns, rows, streaming, type, charset);
	}

	/** Nested loops over the tables from level on; a full combination is tested and taken. */
	private static void scan(AbstractResultSet[] tables, int level, Object[] where, Object[] items,
			SelectColumns select, ArrayObjectList aggregates, boolean grouped, ArrayObjectList rows,
			ArrayObjectList keys, ArrayObjectList groups, int type, String charset) throws SQLException
	{
		if (level == tables.length)
		{
			for (int i = 0; i < where.length; i++)
				if (!ValueOps.asBoolean(where[i], type, charset))
					return;
			Object[] row = rowOf(items, null, type, charset);
			if (!grouped)
			{
				rows.add(row);
				return;
			}
			Object[] key = new Object[select.sortKeys == null ? 0 : select.sortKeys.size()];
			for (int i = 0; i < key.length; i++)
				key[i] = ValueOps.convertValue(select.sortKeys.get(i), type, charset);
			int g = 0;
			while (g < keys.size() && !java.util.Arrays.equals((Object[]) keys.get(g), key))
				g++;
			if (g == keys.size())
			{
				keys.add(key);
				Object[] group = newGroup(aggregates);
				group[group.length - 1] = row;
				groups.add(group);
			}
			Object[] group = (Object[]) groups.get(g);
			restore(group, aggregates);
			for (int i = 0; i < aggregates.size(); i++)
				((AggregateExpr) aggregates.get(i)).accumulate(type, charset);
			for (int i = 0; i < aggregates.size(); i++)
				group[i] = ((AggregateExpr) aggregates.get(i)).save();
			return;
		}
		AbstractResultSet table = tables[level];
		int count = table.getSize(true);
		for (int row = 1; row <= count; row++)
			if (table.hasIndex(row) && !table.wasNull())
				scan(tables, level + 1, where, items, select, aggregates, grouped, rows, keys, groups, type,
						charset);
	}

	/** A group: the saved state of each aggregate, then the group's first row. */
	private static Object[] newGroup(ArrayObjectList aggregates)
	{
		Object[] group = new Object[aggregates.size() + 1];
		for (int i = 0; i < aggregates.size(); i++)
		{
			((AggregateExpr) aggregates.get(i)).reset();
			group[i] = ((AggregateExpr) aggregates.get(i)).save();
		}
		return group;
	}

	private static void restore(Object[] group, ArrayObjectList aggregates)
	{
		for (int i = 0; i < aggregates.size(); i++)
			((AggregateExpr) aggregates.get(i)).restore(group[i]);
	}

	/**
	 * The values of the select list, then its sort values: an aggregate's value, the group's first
	 * row for the others when grouped.
	 */
	private static Object[] rowOf(Object[] items, Object first, int type, String charset) throws SQLException
	{
		Object[] values = new Object[items.length];
		for (int i = 0; i < items.length; i++)
		{
			boolean aggregate = ValueOps.containsColumnRef(items[i]);
			values[i] = first != null && !aggregate ? ((Object[]) first)[i]
					: ValueOps.convertValue(items[i], type, charset);
		}
		return values;
	}

	/**
	 * Sorts rows by the ORDER BY list: a position (1-based) in the select list, an item of it, or
	 * Object[]{value, descending}.
	 */
	private static void sort(ArrayObjectList rows, Object[] items, ObjectList orderBy, final int type,
			final String charset) throws SQLException
	{
		if (orderBy == null || orderBy.size() == 0)
			return;
		final int[] positions = new int[orderBy.size()];
		final boolean[] descending = new boolean[positions.length];
		for (int i = 0; i < positions.length; i++)
		{
			Object key = orderBy.get(i);
			if (key instanceof Object[])
			{
				descending[i] = Boolean.TRUE.equals(((Object[]) key)[1]);
				key = ((Object[]) key)[0];
			}
			positions[i] = key instanceof Number ? ((Number) key).intValue() - 1 : indexOfItem(items, key);
			if (positions[i] < 0 || positions[i] >= items.length)
				throw SQLState.SQLException("ORDER BY " + key + " is not in the select list.", 213249);
		}
		Object[] array = rows.toArray();
		final SQLException[] failure = new SQLException[1];
		java.util.Arrays.sort(array, new java.util.Comparator<Object>()
		{
			public int compare(Object a, Object b)
			{
				for (int i = 0; i < positions.length; i++)
				{
					Object x = ((Object[]) a)[positions[i]], y = ((Object[]) b)[positions[i]];
					int c;
					try
					{
						c = x == null ? (y == null ? 0 : -1) : y == null ? 1
								: ValueOps.asBoolean(ValueOps.binaryOperation(24, x, y, charset), type, charset) ? -1
								: ValueOps.asBoolean(ValueOps.binaryOperation(23, x, y, charset), type, charset) ? 1 : 0;
					}
					catch (SQLException e)
					{
						failure[0] = e;
						return 0;
					}
					if (c != 0)
						return descending[i] ? -c : c;
				}
				return 0;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		for (int i = 0; i < array.length; i++)
			rows.set(i, array[i]);
	}

	private static int indexOfItem(Object[] items, Object key)
	{
		for (int i = 0; i < items.length; i++)
			if (items[i] == key || items[i].equals(key)
					|| key instanceof ColumnRef && items[i] == ((ColumnRef) key).getOwner()
					|| key instanceof ColumnRef && items[i] instanceof ColumnRef
					&& ((ColumnRef) key).getColumnName().equalsIgnoreCase(String.valueOf(((ColumnRef) items[i]).getAlias())))
				return i;
		return -1;
	}

	// ------------------------------------------------------------------ INSERT

	/**
	 * Opens the table and binds the row: the column slots the names give (all columns in order
	 * when none is named) and the values, or the plan of the SELECT that gives the rows.
	 */
	static PooledResource buildInsertPlan(boolean closed, InExpr insert, StatementContext context, int fetchSize,
			boolean streaming, int type, String charset) throws SQLException
	{
		context.tables = new AbstractResultSet[] {
				context.statement.connection.openDataFile(insert.table, 3, 0, true, false)};
		AbstractResultSet table = context.tables[0];
		int count = insert.columns == null ? table.getColumnCount() : insert.columns.size();
		int[] slots = new int[count];
		for (int i = 0; i < count; i++)
		{
			ColumnInfo column = insert.columns == null ? table.getColumn(i)
					: table.getColumnByName(insert.columns.get(i).toString());
			if (column == null)
				throw SQLState.SQLException("Invalid column name: " + insert.columns.get(i), 213249);
			slots[i] = insert.columns == null ? i : indexOfColumn(table, column);
		}
		TreeNode source = null;
		Object[] values = null;
		if (insert.values instanceof SelectColumns)
			source = (TreeNode) buildSelectResult(null, (SelectColumns) insert.values,
					new StatementState(context.statement, context.rowBuffer), fetchSize, true, type, charset);
		else
		{
			values = insert.values instanceof ObjectList ? ((ObjectList) insert.values).toArray()
					: insert.values instanceof Object[] ? (Object[]) insert.values : new Object[] {insert.values};
			if (values.length != count)
				throw SQLState.SQLException("The INSERT has " + values.length + " values for " + count + " columns.",
						213249);
			StatementContext none = new StatementContext(context.statement, null);
			none.tables = new AbstractResultSet[0];
			for (int i = 0; i < values.length; i++)
				evaluate(values[i], none);
		}
		RowData plan = new RowData(null, slots, values, values == null ? null : new Object[values.length], null, source);
		plan.context = context;
		return plan;
	}

	private static int indexOfColumn(AbstractResultSet table, ColumnInfo column)
	{
		for (int i = 0; i < table.getColumnCount(); i++)
			if (table.getColumn(i) == column)
				return i;
		return column.getIndex();
	}

	/** Appends the row, or each row the SELECT gives; returns how many. */
	static int runInsert(boolean closed, RowData plan, BaseStatement statement, int fetchSize, boolean streaming,
			int type, String charset) throws SQLException
	{
		AbstractQuery table = (AbstractQuery) plan.context.tables[0];
		if (plan.source == null)
		{
			if (plan.extraValues == null || plan.extraValues.length == 0)
				return 0;
			ValueOps.convertArrayInto(plan.objectValues, plan.extraValues, type, charset);
			table.updateRows(plan.intValues, plan.extraValues, charset);
			return 1;
		}
		CachedResultSet rows = (CachedResultSet) executeQuery(closed, plan.source, statement, fetchSize, streaming,
				type, charset);
		return table.insertRows(plan.intValues, rows, charset);
	}

	// ------------------------------------------------------------------ UPDATE (58) and DELETE (59)

	/** UPDATE: opens the table and binds the SET values and WHERE to it. */
	static PooledResource buildDeletePlan(ModifyOperation update, StatementContext context, int fetchSize,
			int type, String charset) throws SQLException
	{
		context.tables = new AbstractResultSet[] {
				context.statement.connection.openDataFile(update.table, 3, 0, true, false)};
		AbstractResultSet table = context.tables[0];
		int[] slots = new int[update.values.size()];
		for (int i = 0; i < slots.length; i++)
		{
			Object[] pair = (Object[]) update.values.get(i);
			ColumnInfo column = table.getColumnByName(pair[0].toString());
			if (column == null)
				throw SQLState.SQLException("Invalid column name: " + pair[0], 213249);
			slots[i] = indexOfColumn(table, column);
			evaluate(pair[1], context);
		}
		bindAll(update.conditions, context);
		DeleteState plan = new DeleteState(context, update.conditions);
		plan.columns = update.values.toArray();
		plan.slots = slots;
		return plan;
	}

	/** Writes the SET values into each row that passes WHERE; returns how many. */
	static int runDelete(boolean closed, DeleteState plan, BaseStatement statement, int fetchSize, boolean streaming,
			int type, String charset) throws SQLException
	{
		AbstractQuery table = (AbstractQuery) plan.context.tables[0];
		Object[] values = new Object[plan.slots.length];
		int count = 0;
		int rows = table.getSize(true);
		for (int row = 1; row <= rows; row++)
		{
			if (!table.hasIndex(row) || table.wasNull() || !ValueOps.allTrue(plan.conditions, type, charset))
				continue;
			for (int i = 0; i < values.length; i++)
				values[i] = ValueOps.convertValue(((Object[]) plan.columns[i])[1], type, charset);
			table.seekRows(plan.slots, values, false, row, type);
			count++;
		}
		return count;
	}

	/** DELETE: opens the table and binds WHERE to it. */
	static PooledResource buildUpdatePlan(BinaryExpr delete, StatementContext context, int fetchSize, int type,
			String charset) throws SQLException
	{
		context.tables = new AbstractResultSet[] {
				context.statement.connection.openDataFile(delete.table, 3, 0, true, false)};
		ArrayObjectList conditions = ValueOps.toOperandList(delete.source, 53);
		bindAll(conditions, context);
		ScanState plan = new ScanState(context, null, ScanState.STATE_NONE);
		plan.columns = conditions == null ? new Object[0] : conditions.toArray();
		return plan;
	}

	/** Marks each row that passes WHERE deleted; returns how many. */
	static int runUpdate(boolean closed, ScanState plan, BaseStatement statement, int fetchSize, boolean streaming,
			int type, String charset) throws SQLException
	{
		AbstractQuery table = (AbstractQuery) plan.context.tables[0];
		int count = 0;
		int rows = table.getSize(true);
		for (int row = 1; row <= rows; row++)
		{
			if (!table.hasIndex(row) || table.wasNull())
				continue;
			boolean passes = true;
			for (int i = 0; i < plan.columns.length && passes; i++)
				passes = ValueOps.asBoolean(plan.columns[i], type, charset);
			if (passes && table.seekRow(row, true))
				count++;
		}
		return count;
	}
}
