package com.dorlafen.global;

/** A value held for later (a variable's value, a parameter). */
public interface ValueHolder {
    Object getValue() throws java.sql.SQLException;
}
