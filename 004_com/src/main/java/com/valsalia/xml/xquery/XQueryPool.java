package com.valsalia.xml.xquery;

import com.dorlafen.global.NodeList;
import com.valsalia.concurrent.SerialHook;
import com.valsalia.concurrent.SerialTask;
import com.valsalia.concurrent.TaskFactory;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.ArrayUtil;

/**
 * The class XQueryPool evaluates XQuery expressions with reusable workers.
 */
public class XQueryPool {

	/**
	 * recycle worker; the pool keeps at most 30 idle workers.
	 * 
	 * @param worker
	 *            the worker to return to the pool
	 */
	private void recycle(XQueryWorker worker) {
		synchronized (pool) {
			// Beyond 30 idle workers, the returned one is dropped and left to garbage collection.
			if (pool.size() < 30) {
				pool.add(worker);
			}
		}
	}

	/**
	 * acquire one instance of XQueryWorker, pooled or new.
	 * 
	 * @return the worker
	 */
	private XQueryWorker acquire() {
		synchronized (pool) {
			if (pool.size() > 0)
				return (XQueryWorker) pool.removeFirst();
		}
		// Built outside the lock, so other threads are not blocked during construction.
		return new XQueryWorker(factory);
	}

	private NodeList pool = new NodeList();
	TaskFactory factory;

	/**
	 * Instantiates a new xquery pool.
	 * 
	 * @param factory
	 *            the factory
	 */
	public XQueryPool(TaskFactory factory) {
		this.factory = factory;
	}

	/**
	 * execute the xquery in the pool.
	 * 
	 * @param host
	 *            the hook
	 * @param s
	 *            the task
	 * @return the result
	 * @throws Exception
	 */
	protected ArrayUtil execute(SerialHook host, SerialTask s) throws Exception {
		XQueryWorker worker = null;
		try {
			worker = acquire();
			worker.process(host, s);
			// The result is read before the finally block recycles the worker.
			return worker.result;
		} finally {
			// Runs even when process throws, so a failed worker still goes back to the pool;
			// worker stays null only if acquire itself failed.
			if (worker != null)
				recycle(worker);
		}
	}

	/**
	 * one shot call to avoid to acquire and recycle.
	 * 
	 * @param host
	 *            the hook
	 * @param s
	 *            the task
	 * @param factory
	 *            the factory
	 * @return the result
	 * @throws XmlException
	 */
	public static ArrayUtil evaluate(SerialHook host, SerialTask s, TaskFactory factory)
			throws XmlException {
		XQueryWorker worker = new XQueryWorker(factory);
		worker.process(host, s);
		return worker.result;
	}

}
