package com.valsalia.data.export.connection;

/**
 * A chosen conversion: the database read from and the one written to.
 */
public interface ConnectionInfo {
  DatabaseDescriptor getSourceDatabase();

  DatabaseDescriptor getTargetDatabase();
}
