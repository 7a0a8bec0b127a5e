package com.valsalia.sql;

import com.valsalia.data.TableSource;

/**
 * Works out, for a statement, which tables a request uses and how; released when the plan is
 * built or its building fails.
 */
public class QueryAnalyser {
    protected final StatementImpl statement;
    protected final TableSource tables;

    public QueryAnalyser(StatementImpl statement, TableSource tables) {
        this.statement = statement;
        this.tables = tables;
    }

    public void release(int mode) {
    }
}
