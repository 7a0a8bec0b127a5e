/*
 * Holds a static map from link names to links, filled as ConversionPair objects are built. It also
 * holds the default pair, and find looks a link up by name, returning null for a null or unknown
 * name.
 */
package com.valsalia.data.export.connection;

import java.util.HashMap;
import java.util.List;

/**
 * Conversion registry between source and target database kind.
 */
public abstract class ConversionRegistry {

  /**
   * Declared before defaultPair so the map exists when that pair's constructor writes to it during
   * static setup.
   */
  static HashMap registry = new HashMap();

  public static ConversionRegistry defaultPair = new ConversionPair(DatabaseCatalog.getInstance(),
      Db2Connection.getInstance());

  ConversionRegistry(ConversionPair conversionPair) {
  }

  public abstract List getPairs();

  public static ConnectionInfo find(String projectName) {
    if (projectName == null)
      return null;
    return (ConnectionInfo) registry.get(projectName);
  }

  public abstract DatabaseDescriptor getSource();

  public abstract DatabaseDescriptor getTarget();

}
