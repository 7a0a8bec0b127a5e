package com.valsalia.concurrent;

/** What runs a query statement's work (AbstractQueryStatement); no member is called. */
public interface TaskExecutor {
}
