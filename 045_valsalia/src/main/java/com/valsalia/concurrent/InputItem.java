package com.valsalia.concurrent;

/** The input an XQuery runs over (QueryExecutorPool.execute); no member is called. */
public interface InputItem {
}
