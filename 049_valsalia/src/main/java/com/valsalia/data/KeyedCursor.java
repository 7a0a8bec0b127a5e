package com.valsalia.data;

/**
 * A cursor whose rows are reached by their keys; AbstractTable3 declares it, with its own
 * currentKey and seekTo steps. Written from AbstractTable3, the only file that names it.
 */
public interface KeyedCursor {
}
