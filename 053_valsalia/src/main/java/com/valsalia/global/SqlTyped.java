package com.valsalia.global;

/**
 * A thing that has a java.sql.Types code.
 */
public interface SqlTyped {

  int getSqlType();
}
