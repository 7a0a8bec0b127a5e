package com.dorlafen.global;

/** A value an index takes as a number. */
public interface NumericValue {
    long longValue();
}
