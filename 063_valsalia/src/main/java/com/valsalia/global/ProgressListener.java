package com.valsalia.global;

/**
 * Told how far a long task (an index build) has got: the item it reached (an index's key
 * expression) and how many came before it.
 */
public interface ProgressListener {
    void report(String item, int done);
}
