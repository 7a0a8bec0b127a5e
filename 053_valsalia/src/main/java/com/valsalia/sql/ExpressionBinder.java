package com.valsalia.sql;

import com.valsalia.e.FunctionCall;
import com.valsalia.e.IdentifierExpr;
import com.valsalia.e.OperatorExpr;
import com.valsalia.global.SQLState;
import com.valsalia.sql.dbf.BinaryColumnInfo;
import com.valsalia.sql.dbf.DbfTable;

import java.sql.SQLException;

/**
 * Binds the column names of an index's key and filter expressions to the table's fields, as
 * DBFIndex opens or creates an index: each name's owner becomes its field, so the expression has
 * the field's type; with a record buffer, a copy of the field recorded in it, whose value each
 * loaded record sets. A name no field has is refused.
 */
public final class ExpressionBinder
{
	private ExpressionBinder()
	{
	}

	/** index and key are the open index and its key being bound, null while one is created. */
	public static void bindAndRecord(RecordBuffer buffer, DbfTable table, String indexName, Object index,
			Object key, Object expression, Object expression2) throws SQLException
	{
		bind(buffer, table, indexName, expression);
		bind(buffer, table, indexName, expression2);
	}

	private static void bind(RecordBuffer buffer, DbfTable table, String indexName, Object expression)
			throws SQLException
	{
		if (expression instanceof IdentifierExpr)
		{
			IdentifierExpr id = (IdentifierExpr) expression;
			BinaryColumnInfo column = table.getColumn(id.getColumnName());
			if (column == null)
				throw SQLState.SQLException("Column " + id + " of index " + indexName + " isn't in the table.", 139264);
			id.setOwner(buffer == null ? column : buffer.record(column.copy()));
		} else if (expression instanceof OperatorExpr)
		{
			OperatorExpr op = (OperatorExpr) expression;
			bind(buffer, table, indexName, op.left);
			bind(buffer, table, indexName, op.right);
			if (op.operands instanceof Object[])
				for (Object o : (Object[]) op.operands)
					bind(buffer, table, indexName, o);
		} else if (expression instanceof FunctionCall && ((FunctionCall) expression).getOperands() != null)
		{
			for (Object o : ((FunctionCall) expression).getOperands())
				bind(buffer, table, indexName, o);
		}
	}
}
