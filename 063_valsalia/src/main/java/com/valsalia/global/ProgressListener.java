package com.valsalia.global;

/**
 * Told how far a long task (an index build) has got.
 */
public interface ProgressListener {
    void progress(int done, int total);
}
