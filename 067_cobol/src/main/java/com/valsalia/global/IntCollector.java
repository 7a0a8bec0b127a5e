package com.valsalia.global;

/**
 * Receives the record numbers that an index search finds.
 */
public interface IntCollector {
	void add(int value);
}
