package com.dorlafen.global;

/** The options of CREATE or ALTER SEQUENCE, by option code. */
public class SequenceOptions extends IntObjectMap {
    public boolean hasOption(int option) {
        return containsKey(option);
    }
}
