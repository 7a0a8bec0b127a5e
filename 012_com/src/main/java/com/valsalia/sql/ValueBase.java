package com.valsalia.sql;

/**
 * A value of a statement that is worked out when asked for: its type code and how it is computed.
 */
abstract class ValueBase {
    protected int type;

    protected abstract Object compute();
}
