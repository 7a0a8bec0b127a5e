package com.dorlafen.global;

/** A column named by a statement. */
public interface NamedColumn {
    String getColumnName();
}
