/*
 * Visitor contract with readiness, per-expression execution and reset steps.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class CommandVisitor {
    protected abstract boolean isReady();

    protected abstract void execute(AbstractExpression expression) throws SQLException;

    protected abstract void reset();
}
