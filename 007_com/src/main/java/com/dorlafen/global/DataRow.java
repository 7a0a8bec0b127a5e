package com.dorlafen.global;

/** A row of values. */
public interface DataRow {
}
