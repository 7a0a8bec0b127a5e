/*
 * Parses a schema and expression on ParseWorker objects, reusing idle ones from a shared list
 * guarded by synchronizing on that list; the static parse bypasses the list and uses a fresh
 * worker each call.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ExprList;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.parse.XmlReaderSession;

public class WorkerPool {

	ConnectOptions context;
	private ExprList pool = new ExprList();

	// Keeps at most 30 idle workers for reuse.
	private void release(ParseWorker worker) {
		synchronized (pool) {
			if (pool.size() < 30)
				pool.add(worker);
		}
	}

	private ParseWorker acquire() {
		synchronized (pool) {
			if (pool.size() > 0)
				return (ParseWorker) pool.removeLast();
		}
		return new ParseWorker(context);
	}

	public WorkerPool(ConnectOptions context) {
		this.context = context;
	}

	protected XmlReaderSession parse(FileObject schema, FileHandle expression) throws Exception {
		ParseWorker worker = null;
		try {
			worker = (ParseWorker) acquire();
			worker.parse(schema, expression);
			// result is read before the finally block hands the worker back to the pool, where
			// another caller may take it; the worker is returned even when parse throws.
			return worker.result;
		} finally {
			if (worker != null) {
				release(worker);
			}
		}
	}

	public static XmlReaderSession parse(FileObject schema, FileHandle expression,
			ConnectOptions context) throws XQueryException {
		ParseWorker worker = new ParseWorker(context);
		worker.parse(schema, expression);
		return worker.result;
	}
}
