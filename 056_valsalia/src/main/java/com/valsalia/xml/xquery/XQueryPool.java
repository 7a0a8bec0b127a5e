/*
 * Runs XQuery evaluation through QueryWorker objects, reusing idle workers kept on a stack guarded
 * by its own lock instead of building one per call. execute borrows a worker, processes the input
 * against the cache, reads its result and hands the worker back; evaluate builds a one-off worker
 * and skips the pool.
 */
package com.valsalia.xml.xquery;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.QueryInput;
import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ObjectStack;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.XmlNode;

/**
 * 用对象池复用QueryWorker执行XQuery分析
 */
public class XQueryPool {
  private ObjectStack freeList = new ObjectStack();
  ExecutionContext config;

  private void release(QueryWorker worker) {
    synchronized (freeList) {
      // 最多缓存30个空闲的QueryWorker
      if (freeList.size() < 30) {
        freeList.push(worker);
      }
    }
  }

  private QueryWorker acquire() {
    synchronized (freeList) {
      if (freeList.size() > 0) {
        return (QueryWorker) freeList.pop();
      }
    }
    // Built outside the lock when the stack is empty, with the pool's shared config.
    return new QueryWorker(config);
  }

  public  XQueryPool(ExecutionContext config) {
     this.config = config;
  }

  protected XmlNode execute(QueryInput input, PageCache cache) throws
      Exception {
    QueryWorker worker = null;
    try {
      worker = acquire();
      worker.process(input, cache);
      // The result is read before the finally block releases the worker, so a thread that reuses
      // it afterwards cannot change this return value.
      return worker.result;
    }
    finally {
      // Null only when acquire itself threw, so nothing is pushed back.
      if (worker != null) {
        release(worker);
      }
    }
  }
  public static XmlNode evaluate(QueryInput input,
                           PageCache cache,
                           ExecutionContext config) throws XmlException
  {
     // A fresh worker on every call, so no pool instance is needed.
     QueryWorker worker = new QueryWorker(config);
     worker.process(input,cache);
     return worker.result;
  }

}
