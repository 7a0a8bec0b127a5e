package com.valsalia.xml.xquery;

import com.dorlafen.global.ObjectLinkedList;
import com.valsalia.concurrent.AttributeSet;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.QuerySource;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.XmlResult;

/**
 * Runs queries through QueryWorker instances, reusing idle workers from a small pool.
 */
public class XQueryExecutor {

    // Context handed to every worker created by this executor.
    ExecutionContext context;
    // Pool of idle QueryWorker objects. Will not hold more than 30.
    private ObjectLinkedList pool = new ObjectLinkedList();
    private void releaseWorker(QueryWorker o) {
        synchronized (pool) {
            // With 30 idle workers already pooled, this one is simply dropped.
            if (pool.size() < 30)
                pool.offerLast(o);
        }
    }
    private QueryWorker acquireWorker() {
        synchronized (pool) {
            if (pool.size() > 0) {
                return (QueryWorker)pool.removeFirst();
            }
        }
        return  new QueryWorker(context);
    }

    public XQueryExecutor(ExecutionContext ctx) {
        context = ctx;
    }

    /**
     * execute xquery
     */
    protected XmlResult execute(QuerySource sourceStream, AttributeSet attr) throws Exception {
        QueryWorker queryWorker = null;
        try {
            queryWorker = acquireWorker();
            queryWorker.run(sourceStream, attr);
            // The result is read before the finally block releases the worker, so no other caller
            // can take it first.
            return queryWorker.result;
        } finally {
            // The worker is returned to the pool even when run throws, so a later call may reuse a
            // worker whose last run failed.
            if (queryWorker != null)
                releaseWorker(queryWorker);
        }

    }

    /**
     * execute xquery
     */
    public static XmlResult executeWith(QuerySource sourceStream, AttributeSet attr, ExecutionContext ctx) throws XmlException {
        // Bypasses the pool and builds a fresh worker on the given context each call.
        QueryWorker queryWorker = new QueryWorker(ctx);
        queryWorker.run(sourceStream, attr);
        return queryWorker.result;
    }
}
