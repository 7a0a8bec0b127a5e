package com.dorlafen.global;

/**
 * A table as CombinedHandler joins it with a list and a matcher; no caller asks more of it.
 */
public interface BaseTable {
}
