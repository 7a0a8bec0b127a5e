/*
 * Parses a database file against a store through ParseTask objects, reusing idle tasks from a
 * locked queue or, in the static form, building a fresh task per call.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.Queue;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.xml.ParseException;
import com.valsalia.xml.parse.ParseResult;

public class QueryParser {
    ConnectionConfig provider;
    /**
     * Every access synchronizes on this queue, so concurrent parse calls can share it.
     */
    private Queue pool = new Queue();

    // Returns a task to the pool, keeping at most 30 idle tasks.
    private void recycle(ParseTask pt) {
        synchronized (pool) {
            if (pool.size() < 30) pool.add(pt);
        }
    }

    // Reuses a pooled task when one is available, otherwise creates a new one.
    private ParseTask borrow() {
        synchronized (pool) {
            if (pool.size() > 0) {
                return (ParseTask) pool.remove();
            }
        }
        // The task is built after the lock is released, so building it does not block other
        // threads.
        return new ParseTask(provider);
    }

    public QueryParser(ConnectionConfig provider) {
        this.provider = provider;
    }

    protected ParseResult parse(DatabaseFile table, AbstractStore tm) throws Exception {
        ParseTask pt = null;
        try {
            pt = borrow();
            pt.parse(table, tm);
            // The result is read before the finally block recycles the task.
            return pt.result;
        } finally {
            // This runs even when parsing throws; the null check covers a failed borrow.
            if (pt != null) recycle(pt);
        }
    }

    /**
     * Uses a task for this call only and never touches any pool.
     */
    public static ParseResult parse(DatabaseFile table, AbstractStore tm, ConnectionConfig provider) throws ParseException {
        ParseTask pt;
        pt = new ParseTask(provider);
        pt.parse(table, tm);
        return pt.result;
    }


}
