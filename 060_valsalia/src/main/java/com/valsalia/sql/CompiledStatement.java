package com.valsalia.sql;

/**
 * The requests of a parsed statement with the plans built for them on first run, the statement
 * they run in (context) and the isolation level they run at.
 */
public class CompiledStatement {
    protected BaseNode[] requests;
    protected ExecutionPlan[] plans;
    protected Object context;
    private final int transactionLevel;

    public CompiledStatement(ParsedStatement parsed, Object context, int transactionLevel) {
        this.requests = new BaseNode[parsed.items.size()];
        parsed.items.copyInto(this.requests);
        this.plans = new ExecutionPlan[this.requests.length];
        this.context = context;
        this.transactionLevel = transactionLevel;
    }

    public int getTransactionLevel() {
        return transactionLevel;
    }
}
