package com.valsalia.collect;

/**
 * The header a value list is bound to (ObjectArrayList, ValueLoader): they keep it and call no
 * member of it, and their callers hand in none.
 */
public interface Header {
}
