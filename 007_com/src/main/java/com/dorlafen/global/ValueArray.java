package com.dorlafen.global;

/** The values of an array column, kept for reading. */
public class ValueArray extends ExprList {
}
