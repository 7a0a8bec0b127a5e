package com.valsalia.expression;

/**
 * The options a row layout (RowLayout) is built with, written from it: the bytes its buffer keeps
 * past the row's columns, flags and child-node bytes.
 */
public class RecordOptions {
    public int extraLength;
}
