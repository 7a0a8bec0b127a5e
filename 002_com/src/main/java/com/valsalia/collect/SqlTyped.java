package com.valsalia.collect;

/** A value that reports its own SQL type (java.sql.Types or the drivers' own codes), as SqlTypes.getSqlType asks. */
public interface SqlTyped {
    int getSqlType();
}
