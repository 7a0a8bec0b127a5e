package com.valsalia.sql;

import com.valsalia.data.Parameter;

class KeyValuePair {
    protected ParamBinding key = null;
    /**
     * value is transient, so default Java serialization skips it.
     */
    protected transient Parameter value = null;

    protected KeyValuePair(ParamBinding k, Parameter v) {
        key = k;
        value = v;
    }
}
