/*
 * Exposes CsvFileDriver.readText for a given directory as a public static call and returns its
 * text unchanged.
 */
package com.valsalia.sql.text;

import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI {
    public static String loadSchemaIniFile(String dir) throws SQLException {
        return CsvFileDriver.readText(dir);
    }
}
