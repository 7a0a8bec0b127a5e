package com.valsalia.global;

/**
 * A value that names its java.sql.Types type.
 */
public interface SerialHook {
  int getType();
}
