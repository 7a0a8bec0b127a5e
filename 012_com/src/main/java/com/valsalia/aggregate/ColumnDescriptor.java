package com.valsalia.aggregate;

/**
 * The description of a result column that a column node carries (its name, type and sizes); the
 * classes that fill it are in no file of this part.
 */
public class ColumnDescriptor {
}
