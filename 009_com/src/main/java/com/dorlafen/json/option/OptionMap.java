package com.dorlafen.json.option;

/**
 * Options of any name: every option is taken as it is given.
 */
public class OptionMap extends OptionSet {
    public OptionMap() {
        super(new OptionDef[0]);
    }

    @Override
    public boolean applyOption(String name, Object value, String format) {
        put(name, value);
        return true;
    }
}
