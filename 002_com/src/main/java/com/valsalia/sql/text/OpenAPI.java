package com.valsalia.sql.text;

import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI {

  /**
   * load a schema.ini file.
   * 
   * @param directoryPath String
   * @return String
   * @throws SQLException
   */
  public static String loadSchemaIniFile(String directoryPath) throws 
      SQLException {
    // Delegates to TextDatabaseMetaData.buildSchemaSql for the given directory and returns its SQL
    // text.
    return TextDatabaseMetaData.buildSchemaSql(directoryPath);
  }
}
