package com.valsalia.sql;

import com.valsalia.expr.Literal;

import java.sql.SQLException;

/**
 * Compiles an index key's expression and filter against its table before the key's length is
 * taken from them (TableInfo.createIndex): each key column must stand bound to a column of the
 * table. Binding a column named in a statement is the SQL parser's work, whose tables are empty in
 * this release, so an unbound key column stops here.
 */
public final class ExpressionCompiler {

    private ExpressionCompiler() {
    }

    public static void compile(Object statement, Object table, String indexName, Object parameters,
            Object context, Object expression, Object filter) throws SQLException {
        check(indexName, expression);
        check(indexName, filter);
    }

    private static void check(String indexName, Object expression) throws SQLException {
        if (expression instanceof Object[]) {
            for (Object part : (Object[]) expression)
                check(indexName, part);
        } else if (expression instanceof Literal && ((Literal) expression).getColumn() == null) {
            throw new SQLException("Failed to create index " + indexName + ": its key column " + expression
                    + " isn't bound to a column of the table.");
        }
    }
}
