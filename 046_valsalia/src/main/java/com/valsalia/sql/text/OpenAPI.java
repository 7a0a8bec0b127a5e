package com.valsalia.sql.text;

import java.sql.SQLException;

/**
 *
 * Provides the open API which is used to utilize some features of this driver implementation dynamically.
 */
public class OpenAPI extends com.valsalia.sql.OpenAPI {
    /**
     * Makes the driver load a specific schema.ini file.
     * @param filePath  The schema file path.
     * @return The result of loading the schema file.
     * @throws SQLException If some error occurs.
     */
    public static String loadSchemaIniFile(String filePath) throws SQLException {
        // Delegates to CsvDatabase.loadSchemaText and returns its result unchanged.
        return CsvDatabase.loadSchemaText(filePath);
    }

}
