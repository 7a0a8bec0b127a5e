/*
 * Pools QueryExecutor instances built from one shared ConnectionInfo. execute takes an idle
 * executor or builds one, runs it on the file, returns its result and hands the executor back,
 * while executeDirect skips the pool.
 */
package com.valsalia.xml.xquery;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.DoublyLinkedList;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.parse.QueryResult;

public class QueryExecutorPool {

    ConnectionInfo context;
    private DoublyLinkedList pool = new DoublyLinkedList();

    /**
     * Called from execute's finally block, so an executor returns here even when its run threw.
     */
    private void release(QueryExecutor parser) {

        synchronized (pool) {

            // keep at most 30 idle executors for reuse
            if (pool.size() < 30) {
                pool.addLast(parser);
            }
        }
    }

    private QueryExecutor acquire() {


        synchronized (pool) {

            if (pool.size() > 0) {
                // Taking from the front while release appends at the back cycles idle executors in
                // order.
                return (QueryExecutor)pool.removeFirst();
            }
        }


        // Built outside the lock, so other callers don't wait on construction.
        return new QueryExecutor(context);
    }

    public QueryExecutorPool(ConnectionInfo context){

        this.context = context;
    }

    protected QueryResult execute(VirtualFile file, FileAccess fileAccess) throws Exception {

        QueryExecutor parser = null;

        try {
            parser = acquire();
            parser.execute(file, fileAccess);
            // The result is read before the finally block hands the executor back.
            return parser.result;

        } finally {
            // Null only if acquire threw, in which case nothing is released.
            if (parser != null) {
                release(parser);
            }
        }
    }

    public static QueryResult executeDirect(VirtualFile file, FileAccess fileAccess, ConnectionInfo context) throws SchemaException {
         // A fresh executor for each call, dropped afterwards.
         QueryExecutor parser = new QueryExecutor(context);
         parser.execute(file, fileAccess);
         return parser.result;
    }
}
