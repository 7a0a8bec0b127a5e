package com.valsalia.sql;

/**
 * The type a stored record (a key range held by a table query) is declared with, written from its
 * one implementor. No file calls a member through this type, so it declares none.
 */
public interface StoredItem {
}
