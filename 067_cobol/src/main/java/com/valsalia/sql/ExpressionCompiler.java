package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Binds index expressions to a table's record. Without the SQL parser, an expression is a column
 * name, a quoted text or a number.
 */
public final class ExpressionCompiler {
	private ExpressionCompiler() {
	}

	/** A column of the record that a record buffer binds. */
	public static final class Bound implements ColumnMeta {
		private final RecordBuffer binder;
		private final AbstractTable table;
		private final ColumnMeta column;
		private final String source;

		Bound(RecordBuffer binder, AbstractTable table, ColumnMeta column, String source) {
			this.binder = binder;
			this.table = table;
			this.column = column;
			this.source = source;
		}

		/** The column's value in the bound record. */
		public Object evaluate(String charset) throws SQLException {
			return table.readColumnValue(binder.record, binder.offset, binder.length, column, 0, charset);
		}

		public String getName() {
			return column.getName();
		}

		public int getSqlType() {
			return column.getSqlType();
		}

		public int getByteLength() {
			return column.getByteLength();
		}

		public int getPrecision() {
			return column.getPrecision();
		}

		public int getScale() {
			return column.getScale();
		}

		public String toString() {
			return source;
		}
	}

	/**
	 * Binds an index's expression and condition to the table's record; a key takes them bound.
	 * Without a key, the expressions are only checked.
	 */
	public static void compile(RecordBuffer binder, AbstractTable table, String source, AbstractIndexTable indexTable,
			IndexKey key, Object expression, Object condition) throws SQLException {
		Object e = bind(binder, table, source, expression);
		Object c = bind(binder, table, source, condition);
		if (key != null) {
			key.expression = e;
			key.condition = c;
			key.binder = binder;
		}
	}

	private static Object bind(RecordBuffer binder, AbstractTable table, String source, Object expression)
			throws SQLException {
		if (!(expression instanceof String))
			return expression;
		String text = ((String) expression).trim();
		if (text.length() >= 2 && text.charAt(0) == '\'' && text.charAt(text.length() - 1) == '\'')
			return text.substring(1, text.length() - 1).replace("''", "'");
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			// a column name
		}
		int field = table.findFieldIndex(text);
		if (field < 0)
			throw SQLState.SQLException("The expression " + text + " of " + source
					+ " needs the SQL parser, which this release doesn't hold", 40960);
		return new Bound(binder, table, table.getColumnMeta(field), text);
	}
}
