package com.valsalia.sql;

/**
 * Where the rows of a cached result come from; it is released with the cache. Written from its
 * callers (ResultCache releases it; the stream that IntListColumn reads comes in with that class).
 */
interface RowSource extends ResourceHandle {
}
