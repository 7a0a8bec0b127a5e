package com.valsalia.store;

/**
 * The position of a record in a record source.
 */
public interface RecordLocator {
}
