package com.valsalia.concurrent;

/** What the XQuery executors of a pool share (QueryExecutorPool); no member is called. */
public class ConcurrentContext {
}
