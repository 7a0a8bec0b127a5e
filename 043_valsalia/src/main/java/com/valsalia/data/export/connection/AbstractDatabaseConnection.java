/*
 * Shared base for database descriptors. It keeps the database kind and URL prefix, and at
 * construction fetches that kind's settings provider from SettingsRegistry. It also holds the
 * conversion entries that subclasses add through addConversion, and a propertyNames array that
 * subclasses must assign.
 */
package com.valsalia.data.export.connection;

import com.valsalia.data.export.settings.SettingsProvider;
import com.valsalia.data.export.settings.SettingsRegistry;
import com.valsalia.data.export.model.database.DatabaseKind;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract database connection
 */
abstract class AbstractDatabaseConnection implements DatabaseDescriptor {

  private String urlPrefix = null;

  private DatabaseKind databaseType;

  /**
   * Package-visible so that subclasses and ConversionPair read the same list; it is exposed
   * unchanged by getConversions.
   */
  List conversions = new ArrayList();

  SettingsProvider converter = null;

  String[] propertyNames = null;

  AbstractDatabaseConnection(DatabaseKind databaseType, String urlPrefix) {
    this.databaseType = databaseType;
    // Runs after databaseType is assigned, because getDatabaseType reads it; an unregistered kind
    // makes getSettings throw, which aborts construction.
    converter = (SettingsRegistry.getSettings(this.getDatabaseType()));
    this.urlPrefix = urlPrefix;
  }

  public void addConversion(String displayName, SettingsProvider converter, String[] names,
                            boolean allowSrcSide, boolean allowDestSide) {
    BasicConversionEntry converterSetting = new BasicConversionEntry(this, displayName, converter, names,
        allowSrcSide, allowDestSide);
    conversions.add(converterSetting);
  }

  public abstract String getSchemaKeyword();

  public final DatabaseKind getDatabaseType() {
    return this.databaseType;
  }

  public List getPropertyList() {
    List list = new ArrayList();
    // Throws NullPointerException if a subclass never set propertyNames; each call builds a new
    // list in array order.
    for (int i = 0, n = propertyNames.length; i < n; ++i) {
      list.add(propertyNames[i]);
    }
    return list;
  }

  public final List getConversions() {
    return conversions;
  }

  public String getUrlPrefix() {
    return urlPrefix;
  }

  public String toString() {
    return databaseType.toString();
  }
}
