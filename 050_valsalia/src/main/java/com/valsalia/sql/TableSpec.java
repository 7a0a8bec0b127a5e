package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.Evaluable;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A FROM item the parser builds from a table expression with a name, two more parts and an alias
 * (ParserActions, symbol 67): its rows are those of the result its first part gives once the
 * binder resolves the query's sources (ExpressionBinder2.resolveColumns); the other parts are kept
 * as given.
 */
class TableSpec extends CursorRowSource {
	protected Object first;
	protected Object second;
	protected Object third;
	private ResultSet rows;

	protected TableSpec(Object first, String name, Object second, Object third, String alias,
			ExecutionContext context) {
		super(name, context);
		this.first = first;
		this.second = second;
		this.third = third;
		setAlias(alias);
	}

	/** Reads the result the first part gives, its columns the source's own. */
	protected void resolve(BaseCursorState outer, BaseCursorState inner, int maxRows, ExecutionContext context)
			throws SQLException {
		rows = openRows(first, this, context);
	}

	static ResultSet openRows(Object first, CursorRowSource source, ExecutionContext context) throws SQLException {
		Object value = first instanceof Evaluable ? ((Evaluable) first).evaluate(0, context.encoding) : first;
		if (!(value instanceof ResultSet))
			throw SQLState.SQLException("Invalid table expression: " + first, 213249);
		ResultSet rows = (ResultSet) value;
		source.initColumns(ColumnDescriptor.fromMetaData(source, rows.getMetaData(), context.encoding), true,
				context.encoding);
		return rows;
	}

	@Override
	protected ResultSet openCursor() throws SQLException {
		return rows;
	}
}
