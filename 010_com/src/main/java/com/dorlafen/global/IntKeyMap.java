package com.dorlafen.global;

/**
 * The options of a statement by their int keys.
 */
public class IntKeyMap extends IntObjectList {
    public IntKeyMap() {
        super();
    }
}
