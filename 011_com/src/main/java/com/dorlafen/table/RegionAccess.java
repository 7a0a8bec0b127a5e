package com.dorlafen.table;

import java.sql.SQLException;

/**
 * Opens regions of a store and gives the key for each.
 */
public interface RegionAccess
{
  /** Open a region */
  Region openRegion (int offset, int length, Object defaultData, boolean readOnly) throws SQLException;

  /** Get the key to identify a region */
  long keyOf (Object prepareData);

  boolean isReadOnly (int mode);
}
