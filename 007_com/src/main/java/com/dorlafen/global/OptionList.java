package com.dorlafen.global;

/** The options of a statement (a sequence's start, increment, limits), by option code. */
public class OptionList extends IntObjectMap {
    public boolean hasOption(int option) {
        return containsKey(option);
    }
}
