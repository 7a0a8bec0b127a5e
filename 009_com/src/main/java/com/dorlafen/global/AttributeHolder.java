package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Holds one attribute for whoever reads it later (a statement's object type, say).
 */
public interface AttributeHolder {
    Object getAttribute() throws SQLException;

    void setAttribute(Object value) throws SQLException;
}
