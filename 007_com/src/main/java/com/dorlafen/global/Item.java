package com.dorlafen.global;

/** An item of a path walk that holds other items. */
public interface Item {
    byte typeCode();

    void add(Object o) throws java.sql.SQLException;

    void remove(Object o) throws java.sql.SQLException;
}
