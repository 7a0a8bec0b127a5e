package com.valsalia.sql;

class KeyValuePair {
    protected ParamBinding key = null;
    /**
     * value is transient, so default Java serialization skips it.
     */
    protected transient ParamValue value = null;

    protected KeyValuePair(ParamBinding k, ParamValue v) {
        key = k;
        value = v;
    }
}
