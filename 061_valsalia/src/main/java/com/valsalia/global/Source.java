package com.valsalia.global;

/**
 * What an ExpiryScheduler watches: a position expires once the source says it may, or when its
 * time runs out.
 */
public interface Source {

    /**
     * Whether the position may expire now.
     */
    boolean openTableCursor(int position);

    void expire(int position);
}
