package com.dorlafen.global;

/**
 * The changes of an ALTER TABLE, by kind: 73 dropped columns, 99 added columns, 100 renamed
 * columns (pairs of old and new name), 102 modified columns, 165 constraints, and the new table
 * name for a rename.
 */
public class AlterSpec extends IntObjectMap {
}
