/*
 * Subclasses, confined to this package by the constructor, implement matches and store; the four
 * public fields are typeCode, precision, name and flags.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class ValueHandler {
    ValueHandler() {
    }

    public abstract boolean matches(Object value) throws SQLException;

    public abstract void store(Object value) throws SQLException;

    public int typeCode;
    public int precision;
    public String name;
    public int flags;
}
