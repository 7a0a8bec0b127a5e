package com.valsalia.sql.text;

import com.valsalia.storage.ArchiveSource;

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
    public static String loadSchemaIniFile(ArchiveSource source) throws SQLException {
        // The value from SchemaIni.load is returned unchanged, and any SQLException it throws
        // reaches the caller.
        String databaseName = SchemaIni.load(source, null);
        return databaseName;
    }
}
