/*
 * Holds a ParamBinding key with a GroupSpec value; the value field is transient.
 */
package com.valsalia.sql;

class KeyValuePair {
    protected ParamBinding key = null;
    protected transient GroupSpec value = null;

    protected KeyValuePair(ParamBinding k, GroupSpec v) {
        key = k;
        value = v;
    }
}
