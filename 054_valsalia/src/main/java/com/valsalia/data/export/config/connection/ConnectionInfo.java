package com.valsalia.data.export.config.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * How the export opens one side's database: ExportOptions.connectSource and connectTarget open a
 * URL with it.
 */
public interface ConnectionInfo {
   Connection connect(String url, Properties properties) throws SQLException;
}
