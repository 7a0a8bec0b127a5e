package com.valsalia.global;

/**
 * Marks the value-giving elements of a parsed statement; Operand is the one that extends it, and
 * no caller reads a member of it.
 */
public interface SqlElement {
}
