package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A statement whose plan is made over subquery results that it already holds: planning lends
 * them to the plan's holder (IndexResultSet.runPlan) and clears them here.
 */
class StatementHolderSource extends StatementBase {
    protected SubqueryResult[] entries;

    protected StatementHolderSource(AbstractConnection conn, PendingUpdates sts, String sql) throws SQLException {
        super(conn, sts, sql);
    }
}
