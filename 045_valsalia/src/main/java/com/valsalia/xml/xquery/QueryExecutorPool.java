package com.valsalia.xml.xquery;

import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.ConcurrentContext;
import com.valsalia.concurrent.InputItem;
import com.valsalia.concurrent.ExecutionScope;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.ParseNode;

public class QueryExecutorPool {
	ConcurrentContext context;
	/**
	 * Idle executors shared by all threads using this pool; every access to it is done while
	 * holding its own lock.
	 */
	private ObjectList pool = new ObjectList();
    // Returns an executor to the pool, keeping at most 30 idle ones.
    private void release(QueryTask T1) {
        synchronized (pool) {
            if (pool.size() < 30) {
                pool.add(T1);
            }
        }
    }
    /**
     * Reuses an idle executor when one exists; otherwise a new one is built after the lock is
     * released, so construction doesn't hold up other threads.
     */
    private QueryTask acquire() {
        synchronized (pool) {
            if (pool.size() > 0) {
                return (QueryTask) pool.take();
            }
        }
        return new QueryTask(context);
    }    
	public QueryExecutorPool(ConcurrentContext context) {
		this.context = context;
	}
    protected ParseNode execute(InputItem T1, ExecutionScope context)
            throws Exception {
        QueryTask executor = null;
        try {
            executor = acquire();
            executor.evaluate(T1, context);            
            // The result is read before the finally block returns the executor, so another thread
            // reusing it can't replace this value first.
            return executor.result;
        } finally {
            // Null only when acquire itself threw; the executor is still returned to the pool if
            // evaluate fails.
            if (executor != null) release(executor);
        }
    }	
	/**
	 * Uses a fresh executor that is never pooled, so no pool instance is needed.
	 */
	public static ParseNode executeOnce(InputItem T1, ExecutionScope context, ConcurrentContext ctx) throws XmlException {
        QueryTask executor = new QueryTask(ctx);    	
		executor.evaluate(T1, context);
		return executor.result;
	}
}
