/*
 * Chooses a type converter for a connection from the kinds of its source and target databases.
 * Only a Paradox source with a DB2 target is handled, and it returns the shared DbTypeMapping; any
 * other combination throws UnsupportedOperationException.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.connection.ConnectionInfo;
import com.valsalia.data.export.connection.DatabaseDescriptor;
import com.valsalia.data.export.model.database.DatabaseKind;

/**
 * 获取类型映射的工厂类
 */
public class ConverterFactory {
  private ConverterFactory() {
  }

  public static TypeConverter createConverter(ConnectionInfo downSideData) {
    DatabaseDescriptor source = downSideData.getSourceDatabase();
    DatabaseDescriptor target = downSideData.getTargetDatabase();
    DatabaseKind sourceKind = source.getDatabaseType();
    DatabaseKind targetKind = target.getDatabaseType();
    // Compares kinds by reference, so both must be the shared DatabaseKind constants.
    if (sourceKind == DatabaseKind.PARADOX && targetKind == DatabaseKind.DB2) {
      return DbTypeMapping.getInstance();
    } else {
      throw new UnsupportedOperationException("Unknown source database and target database");
    }
  }
}
