package com.valsalia.sql;

/**
 * The plan of one command of a parsed statement, one per command as ParsedStatement keeps them
 * (a query's plan is a BlockNode): the query context it runs in, released when the statement
 * closes it. Written from ParsedStatement and BlockNode (in no file).
 */
abstract class PlanBase {
    protected QueryBase query;

    /** Releases the query context; level is the release (or rollback) level. */
    protected void releaseResources(int level) {
        if (query != null) {
            query.release(level);
            query = null;
        }
    }

    protected void close(int level) {
        releaseResources(level);
    }
}
