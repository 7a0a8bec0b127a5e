package com.valsalia.sql;

/**
 * The type a cursor position (a key range held by a result cursor) is declared with, written from
 * its one implementor. No file calls a member through this type, so it declares none.
 */
public interface CursorControl {
}
