package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ObjectList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A FROM item the parser builds from a table expression with a catalog, a schema, a list and an
 * alias (ParserActions, symbol 67): as TableSpec, its rows are those of the result its first part
 * gives once the binder resolves the query's sources; the catalog, schema and list are kept.
 */
class ViewSpec extends CursorRowSource {
	protected Object first;
	protected String catalog;
	protected String schema;
	protected ObjectList list;
	private ResultSet rows;

	protected ViewSpec(Object first, String catalog, String schema, ObjectList list, String alias,
			ExecutionContext context) {
		super(alias, context);
		this.first = first;
		this.catalog = catalog;
		this.schema = schema;
		this.list = list;
		setAlias(alias);
	}

	protected void resolve(BaseCursorState outer, BaseCursorState inner, int maxRows, ExecutionContext context)
			throws SQLException {
		rows = TableSpec.openRows(first, this, context);
	}

	@Override
	protected ResultSet openCursor() throws SQLException {
		return rows;
	}
}
