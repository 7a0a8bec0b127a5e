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
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectIntHashtable;
import com.valsalia.util.ObjectList;
import com.valsalia.util.RowBuffer;

import java.sql.SQLException;

/**
 * How a join opens, names, filters and pairs its member tables, written from JoinTable's calls:
 * bindSelectItem opens a member (a table reference through the statement's connection, or a
 * nested join), registerAliasName records the name its columns are qualified by, matchRow finds
 * the members an expression reads and binds its column names to their columns, buildFilter keeps a
 * join's predicates with those that read no column (tested once, before any row), and executeJoin
 * pairs the members' rows that pass the predicates: inner (38), full (39), left (40) or right (41),
 * the rows of an outer side that find no partner paired with position 0, where the other side
 * reads nulls.
 */
final class QueryHelper
{
	private QueryHelper()
	{
	}

	static void bindSelectItem(AbstractResultSet[] tables, int i, Object source, StatementState context,
			int readMode, int readTimeout) throws SQLException
	{
		if (context.lookupTable == null)
			context.lookupTable = new ObjectIntHashtable(5, true);
		if (source instanceof JoinTable)
		{
			JoinTable join = (JoinTable) source;
			join.bind(context.statement, context.rowBuffer, readMode, readTimeout);
			tables[i] = join;
		}
		else if (source instanceof FileInfo)
			tables[i] = context.statement.connection.openDataFile((FileInfo) source, readMode, readTimeout,
					true, false);
		else
			throw SQLState.SQLException("Can't read rows from " + source, 213249);
		registerAliasName(context.lookupTable, tables[i], i);
	}

	/** Maps the name the table's columns are qualified by (its alias, else its name) to index. */
	static void registerAliasName(ObjectIntHashtable nameTable, AbstractResultSet table, int index)
	{
		String name = table.getIdentifier();
		if (name != null && name.length() > 0)
			nameTable.put(name, index);
	}

	/**
	 * Whether every column expression reads belongs to a table of context; the positions of those
	 * tables are added to indexes. With bind, each column name is bound to the column it names.
	 */
	static boolean matchRow(IntList indexes, Object[] columns, int start, Object expression, Object[] holder,
			StatementContext context, boolean bind) throws SQLException
	{
		if (expression instanceof ColumnRef)
		{
			ColumnRef ref = (ColumnRef) expression;
			if (ref.getOwner() != null)
				return matchRow(indexes, columns, start, ref.getOwner(), holder, context, bind);
			String name = ref.getColumnName();
			int dot = name.lastIndexOf('.');
			for (int i = 0; i < context.tables.length; i++)
			{
				ColumnInfo column = findColumn(context.tables[i], dot < 0 ? null : name.substring(0, dot),
						name.substring(dot + 1));
				if (column != null)
				{
					if (bind)
						ref.setOwner(column);
					addIndex(indexes, i);
					return true;
				}
			}
			return false;
		}
		if (expression instanceof ColumnInfo)
		{
			for (int i = 0; i < context.tables.length; i++)
				if (owns(context.tables[i], ((ColumnInfo) expression).getOwner()))
				{
					addIndex(indexes, i);
					return true;
				}
			return false;
		}
		if (expression instanceof Predicate)
			return matchRow(indexes, columns, start, ((Predicate) expression).left, holder, context, bind)
					& matchRow(indexes, columns, start, ((Predicate) expression).right, holder, context, bind);
		if (expression instanceof UnaryPredicate)
			return matchRow(indexes, columns, start, ((UnaryPredicate) expression).value, holder, context, bind);
		if (expression instanceof OperatorExpr)
			return matchRow(indexes, columns, start, ((OperatorExpr) expression).getOperands(), holder, context,
					bind);
		if (expression instanceof AggregateExpr)
			return matchRow(indexes, columns, start, ((AggregateExpr) expression).getArgument(), holder, context,
					bind);
		if (expression instanceof FunctionCall)
			return matchRow(indexes, columns, start, ((FunctionCall) expression).getArguments(), holder, context,
					bind);
		boolean all = true;
		if (expression instanceof Object[])
			for (int i = 0; i < ((Object[]) expression).length; i++)
				all &= matchRow(indexes, columns, start, ((Object[]) expression)[i], holder, context, bind);
		else if (expression instanceof ObjectList)
			for (int i = 0; i < ((ObjectList) expression).size(); i++)
				all &= matchRow(indexes, columns, start, ((ObjectList) expression).get(i), holder, context, bind);
		return all;
	}

	private static void addIndex(IntList indexes, int index)
	{
		if (indexes != null && !indexes.contains(index))
			indexes.setCount(index);
	}

	/** The column of table (or of a member of a join) by name, qualified by its table's name. */
	private static ColumnInfo findColumn(AbstractResultSet table, String qualifier, String name)
			throws SQLException
	{
		if (table instanceof JoinTable)
		{
			AbstractResultSet[] members = ((JoinTable) table).context.tables;
			for (int i = 0; i < members.length; i++)
			{
				ColumnInfo column = findColumn(members[i], qualifier, name);
				if (column != null)
					return column;
			}
			return null;
		}
		if (qualifier != null && !table.isValidName(qualifier))
			return null;
		return table.getColumnByName(name);
	}

	private static boolean owns(AbstractResultSet table, FileInfo owner)
	{
		if (table == owner)
			return true;
		if (table instanceof JoinTable)
		{
			AbstractResultSet[] members = ((JoinTable) table).context.tables;
			for (int i = 0; i < members.length; i++)
				if (owns(members[i], owner))
					return true;
		}
		return false;
	}

	/**
	 * The filter of a join's predicates: each is bound to the member tables of context; those that
	 * read no column are the ones matches tests before any row is read.
	 */
	static ColumnFilter buildFilter(ArrayObjectList predicates, StatementContext context, boolean negated)
			throws SQLException
	{
		ColumnFilter filter = new ColumnFilter();
		filter.negated = negated;
		filter.values = predicates == null ? new Object[0] : predicates.toArray();
		IntList constants = new IntList(filter.values.length);
		IntList tables = new IntList(context.tables.length);
		for (int i = 0; i < filter.values.length; i++)
		{
			tables.removeAll();
			if (!matchRow(tables, null, 0, filter.values[i], filter.values, context, true))
				throw SQLState.SQLException("Invalid column in " + filter.values[i], 213249);
			if (tables.capacity() == 0)
				constants.setCount(i);
		}
		filter.indexes = constants.toArray();
		return filter;
	}

	/** Adds to cursor a pair of row positions of tables 0 and 1 for each joined row. */
	static void executeJoin(int joinMode, AbstractResultSet[] tables, ColumnFilter filter, RowBuffer cursor,
			int readMode, boolean remote, int type, String charset) throws SQLException
	{
		int leftCount = tables[0].getSize(true);
		int rightCount = tables[1].getSize(true);
		boolean[] rightMatched = new boolean[rightCount + 1];
		for (int left = 1; left <= leftCount; left++)
		{
			if (!tables[0].hasIndex(left) || tables[0].wasNull())
				continue;
			boolean matched = false;
			for (int right = 1; right <= rightCount; right++)
			{
				if (!tables[1].hasIndex(right) || tables[1].wasNull() || !passes(filter.values, type, charset))
					continue;
				cursor.addPair(left, right);
				matched = rightMatched[right] = true;
			}
			if (!matched && (joinMode == 39 || joinMode == 40))
				cursor.addPair(left, 0);
		}
		if (joinMode == 39 || joinMode == 41)
		{
			tables[0].hasIndex(0);
			for (int right = 1; right <= rightCount; right++)
				if (!rightMatched[right] && tables[1].hasIndex(right) && !tables[1].wasNull())
					cursor.addPair(0, right);
		}
	}

	private static boolean passes(Object[] predicates, int type, String charset) throws SQLException
	{
		for (int i = 0; i < predicates.length; i++)
			if (!ValueOps.asBoolean(predicates[i], type, charset))
				return false;
		return true;
	}
}
