package com.dorlafen.global;

/** Something that points at a row. */
public interface RowReference {
}
