/*
 * Export options that also expose the open source and target JDBC connections.
 */
package com.valsalia.data.export.mapping2;

import java.sql.Connection;

public interface ConnectionOptions extends ExportOptions {
   Connection getSourceConnection();

   Connection getTargetConnection();
}
