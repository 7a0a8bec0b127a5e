/*
 * Holds the connection and type registry shared by the metadata loaders, fetches DatabaseMetaData
 * once, and refuses to work on a closed connection.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

abstract class BaseMetaLoader implements MetaReader {

  protected Connection connection = null;

  protected DatabaseMetaData metaData = null;

  TypeRegistry typeMap = null;

  BaseMetaLoader(Connection connection, TypeRegistry typeMap) {
    this.connection = connection;
    this.typeMap = typeMap;
  }

  protected void initMetaData() {
    checkOpen();
    if (metaData == null) {
      try {
        metaData = connection.getMetaData();
      }
      catch (SQLException e) {
        // On failure metaData stays null, so a later call tries again.
        e.printStackTrace();
      }
    }
  }

  protected void checkOpen() {
    try {
      if (connection.isClosed()) {
        throw new UnsupportedOperationException("Connection have closed");
      }
    }
    catch (SQLException e) {
      // A failing isClosed check is treated the same as a closed connection.
      e.printStackTrace();
      throw new UnsupportedOperationException("Connection have closed");
    }
  }
}
