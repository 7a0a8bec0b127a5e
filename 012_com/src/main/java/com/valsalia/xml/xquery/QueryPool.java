/*
 * Runs queries on QueryWorker objects. The instance query method borrows an idle worker from a
 * shared pool, or creates one if none is idle, and returns it to the pool afterward. The static
 * method always uses a fresh worker.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.DoublyLinkedList;
import com.valsalia.core.EngineConfig;
import com.valsalia.core.QueryRequest;
import com.valsalia.core.QueryContext;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.ParsedNode;

// Keeps up to 30 idle query workers for reuse.
public class QueryPool
{
	/**
	 * Shared by all threads; every access holds this list's own monitor.
	 */
	private DoublyLinkedList pool = new DoublyLinkedList();
	EngineConfig config;

	public QueryPool(EngineConfig config)
	{
		this.config = config;
	}

	private void release(QueryWorker worker)
	{
		synchronized(pool)
		{
			// Once 30 workers are idle, a released worker is dropped instead of added.
			if(pool.size()<30)
				pool.add(worker);
		}
	}

	private QueryWorker acquire()
	{
		synchronized(pool)
		{
			if(pool.size()>0)
				return(QueryWorker)pool.removeFirst();
		}
		// Built outside the lock, so other threads can acquire or release meanwhile.
		return new QueryWorker(config);
	}

	protected ParsedNode query(QueryRequest request,QueryContext context)throws Exception
	{
		QueryWorker worker=null;
		try
		{
			worker=acquire();
			worker.execute(request,context);
			// The result reference is taken before the finally block releases the worker for
			// reuse.
			return worker.result;
		}
		finally
		{
			// The worker goes back to the pool even when execute throws.
			if(worker!=null)release(worker);
		}
	}

	public static ParsedNode query(QueryRequest request,QueryContext context,EngineConfig config)throws XmlException
	{
		QueryWorker worker=new QueryWorker(config);
		worker.execute(request,context);
		return worker.result;
	}
}
