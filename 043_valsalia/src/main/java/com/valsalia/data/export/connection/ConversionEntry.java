package com.valsalia.data.export.connection;

/**
 * A conversion offered by one database, usable on the source side, the target side or both.
 */
public interface ConversionEntry {
  boolean isSourceAllowed();

  boolean isTargetAllowed();
}
