package com.dorlafen.global;

/** Rows collected for a result. */
public interface RowSink {
    int size();
}
