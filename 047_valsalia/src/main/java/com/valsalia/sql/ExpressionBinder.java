package com.valsalia.sql;

import com.valsalia.aggregate.NameReference;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Binds a column default or computed expression to the table's row context before it is
 * evaluated (AccessTable.initColumns). A constant and the NOW call, what this release builds, name
 * no column and need no binding; a name left over (a NameReference other than YES, NO or NOW)
 * would be resolved against the table's columns by the expression engine, which is not in this
 * release, so it stops with SQLFeatureNotSupportedException. Written from AccessTable.
 */
public class ExpressionBinder {
	private ExpressionBinder() {
	}

	public static void bind(Object expression, RowContext context, RowIdTable table, QualifiedName resolver) throws SQLException {
		if (expression instanceof NameReference)
			throw new SQLFeatureNotSupportedException("The name " + ((NameReference) expression).getValue()
					+ " in an expression of table " + resolver + " needs the expression engine, which is not in this release");
	}
}
