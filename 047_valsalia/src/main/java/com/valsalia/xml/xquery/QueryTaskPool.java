package com.valsalia.xml.xquery;

import com.valsalia.concurrent.Parameters;
import com.valsalia.concurrent.Request;
import com.valsalia.concurrent.TaskFactory;
import com.valsalia.global.SimpleStack;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.parse.QueryResult;

public class QueryTaskPool {

	public QueryTaskPool(TaskFactory factory) {
		this.factory = factory;
	}

	private SimpleStack pool = new SimpleStack();

	TaskFactory factory;

	// Returns a task to the pool, keeping at most 30 idle tasks
	private void release(QueryTask task) {
		synchronized (pool) {
			if (pool.size() < 30)
				pool.add(task);
		}
	}

	// Reuses an idle task if one is available, otherwise creates a new one
	private QueryTask acquire() {
		synchronized (pool) {
			if (pool.size() > 0)
				return (QueryTask) pool.take();
		}
		// Created outside the lock so construction does not block other threads using the pool.
		return new QueryTask(factory);
	}

	protected QueryResult execute(Request q, Parameters p) throws Exception {
		QueryTask qt = null;
		try {
			qt = acquire();
			qt.run(q, p);
			// The result reference is taken before the finally block returns the task to the pool.
			return qt.result;
		} finally {
			if (qt != null) {
				release(qt);
			}
		}
	}

	/**
	 * Bypasses the pool; the task is discarded after one run.
	 */
	public static QueryResult executeOnce(Request q, Parameters p, TaskFactory factory)
			throws XQueryException {
		QueryTask qt = new QueryTask(factory);
		qt.run(q, p);
		return qt.result;
	}

}
