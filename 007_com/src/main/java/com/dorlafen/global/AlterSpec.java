package com.dorlafen.global;

/** The options of an ALTER keyed by kind (100: the columns renamed, as name pairs). */
public class AlterSpec {
    private final IntObjectMap options;

    public AlterSpec(IntObjectMap options) {
        this.options = options;
    }

    public Object getOption(int kind) {
        return options.get(kind);
    }
}
