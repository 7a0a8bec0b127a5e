/*
 * Public entry that passes the given text to TextDatabase.generateDdl and returns the DDL string
 * it builds.
 */
package com.valsalia.sql.text;

import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI {
    public static String loadSchemaIniFile(String content) throws SQLException {
        return TextDatabase.generateDdl(content);
    }
}
