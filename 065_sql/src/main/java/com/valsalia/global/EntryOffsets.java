package com.valsalia.global;

/**
 * A page whose entries sit at positions listed in the page itself.
 */
public interface EntryOffsets {
    /**
     * The position of entry n in the page.
     */
    int getChild(int n);
}
