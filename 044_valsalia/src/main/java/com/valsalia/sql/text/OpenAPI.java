package com.valsalia.sql.text;

import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI {

  /**
   * Loads the schema.ini file as an SQL string.
   * @param path - the path of schema.ini file
   */
  public static String loadSchemaIniFile(String path) throws SQLException {
    try {
      return SchemaIni.readSchemaSql(path);
    } catch (Exception e) {
      // Any failure, I/O included, becomes an SQLException carrying only the message.
      throw new SQLException(e.getMessage());
    }
  }

}
