package com.valsalia.sql.text;

import java.sql.SQLException;

/**
 * Text-driver entry points added to the shared OpenAPI.
 */
public class OpenAPI extends com.valsalia.sql.OpenAPI {

  /** Loads the definitions of a <CODE>schema.ini</CODE> file. */
  public static String loadSchemaIniFile(String dbName) throws SQLException {
    // The file to read is resolved from dbName.
    return TextDatabaseMetaData.loadSchemaScript(dbName);
  }
}
