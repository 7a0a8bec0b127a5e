package com.dorlafen.table;

/**
 * A region of a store that RegionAccess opens. No caller reads it through members of its own.
 */
public interface Region {
}
