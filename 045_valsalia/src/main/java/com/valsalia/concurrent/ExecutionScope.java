package com.valsalia.concurrent;

/** The variables and settings an XQuery runs in (QueryExecutorPool.execute); no member is called. */
public interface ExecutionScope {
}
