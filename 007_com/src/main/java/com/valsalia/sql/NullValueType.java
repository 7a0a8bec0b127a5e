/*
 * SQL command of type 164 whose target is always null.
 */
package com.valsalia.sql;

class NullValueType extends SqlCommand {

    protected NullValueType() {

        super();
        type = 164;
    }

    protected Object getTarget() {
        return null;
    }
}
