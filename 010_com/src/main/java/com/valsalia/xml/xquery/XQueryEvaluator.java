/*
 * Runs evaluations on XQueryWorker objects kept in a small synchronized pool: evaluate borrows a
 * worker, runs it on the entry and storage, reads its result and returns it to the pool, while
 * evaluateDirect uses a fresh unpooled worker.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.LinkedObjectList;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;
import com.valsalia.xml.XQueryException;
import com.dorlafen.parsing.LrParser;

public class XQueryEvaluator {
	StorageConfig sourceContext;
	private LinkedObjectList pool = new LinkedObjectList();

	private void release(XQueryWorker w) {
		synchronized (pool) {
			// Caps idle workers at 30; extras are dropped.
			if (pool.getSize() < 30)
				pool.add(w);
		}
	}

	private XQueryWorker acquire() {
		synchronized (pool) {
			if (pool.getSize() > 0)
				return (XQueryWorker) pool.removeFirst();
		}
		// Built outside the lock when the pool is empty.
		return new XQueryWorker(sourceContext);
	}

	/**
	 * 构造使用XQuery的数据源
	 * 
	 * @param xqConfig
	 *            配置类
	 */
	public XQueryEvaluator(StorageConfig xqConfig) {
		this.sourceContext = xqConfig;
	}

	/**
	 * @param fc
	 *            VfsEntry
	 * @param fv
	 *            PositionedStorage
	 * @return LrParser
	 * @throws Exception
	 */
	protected LrParser evaluate(VfsEntry fc, PositionedStorage fv)
			throws Exception {
		XQueryWorker x = null;
		try {
			x = acquire(); // pooled worker object.
			x.evaluate(fc, fv);
			// The result is read before finally returns the worker, so no other caller can reuse
			// it first.
			return x.result;

		} finally {
			if (x != null)
				release(x);

		}
	}

	public static LrParser evaluateDirect(VfsEntry fc,
			PositionedStorage fv, StorageConfig xjConfig) throws XQueryException {
		XQueryWorker x = new XQueryWorker(xjConfig);
		x.evaluate(fc, fv);
		return x.result;
	}

}
