/*
 * Interface for objects giving a string value, a label and reset.
 */
package com.valsalia.sql.common;

public abstract interface StringHolder {

    public abstract String getValue();

    public abstract String getLabel();

    public abstract void reset();
}
