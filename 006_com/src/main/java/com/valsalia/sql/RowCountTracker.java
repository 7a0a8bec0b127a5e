/*
 * Stores the row count of the last visited expression; reset zeroes it, and isReady reports
 * whether it is zero.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class RowCountTracker extends CommandVisitor {
    int count;

    protected void execute(AbstractExpression expr) throws SQLException {
        count = expr.getRowCount();
    }

    protected void reset() {
        count = 0;
    }

    protected boolean isReady() {
        return count == 0;
    }
}
