package com.valsalia.sql;

/**
 * What holds the keys of an index (a table's key field); AbstractKeyIndex keeps it.
 */
public class KeyContainer {
}
