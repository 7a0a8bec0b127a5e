package com.valsalia.meta;

/**
 * Where a value of a parsed statement comes from (a column of a table); the classes that make it
 * are in no file of this part.
 */
public interface SourceRef {
}
