package com.valsalia.global;

/**
 * Marks a ValueSource as one whose values can be ordered; no caller asks more of it.
 */
public interface Sortable {
}
