package com.dorlafen.table;

/**
 * A cell value that stands for text; it is written as its toString().
 */
public interface TextValue {
}
