package com.valsalia.sql;

/**
 * The base of the objects a query holds while it runs (missing from the first commit, written
 * from its subclasses ScrollState and CachedRows; the compiled query and the prepared command's
 * results name it PlanNode): the query context they belong to, dropped when the query releases
 * them; each subclass then drops its own references.
 */
public class TableBase {
    protected transient QueryContext context;

    protected void release(int id) {
        context = null;
    }
}
