package com.valsalia.store;

/**
 * A source of records that can be positioned by a RecordLocator.
 */
public interface RecordSource {
}
