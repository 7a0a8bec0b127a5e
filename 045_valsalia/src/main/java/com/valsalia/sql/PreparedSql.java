package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * An SQL text parsed into the statements the connection runs, with the values of its parameters;
 * kept in the connection's statement cache until it is released.
 */
public class PreparedSql implements Runnable {
    /** The values a statement's parameter markers are set to, and a batch's rows of them. */
    public static class Parameters {
        Object[] values;
        int[] types;
        Object[][] batchValues;
        int batchIndex;

        Parameters(int count) {
            values = new Object[count];
            types = new int[count];
            java.util.Arrays.fill(types, Types.OTHER);
        }

        public Object get(int index) {
            return batchValues != null ? batchValues[batchIndex][index] : values[index];
        }

        public int getType(int index) {
            return types[index];
        }
    }

    private final AbstractConnection connection;
    private final String sql;
    SqlStatement[] statements;
    /** Whether the plans can run again as they are (a cached plan is released otherwise). */
    boolean reusable;
    final Parameters parameters;
    /** The plan of each statement, once made (getPlan). */
    final CloseableHolder[] holders;
    private long lastUsed;

    PreparedSql(AbstractConnection connection, ParsedSql parsed, String sql) {
        this.connection = connection;
        this.sql = sql;
        this.statements = new SqlStatement[parsed.statements.size()];
        parsed.statements.toArray(statements);
        this.parameters = new Parameters(parsed.parameterCount);
        this.holders = new CloseableHolder[statements.length];
        touch();
    }

    String getSql() {
        return sql;
    }

    /** The text of statement i (its own where the parser kept it, else the whole text). */
    String getStatementSql(int i) {
        return statements[i].sql != null ? statements[i].sql : sql;
    }

    void touch() {
        lastUsed = System.currentTimeMillis();
    }

    /** How many times the cache's scheduler runs this plan's release. */
    int getReleaseDelay() {
        return 1;
    }

    /** The plan statement i runs by: the statement engine that builds plans is not in this release. */
    CloseableHolder getPlan(int i, JdbcStatement statement) throws SQLException {
        throw new SQLFeatureNotSupportedException("The statement engine is not in this release: " + getStatementSql(i));
    }

    /** Drops the statements; a cached plan without them is parsed again. */
    void release(int msDelay) {
        statements = null;
    }

    /** The cache's scheduled release. */
    public void run() {
        release(-1);
    }
}
