package com.valsalia.sql.text;

import com.valsalia.f.ar;

import java.sql.SQLException;

/**
 * 文本驱动的开放API类，提供载入Schema.ini等功能。
 */
public class OpenAPI extends com.valsalia.sql.OpenAPI {

    /**
     * 加载Schema.ini。
     *
     * @param source Schema.ini的来源
     * @return 载入结果
     */
    public static String loadSchemaIniFile(ar source) throws SQLException {
        // The value from g.a is returned unchanged, and any SQLException it throws reaches the
        // caller.
        String databaseName = g.a(source, null);
        return databaseName;
    }
}
