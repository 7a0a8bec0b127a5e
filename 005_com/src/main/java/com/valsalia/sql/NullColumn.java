/*
 * SQL command of type 162 whose target is always null.
 */
package com.valsalia.sql;

class NullColumn extends SqlCommand {
    protected NullColumn() {
        this.commandType = 162;
    }

    protected Object getTarget() {
        return null;
    }
}
