package com.valsalia.expr;

import java.sql.SQLException;

/**
 * Gives the value a statement stores in a column. The values the table engine receives are
 * already values (this release holds no expression types), so each is stored as it is.
 */
public final class Evaluator {

    private Evaluator() {
    }

    public static Object evaluate(Object value, int mode, String contentPath) throws SQLException {
        return value;
    }
}
