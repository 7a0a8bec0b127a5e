package com.dorlafen.global;

/** A row of values, written into SQL text as its condition. */
public interface DataRow extends SqlAppendable {
}
