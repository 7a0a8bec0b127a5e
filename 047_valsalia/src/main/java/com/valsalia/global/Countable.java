package com.valsalia.global;

/**
 * Marks a ValueSource as one whose values are counted through getValueAt; no caller asks more
 * of it.
 */
public interface Countable {
}
