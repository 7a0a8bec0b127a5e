package com.valsalia.sql;

/**
 * Pairs a name with a Boolean; type is fixed to 5.
 */
class NamedFlag extends CursorBase {
    protected String stringValue;

    protected Boolean booleanValue;

    protected NamedFlag(String name, Boolean value) {
        type = 5;
        stringValue = name;
        booleanValue = value;
    }
}
