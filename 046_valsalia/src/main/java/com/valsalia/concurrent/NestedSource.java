package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A store source that lies inside another container and opens its own store there; StoreFactory
 * hands the opening to it.
 */
public abstract class NestedSource extends StoreSource{
  protected abstract AccessBase openStore(int mode, StoreConfig config) throws SQLException;

  static AccessBase open(NestedSource source, int mode, StoreConfig config) throws SQLException{
    return source.openStore(mode, config);
  }
}
