package com.valsalia.sql.text;

import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI {
  public OpenAPI() {
  }

  /**
   * Builds the schema.ini settings of the specified data file.
   * @param textFilePath is the data file.
   * @return a String represents the settings that are stored in schema.ini.
   */
public static  String loadSchemaIniFile(String textFilePath)throws SQLException
  {
    // The schema.ini text is built by TextConnection from the given data file path.
    return TextConnection.buildSchemaScript(textFilePath);
  }
}
