/*
 * Visits an expression by keeping its bytes in data; reset drops them, and isReady is true while
 * none are held.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class BinaryVisitor extends CommandVisitor {

    byte[] data;

    protected void execute(AbstractExpression exp) throws SQLException {
        data = exp.getBytes();
    }

    protected void reset() {
        data = null;
    }

    protected boolean isReady() {
        return data == null;
    }
}
