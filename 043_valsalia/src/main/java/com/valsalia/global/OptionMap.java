package com.valsalia.global;

/**
 * The options of a table command by their number, as ParadoxTableFile.alterTable takes them; option
 * 70 is the list whose last entry is the table's new name.
 */
public class OptionMap extends IntHashMap {

    public OptionMap(int capacity) {
        super(capacity);
    }

    /** The value of option number code, or null when the command doesn't set it. */
    public Object getOption(int code) {
        return get(code);
    }
}
