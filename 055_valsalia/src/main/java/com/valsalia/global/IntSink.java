package com.valsalia.global;

/**
 * Receives ints one at a time, such as the record numbers an index search finds.
 */
public interface IntSink {
    void add(int value);
}
