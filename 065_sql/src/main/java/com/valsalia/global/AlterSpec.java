package com.valsalia.global;

/**
 * What an ALTER TABLE statement asks for, by attribute number (70 is the new table name, as an
 * ObjectList of name parts).
 */
public interface AlterSpec {
    Object getAttribute(int attribute);
}
