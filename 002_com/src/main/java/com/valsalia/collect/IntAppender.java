package com.valsalia.collect;

/** Something ints are added to, one at a time. */
public interface IntAppender {
    void add(int value);
}
