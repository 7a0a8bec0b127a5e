package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A command holding the parsed clauses of a statement plan and the plan
 * nodes built for them.
 */
class PreparedCommand
{
    protected PreparedCommand(int handle, InternalConnection conn,
            StatementList plan, String sql) throws SQLException
    {
        this.plan = plan;
        this.sql = sql;
        // One params entry per plan clause. results has a matching slot for each clause and stays
        // null until a node is stored.
        this.params = new ClauseBase[plan.statements.size()];
        plan.statements.loadFrom(this.params);
        this.results = new TableBase[this.params.length];
        if (conn.isReadOnly())
        {
            // only query clauses are allowed on a read-only database
            for (int i = 0; i < this.params.length; i++)
            {
                // Any other clause type rejects the whole command, and the constructor throws
                // before an id is assigned.
                if ((this.params[i].type != 62)
                        && (this.params[i].type != 84))
                    throw SQLState
                            .SQLException(
                                    "Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",
                                    147456);
            }
        }
        this.id = handle;
    }

    protected String getSql()
    {
        return sql;
    }

    protected String getParamName(int parmIndex)
    {
        // The full SQL text is returned for every index.
        if ((params == null) || (parmIndex >= params.length))
        {
            return sql;
        }
        return sql;
    }

    void prepare() throws SQLException
    {
    }

    /**
     * Fallback release. releaseResources does nothing once params is null.
     */
    protected void finalize()
    {
        releaseResources();
    }

    protected void releaseResources()
    {
        if (this.params != null)
        {
            // Locks on the params array. params is cleared only after the lock is left, so a
            // repeated call finds it null.
            synchronized (this.params)
            {
                if (this.results != null)
                {
                    for (int i = 0; i < this.results.length; i++)
                    {
                        if (this.results[i] != null)
                        {
                            // Each node is released with this command's id.
                            this.results[i].release(id);
                            this.results[i] = null;
                        }
                    }
                    this.results = null;
                }
            }
            this.params = null;
        }
    }

    private int id = 0;
    protected StatementList plan;
    private String sql;
    protected ClauseBase[] params;
    protected TableBase[] results;
    protected transient boolean closed = false;
    /**
     * Whether the command is kept and run again (a prepared statement's): its results then leave
     * the tables they read open to the command (the planner's secure runs).
     */
    protected boolean options;
}
